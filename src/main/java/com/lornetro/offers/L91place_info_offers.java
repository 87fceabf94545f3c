package com.lornetro.offers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lornetro.activities.R;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.places.L91place;
import com.lornetro.utils.L91UriComponent;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controla la peticion al servidor para buscar las ofertas de un lugar
 * y las muestra en la pantalla de informacion del lugar
 */
public class L91place_info_offers {
	
	// Objeto controladodor de todas las funciones de ofertas

	private L91offers_controller o_controler;
	
	// Indica si el servidor ha respondido que el usuario no esta logado
	private static boolean NotLogged = false;
	
	
	// Dialog para mostrar mientras se espera la respuesta del servidor
	private ProgressDialog pd;
	
	// Activity actual
	private Activity Activity_act;
	
	// Pagina en la que actualmente estamos
	private int Pagina_Actual = 1;
	
	
	/**
	 * Lugar.Datos_Ofertas is the cache this class fills and reads: the offer list plus the time it
	 * was loaded.
	 */
	private L91place Lugar;
	
	
	// Instancia a la configuracion de la app
	 
	private AppConfig_Obj AppConfig;
	
	
/********************************************
	 **************************************
	 ****** Constructores ***********************************
	 *********************************************
	 *********************************************/
	
	/**
	 * Constructor que guarda la actividad, el lugar y el controlador de ofertas
	 */
	public L91place_info_offers(Activity Activity_act, L91place Lugar, L91offers_controller o_controler){
		this.o_controler = o_controler;
		 this.Activity_act = Activity_act;
		 this.Lugar = Lugar;
		 AppConfig = AppConfig_Obj.getInstance();
	}
	
	/********************************************
	 **************************************
	 ****** publicas ***********************************
	 *********************************************
	 *********************************************/ 
	
	/**
	 * Rellena el panel con la informacion recibida, en caso de error muestra un dialogo
	 * @param json_data_str String que contiene los datos recibidos desde el servidor
	 */
	private void fill_panel_offers(String json_data_str){
		
		 //***** Cerramos el dialogo de progreso ************
		Activity_act.runOnUiThread(new Thread(new Runnable() {
	        // The Thread wrapper is never started; runOnUiThread only calls its run(), which
	        // delegates to this Runnable on the UI thread.
	        public void run() {
					if(pd!=null) {
						try{
							pd.dismiss();
							pd = null;
						}catch(Exception e){
							pd=null;
						}
					}	
	        }
	    }));
		
		
		
		//***** Convertimos el String en un JSONArray **********
		boolean Hay_Error = false;
		NotLogged = false;
		
		//comprobamos que haya informacion
		if(json_data_str == null || json_data_str.equals("")) Hay_Error = true;
		
		//Si no hay error, leemos las ofertas recibidas
		if(!Hay_Error){
			
			try {
			
				// The server reply is URI-component encoded and must be decoded before it is
				// parsed as JSON.
				String datos_dec = L91UriComponent.decodeURIComponent(json_data_str);
			
			JSONArray json_data= new JSONArray(datos_dec);
			
	           //ok,key
	            if (json_data.get(0) != JSONObject.NULL && json_data.get(0).toString().equals("OK"))
	            {
	                //busco la lista de ofertas
	            	
	            	Lugar.Datos_Ofertas.Lista_Ofertas = L91offers_controller.parse_JSON_list_offers((JSONArray) json_data.get(1));
	            	// run() compares against this time to decide whether the cached list is older
	            	// than 300 seconds.
	            	Lugar.Datos_Ofertas.Lista_Ofertas_Date = new Date(); // Establecemos la fecha en la que se ha cargado la lista
	            	
	            	
	            	// Mostramos la informacion en pantalla
	            	show_data_on_screen();
	            }else{
	            	//error en el servidor
	            	if(json_data.get(1) != JSONObject.NULL && json_data.get(1).toString().equals("NOT_LOGGED")){
	            		// NotLogged is static and shared by every instance; each reply sets it
	            		// anew, before its error dialog reads it.
	            		NotLogged = true;
	            	}
	            	Hay_Error = true;
	            	
	            }
			
			
			}catch (JSONException e) {
			  Log.d("L91place_info_offers.fill_panel_offers", "JSONException. json_data_str= "+json_data_str);
			  e.printStackTrace();
			  Hay_Error = true;
		  }catch (Exception e) {
			  Log.d("L91place_info_offers.fill_panel_offers", "Exception. json_data_str= "+json_data_str);
			  e.printStackTrace();
			  Hay_Error = true;
		  }
			
		}
		
		
		if(Hay_Error){
			Log.i("L91place_info_offers.fill_panel_offers", "Se ha producido un error en la recepcion del JSON");
			
			 //***** Creamos el Dialog de error ************
			  
			Activity_act.runOnUiThread(new Thread(new Runnable() {
		        public void run() {
			  
					  try{
						    //PAra cerrar la barra de progreso si es que esta abierta
						  if(pd!=null) {
								try{
									pd.dismiss();
									pd = null;
								}catch(Exception e){
									pd=null;
								}
							}	
						  
						  //Mostramos un dialogo de error
						  
						  
						  int error_msg_res = R.string.http_error_connect;
						  
						  if(NotLogged) error_msg_res = R.string.http_error_not_logged;
						  
						 AlertDialog.Builder db = new AlertDialog.Builder(Activity_act);
						// Not cancelable, so the back key does not close it; only the close button
						// does.
						db.setMessage(error_msg_res)
						           .setCancelable(false)
						           .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
						               public void onClick(DialogInterface dialog, int id) {
						                    dialog.cancel();
											if(NotLogged) Log.i("L91place_info_offer.fill_panel_offers", "NO LOGADO. ERROR. ESTA FUNCION SE HA DE PODER REALIZAR NO LOGADO. COMPOBAR SERVIDOR.");
						               }
						           });
								
						AlertDialog Dialogo = db.create();
					        
					        Dialogo.show(); 
					      
					     }catch(Exception e){
					    	Log.e("L91around_offers.fill_panel_offers", "Error al mostrar el dialogo de error en conexion");
					      }
		        }
		}));
			  
			
		}
		
	}
	
	/**
	 * Ejecuta la peticion por HTTP al servidor
	 */
	public void load_place_offers_from_server(){
		
		//***** Muestra el dialogo de espera ************
		Activity_act.runOnUiThread(new Thread(new Runnable() {
	        public void run() {
	        	 try{
	 		        		// An earlier progress dialog is closed first so repeated loads do not
	 		        		// stack dialogs.
	 		        		if(pd!=null) {
	 								try{
	 									pd.dismiss();
	 									pd = null;
	 								}catch(Exception e){
	 									pd=null;
	 								}
	 						}
	 		        		
	 		        		// Indeterminate and cancelable. Cancelling only closes the dialog: the
	 		        		// request continues and its reply still fills the panel.
	 		        		pd = ProgressDialog.show(Activity_act, "", Activity_act.getString(R.string.http_waiting_resp), true, true, new DialogInterface.OnCancelListener(){public void onCancel(DialogInterface dialog) {if(dialog != null) dialog.cancel();else Log.e("L91place_info_offers.load_place_offers_from_server", "dialog.cancel() - dialog es null !");}});
	 			      }catch(Exception e){
	 			    	Log.e("L91place_info_offers.load_place_offers_from_server", "AlertDialog.Builder db es null (e2) !!");
	 				    e.printStackTrace();
	 			      }
	        }
		}));
	       
		
		
		// Montamos el JSON a enviar
		JSONObject json_data = new JSONObject();
		try {
		
		
			json_data.put("pg",Pagina_Actual); // pagina actual que nos tiene que mandar
			json_data.put("l",AppConfig.user_lang);
			// The body is one JSON string with page, user language and marker id, sent in the
			// json_data POST field.
			json_data.put("m_id",Lugar.marker_id);
			
		} catch (JSONException e) {
			// A failed put is only printed; the request is still sent with whatever keys were
			// added.
			e.printStackTrace();
		}
		String json_str = json_data.toString();
		// Montamos los datos para el POST
		ArrayList<NameValuePair> datos_post = new ArrayList<NameValuePair>();
		 datos_post.add(new BasicNameValuePair("json_data",json_str));
		
		
		/**
		 * Handler que controla el estado de la conexion
		 */
		final Handler handler = new Handler() {
		        @Override
		        public void handleMessage(Message message) {
		        	
		            // Status codes from L91HttpConnection: 0 start, 1 error, 2 success. Any other
		            // value is ignored.
		            switch (message.what) {

		            case 0: // Estado de inicio
		                Log.d("L91place_info_offers.load_place_offers_from_server", "DID_START");
		                
		                break;

		            case 2: // Estado satisfactorio
		            	
		            	Log.d("L91place_info_offers.load_place_offers_from_server", "DID_SUCCEED");
		                // On success the message carries the response body as a String, which may
		                // be null or empty; fill_panel_offers handles both.
		                String json_data = (String)message.obj;
		                
		               
		                fill_panel_offers(json_data);

		                break;

		            case 1: // Estado de Error
		            	 Log.i("L91place_info_offers.load_place_offers_from_server", "Iniciando runOnUiThread para mostrar dialogo de error"); 
		            	 //***** Creamos el Dialog de error ************
		            	
						 Activity_act.runOnUiThread(new Thread(new Runnable() {
						        public void run() {

						        	
							    	try{
							    		 if(pd!=null)  {
							 					try{
							 						pd.dismiss();
							 						pd = null;
							 					}catch(Exception e){
							 						pd=null;
							 					}
							 				}
							    		 
							    		//Mostramos un dialogo de error
										 AlertDialog.Builder db = new AlertDialog.Builder(Activity_act);
										db.setMessage(R.string.http_error_connect)
										           .setCancelable(false)
										           .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
										               public void onClick(DialogInterface dialog, int id) {
										                    dialog.cancel();
										                    
										               }
										           });
										AlertDialog Dialogo = db.create();
									        
										
									        Dialogo.show(); 
										
									}catch(Exception e){
										Log.e("L91place_info_offers.load_place_offers_from_server", "excepcion al mostrar eld dialogo !!");
									    e.printStackTrace();
							    	}
								        
						        	
						        }
		            	 }));
		            	 
						
		                break;
		            }
		        }
		    };
		    
		    // The reply arrives through handler; this method returns before the request completes.
		    new L91HttpConnection(handler).post(AppConfig_Obj.URL_Place_Offers, datos_post);    
		
	    
		
	}
	
	/**
	 * Controla la actualizacion OFICIAL de las ofertas de un lugar
	 */
	public void run(){

    	try{
    		
    		//  *** Comprobacion de si la lista esta vacia o la fecha de actualizzacion ha caducado 
    		boolean Call_Server = false;
    		// A null list means it was never loaded, so the server is always called.
    		if(Lugar.Datos_Ofertas.Lista_Ofertas == null){
    			Call_Server = true;
    		}else{
    		
	    	    double diff_seconds = 0; // Varible para almacenar la diff de segundos
	    	    
	    		Date date = new Date(); // Ahora
	    		
	    		// Age of the cache in seconds, e.g. loaded 400000 ms ago gives 400.0, which is
	    		// over the limit. The date must be set whenever the list is, otherwise this throws
	    		// and shows the error dialog.
	    		diff_seconds = (date.getTime()-Lugar.Datos_Ofertas.Lista_Ofertas_Date.getTime())/1000.0;

	    			// Exactly 300 seconds still uses the cache; only an older list is reloaded.
	    			if(diff_seconds > 300.0) // 300 segundos = 5 minutos
	    			{
	    				Call_Server = true; // Tenemos que actualizaar la informacion
	    			}
    			}
    		
    		// ***************************************************************
    		if(Call_Server){
    			 load_place_offers_from_server();
    		}else{
    			// The cached list is shown without a request, including an empty one.
    			Log.i("L91place_info_offers.run", "Lista_Ofertas est\u00e1 lleno, NO hacemos la llamada al servidor"); 
    			
    			//*** Mostramos informacion en pantalla si existe
    			show_data_on_screen();
    			
    		}
        
	      }catch(Exception e){

			  // This dialog is built directly, not through runOnUiThread, so it only shows
			  // correctly when run() is called on the UI thread.
			  e.printStackTrace();
			  Log.e("L91place_info_offers.run", "exception en load_place_offers_from_server() !!");
			  try{
				    //PAra cerrar la barra de progreso si es que esta abierta
				  if(pd!=null) {
						try{
							pd.dismiss();
							pd = null;
						}catch(Exception e3){
							pd=null;
						}
					}	
				  
					//Mostramos un dialogo de error
					 AlertDialog.Builder db = new AlertDialog.Builder(Activity_act);
					db.setMessage(R.string.http_error_connect)
					           .setCancelable(false)
					           .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
					               public void onClick(DialogInterface dialog, int id) {
					                    dialog.cancel();
					               }
					           });
							
					AlertDialog Dialogo = db.create();
				        
				        Dialogo.show(); 
				      
				     }catch(Exception e2){
				    	Log.e("L91place_info_offers.run", "AlertDialog.Builder db es null (e2) !!");
					    e2.printStackTrace();
				      }
			  
			 
		  }
	
}
	
	/**
	 * Muestra la informacion de ofertas en pantalla
	 */
	
	private void show_data_on_screen(){
		
		// Obtenemos las vistas necesarias
		LinearLayout layout_nodata = (LinearLayout) Activity_act.findViewById(R.id.place_info_offers_no_data_layout);
		// Only passed through to the controller; visibility is switched on the list and the
		// no-data layout.
		View layout_ofertas = Activity_act.findViewById(R.id.place_info_ly_offers);
		ListView layout_lista = (ListView) Activity_act.findViewById(R.id.place_info_offers_lv);
		
		
		// Comprobamos si tenemos datos que mostrar
		if(Lugar.Datos_Ofertas.Lista_Ofertas.size() >0){
			
			// Ocultamos el mensaje de no hay datos
			layout_nodata.setVisibility(View.GONE);
			
			// mostramos el layout de las ofertas
			layout_lista.setVisibility(View.VISIBLE);
			
			
			o_controler.add_offers_to_panel(Activity_act, Lugar.Datos_Ofertas.Lista_Ofertas, layout_ofertas, layout_lista);
		}else{
			
			// Mostramos el no hay resultados
			layout_nodata.setVisibility(View.VISIBLE);
			
			// Ocultamos el layout lista
			layout_lista.setVisibility(View.GONE);
		}
	}
	
}
