/*
 * Drives a screen that shows a list of places fetched from the server. run() builds the layout and
 * header on the activity given to setActual_Activity, then either reuses a list stored less than
 * five minutes ago or sends a request for a new one. The server reply goes through the Handler in
 * load_last_places_from_server into fill_panel_places, which parses it into Datos and Top_Ads.
 * show_data_on_screen then hands the list to the places controller and enables the map button. The
 * activity, menu panel, launcher and current instance are static, so every instance shares them,
 * and setActual_Activity must be called before run() or any listener. The shared progress dialog
 * pd is shown while the request is pending and is dismissed when a reply or an error arrives.
 */
package com.lornetro.places;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lornetro.activities.L91Activity_info_prof;
import com.lornetro.activities.L91Launch_Activities;
import com.lornetro.activities.L91MapActivity;
import com.lornetro.activities.R;
import com.lornetro.ads.L91Group_Of_Ads;
import com.lornetro.ads.L91ad;
import com.lornetro.header.IL91Header_Interface;
import com.lornetro.header.L91Header_Config;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.images.L91ImageGestor;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.map.L91map_bundle_list;
import com.lornetro.menupanel.IL91MenuPanel;
import com.lornetro.menupanel.L91MenuPanel;
import com.lornetro.utils.L91UriComponent;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the Runnable that builds the screen and as the listener for both the header and the
 * menu panel, passing itself to each.
 */
public class L91last_places implements Runnable,
									   IL91Header_Interface, 
									   IL91MenuPanel {
	
	//================================================================================================
	private class L91last_places_data {
		 /**
		  * Null until the first successful reply, then replaced whole by each later one.
		  */
		 ArrayList<L91place> 	Lista_Lugares = null;
		 /**
		  * Set together with Lista_Lugares. run() reads it only when the list is non-null, to
		  * compare the list's age with 300000 ms.
		  */
		 Date 					Lista_Lugares_Date = null;
	}
	 /**
	  * Held per instance, so a new instance starts with no list and always fetches.
	  */
	 L91last_places_data 	Datos = new L91last_places_data(); 
	 //================================================================================================

 L91Group_Of_Ads Top_Ads = new L91Group_Of_Ads();
 /**
  * Parses place JSON statically and fills the list view for show_data_on_screen.
  */
 private L91places_controller p_controler;
 
 /**
  * Created lazily on first use and shared by all instances.
  */
 private static L91Launch_Activities launch_acts = null;
 /**
  * Created in run() on the first layout build; the panel-menu button listener relies on it already
  * existing.
  */
 private static L91MenuPanel panel_menu_btns = null;
 /**
  * Set at each run(); handed to the menu panel as the receiver of IL91MenuPanel callbacks.
  */
 private static L91last_places Pointer_To_Me = null;
 
 /**
  * Top icons for the map button: Off while it is disabled or loading, On once a non-empty list is
  * shown.
  */
 private int Imagen_Map_Off = R.drawable.btn_map_off;
 private int Imagen_Map_On = R.drawable.btn_map_white1;
 /**
  * Bound only when run() inflates the layout; later runs that keep the list reuse this reference.
  */
 private Button Btn_Map;
 
 private ProgressDialog pd;
 /**
  * Static activity that every method works on; setActual_Activity sets it and nothing here clears
  * it.
  */
 private static Activity L91Activity;
 /**
  * Reset to false at each run(); when true, the parse-error dialog shows the not-logged message
  * instead of the connection error.
  */
 private static boolean NotLogged = false;

 /**
  * Created on the first run() and reused afterwards; its activity is refreshed on each run.
  */
 private L91Header_Config hc;
 /**
  * Sent as the pg field of each request.
  */
 private int Pagina_Actual = 1;
 private GoogleAnalytics mGaInstance;
 private Tracker 		 mGaTracker;
 
 private AppConfig_Obj AppConfig = null;
 
 public L91last_places(L91places_controller p_contr) {
 	//Constructor
 	p_controler = p_contr;
 	// Shared config, read for the login flags, the exit flag, the language and the user id.
 	AppConfig = AppConfig_Obj.getInstance();
 }
 
private View.OnClickListener Btn_Find_By_Text_Listener = new View.OnClickListener() {			
   	public void onClick(View v) {
   		if (launch_acts == null) launch_acts = new L91Launch_Activities();
		launch_acts.launch_find_by_text(L91Activity);
   	}
};

private View.OnClickListener Btn_Info_Prof_Listener = new View.OnClickListener() {			
   	public void onClick(View v) {
   		Intent intent = new Intent();
  		Bundle bun = new Bundle();

  		// Opens the professionals' info screen with an empty extras Bundle.
  		intent.setClass( L91Activity.getApplicationContext(), L91Activity_info_prof.class );
		intent.putExtras( bun );

		L91Activity.startActivity(intent);
   	}
};

/**
* 
* Listener para cuando el usuario pulsa en el boton del mapa. 
* 
*/
private View.OnClickListener Btn_Listener_Map = new View.OnClickListener() {			
	public void onClick(View v) {
		
		// The button is enabled only when show_data_on_screen saw a non-empty list; both failing
		// cases here only log.
		if (Datos.Lista_Lugares != null) {
			
			if (Datos.Lista_Lugares.size() > 0) {
				
				L91map_bundle_list bundle_obj = new L91map_bundle_list(L91Activity);
				
				// Copies every place into the bundle, in list order.
				for (int i = 0; i < Datos.Lista_Lugares.size(); i++) {
					L91place lugar = Datos.Lista_Lugares.get(i);
					bundle_obj.Add_New_Place(lugar);
				}
		    		
				String datos_json = bundle_obj.get_data_To_Bundle();
				String Title = L91Activity.getString(R.string.title_places_last);
				
	        	Intent intent = new Intent();
	        	Bundle bun = new Bundle();
	        	// The map screen receives all places as one JSON string under Places_Json and the
	        	// title under Page_Title.
	        	bun.putString("Places_Json", datos_json);
	        	bun.putString("Page_Title", Title);
	        	
	        	intent.setClass( L91Activity.getApplicationContext(), L91MapActivity.class );
	        	intent.putExtras(bun);
	        	
	        	L91Activity.startActivity(intent);
				
			} else Log.e("L91around_places.Btn_Listener_Map", "La lista de ofertas alrededor esta vacia !!");
		} else Log.e("L91around_places.Btn_Listener_Map", "La lista de ofertas alrededor es null !!");

	}
};

private View.OnClickListener Btn_Panel_Menu_Button_Listener = new View.OnClickListener() {			
   	public void onClick(View v) {
   		// LAST_PLACES is disabled because this screen is already open. The panel reports the
   		// chosen option back through IMenu_Panel_Button_Pressed on Pointer_To_Me.
   		panel_menu_btns.set_menu_option_enabled(L91MenuPanel.MENU_OPTION.LAST_PLACES, false);
		panel_menu_btns.show_panel(Pointer_To_Me, L91Activity);    		
   	}
};

/**
 * Parses the reply, stores places and ads, and shows them; any failure ends in the error dialog.
 * The reply is URI-encoded text of a JSON array: index 0 must be OK, index 1 holds the places
 * array, and an optional index 2 holds the ads array.
 */
private void fill_panel_places(String json_data_str) {
	
	// Eliminamos el dialogo de "Esperando respuesta..." si es posible.
	L91Activity.runOnUiThread(new Thread(new Runnable() {
        public void run() {

		    	if (pd != null) {
			    	// A failing dismiss is swallowed, and pd is nulled either way so later cleanup
			    	// skips it.
			    	try {
			    		pd.dismiss();
			    		pd = null;
			    	} catch (Exception e) {
			    		pd = null;
			    	}
		        }	
        }
    }));		
	
	// Se comprueba el parametro json_data_str
	boolean Hay_Error = false;
	
	
	
	// Null and empty replies skip parsing and go straight to the error dialog.
	if (json_data_str == null) Hay_Error = true;
	else if (json_data_str.equals("")) Hay_Error = true;
	
	
	
	if (! Hay_Error) {
	    try {
	    	String datos_dec = L91UriComponent.decodeURIComponent(json_data_str);
	    	JSONArray json_data = new JSONArray(datos_dec);
	    		    		
	    	// A JSON null or any value other than OK at index 0 counts as an error. An empty array
	    	// throws here and is caught below as a JSONException.
	    	if (json_data.get(0) != JSONObject.NULL) {
		    	if (json_data.get(0).toString().equals("OK")) {

		    		// Lista de lugares
		    		Datos.Lista_Lugares = L91places_controller.parse_JSON_list_places((JSONArray) json_data.get(1));
		    		Datos.Lista_Lugares_Date = new Date();
		    		
		    		// Top Ads group.
		    		try {
			    		// Ads are optional. An array of length 2, or a JSON null at index 2,
			    		// leaves the previous Top_Ads list as it was; a length-3 array with a
			    		// non-null third element replaces it.
			    		if (json_data.length() > 2) {
			    			if (json_data.get(2) != JSONObject.NULL) {
			    				// The old list is emptied and dropped before parsing, so if
			    				// get_ads_from_JSON throws, Lista_ads stays null.
			    				if (Top_Ads.Lista_ads != null) {
			    					Top_Ads.Lista_ads.clear();
			    					Top_Ads.Lista_ads = null;
			    				}
			    				Top_Ads.Lista_ads = L91ad.get_ads_from_JSON(json_data.getJSONArray(2));
			    				hc.show_top_ads(Top_Ads.Lista_ads);
		    				}
			    		}
		    		} catch (Exception e) {
		    			// For this one user name, the ad failure is rethrown and the outer catch
		    			// turns it into the error dialog, even though Datos already holds the new
		    			// list. For any other user it is only logged and the places still show.
		    			if (AppConfig_Obj.getInstance().user_name.equals("usuario_pruebas")) throw new Exception(e);
		    			else {
		    				Log.d("L91around_offers.fill_panel_offers", "Exception. llamando a show_top_ads ");
		    				e.printStackTrace();
		    			}
		    		}
		    		
		    		// Enviamos la informaciona mostrar
		    		show_data_on_screen();
		    	} else Hay_Error = true;
	    	} else Hay_Error = true;
	    } catch (JSONException e) {
	    		Log.d("L91last_places.fill_panel_places", "JSONException. json_data_str= "  + json_data_str);
    		e.printStackTrace();
    		Hay_Error = true;
	    } catch (Exception e) {
	    		Log.d("L91last_places.fill_panel_places", "Exception. json_data_str= "  + json_data_str);
	    		e.printStackTrace();
	    		Hay_Error = true;
	    }
	}
	
	// En caso de error mostramos el dialogo
	if (Hay_Error) {
		Log.i("L91last_places.fill_panel_places", "Se ha producido un error en la recepcion del JSON");
		L91Activity.runOnUiThread(new Thread(new Runnable() {
	        public void run() {
				
	        	// Deshabilitamos el boton de Mapa.
	        	Btn_Map.setEnabled(false);
	    	    // On error the map button is disabled and given the off icon.
	    	    Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, 
	    	    													L91Activity.getResources().getDrawable(Imagen_Map_Off),
	    	    													null,
																	null
																);
				try {
			    	if (pd != null) {
				    	try {
				    		pd.dismiss();
				    		pd = null;
				    	} catch (Exception e) {
				    		pd = null;
				    	}
			        }	
			    	
	            	// Creamos el dialogo de error.
					int msg = R.string.http_error_connect;
					// The not-logged text replaces the connection error only when NotLogged is
					// true.
					if (NotLogged) msg = R.string.http_error_not_logged;
	
					AlertDialog.Builder db = new AlertDialog.Builder(L91Activity);
	
					// Not cancelable, so only the close button dismisses it.
					db.setMessage(msg)
				       .setCancelable(false)
				       .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				                if (NotLogged) {
				                	Log.i("L91last_places.fill_panel_offers",
				                			"NO LOGADO. ERROR. ESTA FUNCION SE HA DE PODER REALIZAR NO LOGADO. COMPOBAR SERVIDOR."
										);
				                }	
				           }
				       });
					
					AlertDialog Dialogo = db.create();
	
					Dialogo.show();
						
					} catch (Exception e) {
						Log.e("L91around_places.fill_panel_places", "Error al mostrar el dialogo de error en conexion");
					}			
		        }	
	        }
	    ));
	}
}

/**
 * Starts an asynchronous fetch: it disables the map button, shows the waiting dialog, posts the
 * request and lets the Handler pass the reply to fill_panel_places or to the error dialog. It uses
 * Btn_Map and L91Activity, so run() must have bound them first.
 */
public void load_last_places_from_server() {
	String json_str;
	JSONObject json_data = new JSONObject();
	
	// Deshabilitamos el boton de Mapa....
	Btn_Map.setEnabled(false);
	Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, 
														L91Activity.getResources().getDrawable(Imagen_Map_Off),
														null,
														null
													);
	
	// Construimos el dialogo de "Esperando respuesta..."
	//
	L91Activity.runOnUiThread(new Thread(new Runnable() {
			public void run() {
				
				try {
				    	// Any earlier dialog is dismissed first, so pd holds only the newest one.
				    	if (pd != null) {
				    	try {
				    		pd.dismiss();
				    		pd = null;
				    	} catch (Exception e) {
				    		pd = null;
				    	}
			        }
				    	
		            // Indeterminate and cancelable. Cancelling only closes the dialog; the request
		            // still runs and the Handler still handles its reply.
		            pd = ProgressDialog.show(L91Activity, "", L91Activity.getString(R.string.http_waiting_resp), true, true,
		    			new DialogInterface.OnCancelListener() {
		    				public void onCancel(DialogInterface dialog) {
		    					if (dialog != null) dialog.cancel();
		    					else Log.e("L91last_places.load_last_places_from_server", "dialog.cancel() - dialog es null !");
		    				}
		    			}
		    		);
				} catch (Exception e2) {
					Log.e("L91last_places.load_last_places_from_server", "AlertDialog.Builder db es null (e2) !!");
					e2.printStackTrace();
				}
			}
	    }));


	// Formating JSON data
	try {
		// The request body is one JSON object, for example {"pg":1,"l":<user_lang>}.
		json_data.put("pg", Pagina_Actual);
		json_data.put("l", AppConfig.user_lang);
	} catch (JSONException e1) {
		e1.printStackTrace();
	}
	json_str = json_data.toString();

	// Enviamos la consulta al servidor
	ArrayList<NameValuePair> datos_post = new ArrayList<NameValuePair>();
	// Sent as a single form field named json_data.
	datos_post.add(new BasicNameValuePair("json_data", json_str));
			
	new L91HttpConnection(new Handler() {
        public void handleMessage(Message message) { 
           // Get the back message and open dialog 
           boolean hay_error=false;
           
           // The codes handled are 0 for start (logged only), 1 for failure, and 2 for success
           // with the body String in message.obj; any other code is ignored.
           switch (message.what) { 
              case 0: 
            	  Log.d("L91last_places.load_last_places_from_server", "DID_START");
            	  break; 
              case 1: 
            	  hay_error = true;
                  break; 
              case 2: 
            	 Log.d("L91last_places.load_last_places_from_server", "DID_SUCCEED");
            	 String json_data = (String) message.obj;
            	 
            	 // A body of 4 characters or fewer is treated as a failure without parsing.
            	 if (json_data.length() > 4) {
            	 
		   	           // Mostramos los datos en pantalla.
		   	           fill_panel_places(json_data);
	   	           
            	 } else hay_error = true;
            	
                 break; 
              default: 
                 break; 
           } 

           // This failure path always shows the connection error, whatever NotLogged holds.
           if (hay_error) {
        	   Log.i("L91last_places.load_last_places_from_server", "Iniciando runOnUiThread para mostrar dialogo de error");
			   L91Activity.runOnUiThread(new Thread(new Runnable() {
			        public void run() {
						try {					    	
					    	if (pd != null) {
						    	try {
						    		pd.dismiss();
						    		pd = null;
						    	} catch (Exception e) {
						    		pd = null;
						    	}
					        }	
					    	
			            	// Creamos el dialogo de error.
			    			AlertDialog.Builder db = new AlertDialog.Builder(L91Activity);			    			
			    			int msg = R.string.http_error_connect;
	
			    			db.setMessage(msg).setCancelable(false)
			    				.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
			    					public void onClick(DialogInterface dialog, int id) {
			    						dialog.cancel();
			    					}
			    				}
			    			);
			    			
			    			AlertDialog Dialogo = db.create();
	
			    			Dialogo.show();
			    				
			    		} catch (Exception e) {
			    			Log.e("L91last_places.load_last_places_from_server", "excepcion al mostrar eld dialogo !!");
			    			e.printStackTrace();			    				
			    		}			
			        }	
			   }));			
           }
        } 
     }).post(AppConfig_Obj.URL_Places_Lasts, datos_post);
}

@Override
public void run() {
	// When the shared exit flag is set, as IFinish_app does, the activity is finished and nothing
	// is built.
	if (AppConfig.Has_To_Exit_App) {
        Log.i("L91last_palces.run", "Has_To_Exit_App es true - Cerramos activity !!");
		L91Activity.finish();
	} else {
		 // Set before the menu panel can be opened, because its listener passes Pointer_To_Me.
		 Pointer_To_Me = this;
			 
		 L91ImageGestor.setActual_Activity(L91Activity);
		  // Preparar la cabecera
		 if (hc == null) hc = new L91Header_Config(false);
		 hc.set_Activity(L91Activity);

		 NotLogged = false;
	
		 // Records the current page in the shared config.
		 AppConfig.Actual_Page = "PLACES_LAST";
			 
		 // The list is reused without rebuilding the layout only while no login happened
		 // meanwhile and it is at most 5 minutes old. The views and Btn_Map bound by an earlier
		 // run stay in use.
		 boolean Lista_Reciente = Datos.Lista_Lugares != null && new Date().getTime() - Datos.Lista_Lugares_Date.getTime() <= 300000;
		 if (! AppConfig.Logged_Just_Now && Lista_Reciente) {
			 hc.set_header(this, L91Activity, Top_Ads);
		 } else {
				 
			 // Both login flags are cleared here, so a later run within five minutes takes the
			 // first branch.
			 AppConfig.Logged_Just_Now = false;
			 AppConfig.UnLogged_Just_Now = false;
				 
			 // After a login the existing list is kept, while at most 5 minutes old, and only the
			 // header is redrawn.
			 if (Lista_Reciente) {
				 hc.set_header(this, L91Activity, Top_Ads);
			 } else {
			 
				 Log.v("L91last_places.run", "Iniciando pantalla de mostra últimos lugares");
			 
				 // Inflating the layout replaces all earlier views, which is why every button
				 // below is looked up and bound again.
				 L91Activity.setContentView(R.layout.places_last);
				 L91Activity.setTitle(R.string.title_places_last);
	
				 // ---- HEADER -- HEADER -- /////
				 hc.set_header(this, L91Activity, Top_Ads);
	
				 // Panel menu inferior
				 if (panel_menu_btns == null) panel_menu_btns = new L91MenuPanel();
	
				 // El botón del mapa.
				 Btn_Map = (Button) L91Activity.findViewById(R.id.places_last_map_btn);
	    		    
				 if (Btn_Map == null) Log.e("L91last_places.run", "Btn_Map es null !!"); 
	    		    	    		    
				 Btn_Map.setOnClickListener(Btn_Listener_Map);
				 Btn_Map.setEnabled(false);
	    		    	    		    
				 Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, 
	    		    											L91Activity.getResources().getDrawable(Imagen_Map_Off),
	    		    											null,
								  									null
								  								);
	    		    	    		    
				 // El botón de mostrar perfiles de los profesionales.
				 Button InfoProfs_Btn = (Button) L91Activity.findViewById(R.id.places_last_bottom_btn_show_last);
				 InfoProfs_Btn.setOnClickListener(Btn_Info_Prof_Listener);
	
				 // El botón de buscar por texto.
				 Button Btn_Find_By_Text = (Button) L91Activity.findViewById(R.id.places_last_find_by_text);
				 Btn_Find_By_Text.setOnClickListener(Btn_Find_By_Text_Listener);
				 
				 // El botón de abrir el panel de menu.
				 Button Btn_Panel_Menu_Button = (Button) L91Activity.findViewById(R.id.places_last_panel_menu_btn);
				 Btn_Panel_Menu_Button.setOnClickListener(Btn_Panel_Menu_Button_Listener);
				 
				 // Google analytics.
				 
				 mGaInstance = GoogleAnalytics.getInstance(L91Activity);
				 mGaTracker = mGaInstance.getTracker(AppConfig_Obj.ga_Tracker_Id_L91);
				 
				 // The view path is /android/<App_CodeName>/last-places, with /<user_id> appended
				 // only when a user id is set.
				 mGaTracker.sendView("/android/" + AppConfig_Obj.App_CodeName + "/last-places"
						 				+ ((AppConfig.user_id != null) ? ("/" + AppConfig.user_id) : "")
								);
	 
				 // Obtenemos la lista de lugares
				 boolean Call_Server = false;
				 
				 try {
					 // A null list forces a fetch; otherwise the age is checked in seconds. For
					 // example, a list stamped 301 s ago gives seconds = 301.0, which triggers a
					 // fetch.
					 if (Datos.Lista_Lugares == null) {
						 // Lista es null, la llamada al servidor la hemos de hacer forzosamente
						 Call_Server = true;
					 } else {
						 // Lista Non NULL. Comprobamos caducidad de 5 minutos
						 double seconds = (new Date().getTime() - Datos.Lista_Lugares_Date.getTime())/1000.0;
						 if (seconds > 300) Call_Server = true; // 300 segundos = 5 minutos
	    				}
					 
					 if (Call_Server) load_last_places_from_server();
					 else {
						 Log.i("L91last_places.run", "Lista_Ofertas está lleno, NO hacemos la llamada al servidor");
						 show_data_on_screen();
					 }
					 
				 } catch (Exception e1) {
					 e1.printStackTrace();
					 Log.e("L91last_places.run", "exception en load_last_places_from_server() !!");
		     
					 // Any exception from the fetch or display path closes the waiting dialog and
					 // shows the connection error instead.
					 try {
						 if (pd != null) {
							 try {
								 pd.dismiss();
								 pd = null;
							 } catch (Exception e4) {
								 pd = null;
							 }
						 }
			
						 // Creamos el dialogo de error.
				            AlertDialog.Builder db = new AlertDialog.Builder(L91Activity);
					    			
							int msg = R.string.http_error_connect;
							db.setMessage(msg).setCancelable(false)
				    				.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
				    					public void onClick(DialogInterface dialog, int id) {
				    						dialog.cancel();
				    					}
							 }
							);
					    			
							AlertDialog Dialogo = db.create();
							Dialogo.show();
					    				
						} catch (Exception e2) {
								Log.e("L91last_places.run", "AlertDialog.Builder db es null (e2) !!");
								e2.printStackTrace();			    				
						}			     
				 }
			 }
		 }
	 }
}

public void setActual_Activity(Activity _a) {
	// Shared by every instance, and must be set before run() or any listener uses it.
	L91Activity = _a;
}

/**
 * 
 * Método que deposita en la capa los datos recibidos del servidor.
 * 
 */
private void show_data_on_screen() {
	// Mostramos u ocultamos el panel de sin datos....
	LinearLayout layout_nodata = (LinearLayout) L91Activity.findViewById(R.id.places_last_no_data_layout);
	
	// Requires Lista_Lugares to be non-null and the places_last layout to be in place; an empty
	// list shows the no-data panel.
	if (Datos.Lista_Lugares.size() > 0) {
		// oculta el layout de sin datos
		layout_nodata.setVisibility(LinearLayout.GONE);
	} else {
		// muestra el layout de sin datos
		layout_nodata.setVisibility(LinearLayout.VISIBLE);
	}
	
	// Agregamos los lugares al panel...
	View layout_places = L91Activity.findViewById(R.id.ly_places_last);
	ListView layout_lista = (ListView) L91Activity.findViewById(R.id.places_last_listview);
	
	// The controller fills the list view from this list even when it is empty.
	p_controler.add_places_to_panel(L91Activity, Datos.Lista_Lugares, layout_places, layout_lista);
	
	// Deshabilitamos/habilitamos el botón al mapa según el caso.
	if (Datos.Lista_Lugares.size() > 0) {
		// The map button works only for a non-empty list, which matches the checks in the map
		// listener.
		Btn_Map.setEnabled(true);
		Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, 
														L91Activity.getResources().getDrawable(Imagen_Map_On),
														null,
														null
													);
		
	} else {
		Btn_Map.setEnabled(false);
		Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, 
															L91Activity.getResources().getDrawable(Imagen_Map_Off),
															null,
															null
														);
	}
}


// IL91Header_Interface Methods.
@Override
public void IMbl_news_has_been_loaded() {
	// Redraws the header when the news finish loading, reusing the current top ads.
	hc.set_header(this, L91Activity, Top_Ads);			
}

// IL91MenuPanel methods.
@Override
public void IMenu_Panel_Button_Pressed(L91MenuPanel.MENU_OPTION Opcion_Seleccionada) {
	// Created lazily and shared with the find-by-text listener.
	if (launch_acts == null) launch_acts = new L91Launch_Activities();
	
	// Each option opens its screen through the shared launcher; options not listed here do
	// nothing.
	switch (Opcion_Seleccionada) {
		case FIND_SEARCH_BY_TEXT:
			launch_acts.launch_find_by_text(L91Activity);
			break;
		case LOGIN:
			launch_acts.launch_login(L91Activity);
			break;
		case LOGOUT:
			launch_acts.do_logout(L91Activity);
			break;
		case LAST_OFFERS:
			launch_acts.launch_last_offers(L91Activity);
			break;
		case LAST_PLACES:
			launch_acts.launch_last_places(L91Activity);
			break;
		case OFFERS_AROUND:
			launch_acts.launch_offers_around(L91Activity);
			break;
		case PLACES_AROUND:
			launch_acts.launch_places_around(L91Activity);
	}
}

//IL91MenuPanel methods.
@Override
public void IFinish_app() {
	// Setting the shared exit flag makes any later run() finish its activity at once.
	AppConfig_Obj.getInstance().Has_To_Exit_App = true;
	L91Activity.finish();
}
}
