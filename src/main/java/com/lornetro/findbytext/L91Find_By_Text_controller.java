package com.lornetro.findbytext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lornetro.activities.L91Activity_info_prof;
import com.lornetro.activities.R;
import com.lornetro.header.IL91Header_Interface;
import com.lornetro.header.L91Header_Config;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.places.L91place;
import com.lornetro.places.L91places_controller;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the find-by-text screen. It watches the search box, caches server results per cleaned
 * text, throttles requests and lists the matches.
 */
public class L91Find_By_Text_controller implements Runnable,IL91Header_Interface
{ 
	/**
	 * This is static, so every instance and every callback uses the Activity last set by the
	 * constructor or setActual_Activity.
	 */
	private static Activity						L91Activity=null;
	/**
	 * Cache keyed by the cleaned search text. It is static, so results outlive one controller.
	 * There is one entry per text, and a new request for the same text replaces it.
	 */
	private static HashMap<String,L91finded_places_data>	Datos=new HashMap<String,L91finded_places_data>();
	/**
	 * Chooses which message the error dialog shows. run() resets it to false.
	 */
	private static boolean								NotLogged=false;
	
	private AppConfig_Obj AppConfig;
	private L91Header_Config hc;
	/**
	 * Minimum gap between two server requests. A request that comes sooner is deferred by this
	 * many milliseconds.
	 */
	private long milliseconds_to_wait=1500;
	/**
	 * Time of the last request actually sent, in epoch ms. 0 means none yet, so the first request
	 * is never delayed.
	 */
	private long Date_Last_Peticion=0;
	private Timer timer_peticion=null;
	/**
	 * Latest cleaned text typed. A deferred timer requests this text, not the text it was
	 * scheduled with.
	 */
	private String Texto_Actual=null;
	/**
	 * Text whose list is on screen now, used to skip listing it again.
	 */
	private String Texto_Actual_Showed=null;
	
	private L91places_controller p_controller=null; 
	private Tracker mGaTracker;
	private GoogleAnalytics mGaInstance;

	/**
	 * Cache entry for one search text. Datos_recibidos becomes true only after an "OK" reply, and
	 * Lista_Lugares and Lista_Lugares_Date are set at the same time. Llamada_en_curso is true
	 * while a request for this text is pending.
	 */
	private class	L91finded_places_data
		{
		ArrayList<L91Place_Text_Search>		Lista_Lugares=null;
		Date								Lista_Lugares_Date=null;
		boolean								Llamada_en_curso=false;
		boolean								Datos_recibidos=false;
		}

	//
	//======================================
	// BOTON QUE ABRE LA INFO DEL PROFESIONAL
	//======================================
	//.
	private View.OnClickListener Btn_Info_Prof_Listener = new View.OnClickListener() 
	    	{
	    	// Opens the professional info screen with an empty Bundle.
	    	public void onClick(View v)
	    		{
	    		// Abrimos la info del profesional con este usuario ...
	    		Intent intent = new Intent();
	    		Bundle bun = new Bundle();
	    		intent.setClass(L91Activity.getApplicationContext(),L91Activity_info_prof.class);
	    		intent.putExtras(bun);
	    		L91Activity.startActivity(intent);
	    		}
	    	};
	// **************************************************************************
	// **************************************************************************
	//
	//----------------------------
	// LISTENER QUE CAPTURARA EL TEXTO DEL .editText
	//-----------------------------
	private TextWatcher EditText_SearchStr_OTextWatcher = new TextWatcher()
		{
		// Runs on every edit. The trimmed text goes to the search logic, which decides whether to
		// use the cache, ask the server or wait.
		public void afterTextChanged(Editable md) 
			{
			// CONTROLAMOS EL TIEMPO QUE PASA ENTRE TECLA Y TECLA PULSADA
			// SI HAY MUCHO RETARDO, LANZAMOS LA PETICION, ...
		    EditText Text_User=(EditText)L91Activity.findViewById(R.id.find_by_text_editText);
			String Texto=Text_User.getText().toString(); 
			Texto=Texto.trim();
			EditText_SearchStr_Searching_String(Texto);
			}
		public void beforeTextChanged(CharSequence s,int start, int count, int after) 
			{}
		public void onTextChanged(CharSequence s,int start, int before, int count) 
			{}
		};
	
	
	// **************************************************************************
	// **************************************************************************
	//
	public L91Find_By_Text_controller(Activity L91_Activity)
	{
		// Stored in the static field, so a new controller replaces the Activity for all instances.
		L91Activity=L91_Activity;
		AppConfig=AppConfig_Obj.getInstance();
	}
	// ----------------------------------------------------------
	// --
	// --  ADD_PLACES_TO_PANEL
	// --  
	// ----------------------------------------------------------
	public void add_places_to_panel(ArrayList<L91Place_Text_Search> Lista_Lugares)
	{
		// Replaces the list's adapter and click listener on every call.
		Log.v("L91Find_By_Text.add_places_to_panel","Rellenando ArrayAdapter");

        // -----------------------------------------------------------------
        // Encontramos la listview e inicializamos un Array Adapter con
        // nuestro Array de Places
        // -----------------------------------------------------------------
		L91Activity.findViewById(R.id.ly_find_by_text);

		
		ListView layout_lista=(ListView) L91Activity.findViewById(R.id.find_by_text_listview);
        L91Find_By_Text_listview_ArrayAdapter adapter= new L91Find_By_Text_listview_ArrayAdapter(L91Activity.getApplicationContext(), R.layout.find_by_text_listview_item,R.id.ly_find_by_text_listview_item, Lista_Lugares);

        layout_lista.setAdapter(adapter);

        layout_lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
        	{
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) 
            	{
        		Log.v("L91Find_By_Text.add_places_to_panel", "onItemClick");
        		// The row tag holds the place; the adapter sets it in getView.
        		L91Place_Text_Search Lugar_Text=(L91Place_Text_Search) view.getTag();
        		// Only type "M" entries open a place. Other types are only logged.
        		if (!Lugar_Text.Type.equals("M"))
        			Log.e("L91Find_By_Text.add_places_to_panel", "Tipo de dato ("+Lugar_Text.Type+") NO soportado para: "+Lugar_Text.Titulo);
        		else
        			{
            		Log.v("L91Find_By_Text.add_places_to_panel", "Tipo de dato (M) - Mostrando lugar");
            		L91place Lugar=new L91place();
            		// The place is identified by marker id alone.
            		Lugar.marker_id=Lugar_Text.ID_data;
        			// OCULTAMOS EL TECLADO
        	    	InputMethodManager imm = (InputMethodManager) L91Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    		    	EditText Text_User=(EditText)L91Activity.findViewById(R.id.find_by_text_editText);
        	    	imm.hideSoftInputFromWindow(Text_User.getWindowToken(),InputMethodManager.HIDE_IMPLICIT_ONLY);
        	    	
        			// Created on the first tap and reused after that.
        			if (p_controller==null)
        				p_controller=new L91places_controller();

        			// MOSTRAMOS LA PAGINA DE INFO DEL LUGAR
        			p_controller.show_place_info_screen_from_listview(L91Activity,Lugar);
        			}
        		}
        	});
		}
	/**
	 * Turns text into a cache key. It lowercases, folds common Latin accents, turns punctuation
	 * and underscores into spaces, collapses runs of spaces and trims. Example: "  Café (Olé)!"
	 * gives "cafe ole". With Create_ID the single spaces become underscores, so "Café Olé" gives
	 * "cafe_ole".
	 */
	private String Clean_Text(String Texto, boolean Create_ID)
		{
		String Mr=Texto.toLowerCase();
		try 
			{
			Mr=Mr.replaceAll("[àáâãäå]","a");
			Mr=Mr.replaceAll("[æ]","ae");
			Mr=Mr.replaceAll("[ç]","c");
			Mr=Mr.replaceAll("[èéêë]","e");
			Mr=Mr.replaceAll("[ìíîï]","i");
			Mr=Mr.replaceAll("[ñ]","n");
			Mr=Mr.replaceAll("[òóôõö]","o");
			Mr=Mr.replaceAll("[œ]","oe");
			Mr=Mr.replaceAll("[ùúûü]","u");
			Mr=Mr.replaceAll("[ýÿ]","y");
			// Without the Unicode flag, \W matches anything outside [A-Za-z0-9_]. Accented letters
			// not folded above therefore become spaces, so the folding must run first.
			Mr=Mr.replaceAll("[\\W]"," ");
			// Underscore is a word character and survives the previous step, so it is removed
			// here. The other symbols are already spaces by now.
			Mr=Mr.replaceAll("[\\_\\(\\)\\[\\]\\{\\}\\/\\+\\*-]"," ");
			// Collapsing before the optional underscore step leaves one underscore per word gap.
			Mr=Mr.replaceAll("\\s+"," ");
			if (Create_ID)
				Mr=Mr.replaceAll("\\s","_");
			} 
		catch (Exception e) 
			{
			Log.e("L91Find_By_Text_controller.Clean_Text","Error al cambiar el texto usando patterns");
		    e.printStackTrace();
			}
		return(Mr.trim());
		}
	// ----------------------------------------------------------
	// --
	// ---   EditText_SearchStr_Searching_String
	// --------   PROCESA EL TEXTO QUE SE ESTA BUSCANDO, SI EXISTEN
	// --------   DATOS O SE VAN A RECIBIR DEL SERVIDOR
	// ----------------------------------------------------------
	//
	private void EditText_SearchStr_Searching_String(String Texto)
		{
		// Texts under 3 characters are ignored. The length is checked before cleaning, so a key
		// can end up shorter: "é!!" becomes "e".
		if (Texto.length()>=3)
			{// PROCESAMOS EL TEXTO PARA OBTENER EL TEXTO LIMPIO
			Texto=Clean_Text(Texto,false);
			// Stored before any request so a deferred timer picks up the most recent text.
			Texto_Actual=Texto;
			
			L91finded_places_data Lista_Actual=Datos.get(Texto);
			// An entry without Datos_recibidos is either still pending or failed.
			// load_places_from_server_by_text tells these apart through Llamada_en_curso.
			if (Lista_Actual!=null)
				{// LA LISTA EXISTE YA SE HAN PEDIDO LOS DATOS
				if (Lista_Actual.Datos_recibidos)
					{// YA SE RECIBIERON LOS DATOS
					// COMPROBAMOS LA FECHA DE RECEPCION
					Date Now=new Date();
					// Age of the cached results in seconds. After 180 s the data is fetched again;
					// before that it is shown from the cache.
					double DateLong=(double) (Now.getTime()-Lista_Actual.Lista_Lugares_Date.getTime())/1000;
					if (DateLong>180)
						{// YA PASARON DEMASIADO TIEMPO DESDE QUE SE CARGARON
						// LOS DATOS, ASI QUE VOLVEMOS A PEDIRLOS
						load_places_from_server_by_text(Texto);
						}
					else
						// LOS DATOS SO YA RECIENTES, LOS MOSTRAMOS UNICAMENTE
						show_data_on_screen(Texto);
					}
				else // NO SE HAN RECIBIDO DEL SERVIDOR
					load_places_from_server_by_text(Texto);
				}
			else
				{// LA LISTA DE DATOS PARA ESTE TEXTO NO EXISTE
				load_places_from_server_by_text(Texto);
				}
			}
		}
	
	// **************************************************************************
	// **************************************************************************
	//
	// ------------------------
	// -- METODO INTERNO PARA COMPROBAR SI HABIA UN ERROR EN EL JASON DE ENTRADA
	// ------------------------
	//
	private void fill_panel_places(String searched_text,String json_data_str)
		{
		// Expects a JSON array whose first element is "OK" and whose second is the list of places,
		// e.g. ["OK",[["12","M","Bar - <i>Street</i>"]]]. Null, empty, any other first element or
		// any parse failure ends in the error dialog.
		boolean	Hay_Error=false;

		// --------------------------
		// -- COMPROBACION JSON_DATA_STR
		// --------------------------
		if (json_data_str==null)
			Hay_Error=true;
		 else if (json_data_str.equals(""))
			Hay_Error=true;

		// --------------------------
		// -- CARGAMOS LOS DATOS
		// --------------------------
		if (!Hay_Error)
			{
			try
				{
				JSONArray json_data = new JSONArray(json_data_str);
				if(json_data.get(0)!=JSONObject.NULL && json_data.get(0).toString().equals("OK"))
					{
					// CARGAMOS LA LISTA DE LUGARES QUE SE PARSEO DEL JSON
					L91finded_places_data lista_act=Datos.get(searched_text);
					// Datos must already hold an entry for this text;
					// load_places_from_server_by_text creates it before sending.
					lista_act.Lista_Lugares=parse_JSON_list_places(searched_text,(JSONArray) json_data.get(1));
					lista_act.Lista_Lugares_Date=new Date();
					lista_act.Datos_recibidos=true; // YA SE HA CARGADO LA LISTA POR PRIMERA VEZ
					lista_act.Llamada_en_curso=false; // YA NO HAY LLAMADA EN CURSO
												
					
					// PINTAMOS LOS DATOS EN PANTALLA, si el texto sigue siendo el de la caja
					if (searched_text.equals(Texto_Actual))
						show_data_on_screen(searched_text);
					}
				else
					Hay_Error=true;
				}
			catch (JSONException e)
				{
				   Log.d("L91Find_By_Text.fill_panel_places","JSONException. json_data_str= "+json_data_str);
				   e.printStackTrace();
				   Hay_Error=true;
				} 
			catch (Exception e) 
				{
		    	  Log.d("L91Find_By_Text.fill_panel_places","Exception. json_data_str= "+json_data_str);
		    	  e.printStackTrace();
		    	  Hay_Error=true;
				}
			}

		
		if (Hay_Error)
			{
			Log.i("L91Find_By_Text.fill_panel_places","Se ha producido un error en la recepcion del JSON");
			// The dialog is built on the UI thread, and its message depends on NotLogged.
			L91Activity.runOnUiThread(new Thread(new Runnable()
				{ 
				public void run()
					{
					try
						{
						int id_mensaje=(NotLogged)?R.string.http_error_not_logged:R.string.http_error_connect;
						AlertDialog.Builder db=new AlertDialog.Builder(L91Activity);
						// AÑADIMOS EL MENSAJE
						db.setMessage(id_mensaje).setCancelable(false)
								// AÑADIMOS EL BOTON DE CERRAR
								.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener()
									{
									public void onClick(DialogInterface dialog,int id)
										{
										 dialog.cancel();

										if (NotLogged)
											Log.i("L91Find_By_Text.fill_panel_places","NO LOGADO. ERROR, ESTA FUNCION SE PUEDE REALIZAR SIN ESTAR LOGADO. COMPROBAR EL SERVIDOR...");

										}
									});
						
						// CREAMOS EL ALERT Y LO MOSTRAMOS
						AlertDialog Dialogo=db.create();
						Dialogo.show();
						}
					catch (Exception e1)
						{
						Log.e("L91around_places.fill_panel_places","Error al mostrar el dialogo de error en conexion");
						}
					}
				}));
			}
		}
	// **************************************************************************
	// **************************************************************************
	//
	// ----------------------------------------------------------
	// --
	// ---   LOAD_PLACES_FROM_SERVER_BY_TEXT
	// --------   PIDE AL SERVIDOR LOS LUGARES QUE COINCIDEN CON EL TEXTO
	// --------   Y AL LLEGAR LOS DATOS, LOS MOSTRAMOS EN PANTALLA
	// ----------------------------------------------------------
	//
	public void load_places_from_server_by_text(String searched_text)
		{
		// CASO ESPECIAL - AL LLEGAR AQUI, SE COMPRUEBA SI HABIA UN TIMER ASIGNADO 
		// SI LA NUEVA PETICION SE LANZA, ESE TIMER SE CANCELA
		if (timer_peticion!=null)
			{
			Log.v("L91Find_By_Text.load_places_from_server_by_text","TIMER ACTUAL ELIMINADO");
			// Only one deferred request exists at a time, so a newer call drops the pending one.
			timer_peticion.cancel();
			timer_peticion=null;
			}
		Log.v("L91Find_By_Text.load_places_from_server_by_text", "Iniciando Funcion");
		
		// COMPROBAMOS SI HAY QUE ESPERAR O NO
		boolean Esperar=false;
		// COGEMOS LA FECHA ACTUAL 
		if (Date_Last_Peticion!=0)
			{
			// Example: last request at 10000 ms, now 10900 ms, interval 900 < 1500, so the call is
			// deferred 1500 ms.
			long date_now=(new  Date()).getTime(); // DE NOW OBTENEMOS EL LONG
			long intervalo_actual=date_now-Date_Last_Peticion;
			Log.v("","(date_now, date_last_pet, intervalo_actual) ("+String.valueOf(date_now)+ " - "+String.valueOf(Date_Last_Peticion)+" - "+ String.valueOf(intervalo_actual)+")" );
			// SI EL INTERVALO ACTUAL ES MENOR AL TOTAL, SE ACTIVA TIMER
			if (intervalo_actual<milliseconds_to_wait)
				{// HAY QUE ESPERAR UN POCO PARA PEDIR LOS DATOS DEL SERVIDOR
				Esperar=true;
				Log.v("L91Find_By_Text.load_places_from_server_by_text","TIMER será activado");
				}
			}
		// SI HAY QUE ESPERAR DATOS DEL SERVIDOR, ACTIVAMOS UN TIMER Y NO SE PIDEN
		if (Esperar)
			{// SI TENGO QUE ESPERAR, LANZO UN TIMER
			Log.v("L91Find_By_Text.load_places_from_server_by_text","TIMER activado - Esperamos un poco a pedir datos al servidor");
			// The timer thread has no Looper, so the call re-enters on the UI thread. There the
			// Handler below can be created and the views touched. It runs again with Texto_Actual,
			// so only the latest text is sent. By then the interval has passed, so it is sent at
			// once.
			timer_peticion=new Timer();
			timer_peticion.schedule(new TimerTask()
				{    
				@Override    
 	            public void run()    
 	            	{    
					Log.v("L91Find_By_Text.load_places_from_server_by_text", "TIMER INICIADO, y luego cancelado");  	                    	
                    // CANCELAMOS EL TIMER
					this.cancel(); 
                    // LLAMO A LOAD_PLACES_FROM_SERVER_BY_TEXT DESDE EL THREAD PRINCIPAL
                    L91Activity.runOnUiThread(new Thread(new Runnable()
        	   		        {
                    	    public void run()
                    	    	{
                  				Log.v("L91Find_By_Text.load_places_from_server_by_text", "TIMER INICIADO, llamando desde MAIN thread");  	                    	
                    	    	load_places_from_server_by_text(Texto_Actual);
                    	    	}
        	   		        }));
                    }
				}, milliseconds_to_wait);
			// Returns without touching Datos. The cache entry is created only when a request is
			// really sent.
			return;
			}
		
		// SI AQUI LLEGA HABRA QUE PEDIR LOS DATOS DEL SERVIDOR
 	   	
		Log.v("L91Find_By_Text.load_places_from_server_by_text", "Pedimos datos al servidor ("+searched_text+")");
 	    // CARGAMOS LA FECHA ACTUAL EN DATE_LAST_PETICION, YA QUE INICIAMOS LA LLAMADA AL SWERVIDOR
 	    Date_Last_Peticion=(new  Date()).getTime(); // DE NOW OBTENEMOS EL LONG
 	    
 	    
		// AQUI SE SUPONE QUE NO EXISTE UNA LISTA PREVIA 
		// ASI QUE SI EXISTE (DANDO ERROR AL CARGARLA) LA ELIMINAMOS PARA DEJARLA VACIA
		L91finded_places_data lista_act=Datos.get(searched_text);
		if (lista_act!=null)
			{// YA EXISTE LA LISTA DE LUGARES PARA ESE TEXTO A BUSCAR
			Log.v("L91Find_By_Text.load_places_from_server_by_text","YA existe searched_text ("+searched_text+") en Datos");
			// A pending request for the same text is not duplicated; its reply will fill the
			// entry.
			if (lista_act.Llamada_en_curso)
				{// YA HABIA UNA LLAMADA AL SERVIDOR PENDIENTE DE LA MISMA 
				// PETICION
				Log.v("L91Find_By_Text.load_places_from_server_by_text","Hay una llamada en curso, salimos");
				return;
				}
			else // SI NO HAY LLAMADA EN CURSO ELIMINAMOS LOS DATOS ACUALES DEL VECTOR
				{
				Log.v("L91Find_By_Text.load_places_from_server_by_text","Eliminamos datos actuales para searched_text ("+searched_text+")");
				// A finished entry, stale or failed, is dropped and replaced by a fresh one with
				// no data.
				Datos.remove(searched_text);
				}
			}
		Log.v("L91Find_By_Text.load_places_from_server_by_text","Creamos nueva clase para datos de searched_text ("+searched_text+")");
		lista_act=new L91finded_places_data();
		// Marked pending before sending, so repeated calls for this text return early until the
		// reply or error arrives.
		lista_act.Llamada_en_curso=true;
		// APUNTAMOS LA CLASE CON LA LISTA A ESTE TEXTO
		Datos.put(searched_text,lista_act);

		Log.v("L91Find_By_Text.load_places_from_server_by_text","Creado json de searched_text ("+searched_text+")");
		
		// The request body is the form field json_data holding {"txt": cleaned text}.
		JSONObject json_data=new JSONObject();
 	    try
			{
			json_data.put("txt",searched_text);
			}
		catch (JSONException e1)
			{
			e1.printStackTrace();
			}
        String json_str=json_data.toString();

 	    
        // INICIAMOS LA PETICION AL SERVLET (FIND_BY_TEXT)
        ArrayList<NameValuePair> datos_post=new ArrayList<NameValuePair>();
		datos_post.add(new BasicNameValuePair("json_data",json_str));

		Log.v("L91Find_By_Text.load_places_from_server_by_text","Creado handler de searched_text ("+searched_text+")");
		
 	    try
			{
	 	    // Created on the calling thread, which is the UI thread here, so replies are handled
	 	    // there. message.what is 0 for start, 1 for error and 2 for success. message.obj
	 	    // carries the tag passed to post(), so each reply updates its own cache entry even
	 	    // after the user has typed on.
	 	    final Handler handler= new Handler()
				{
				@Override
				public void handleMessage(Message message) 
					{
					Log.v("L91Find_By_Text.load_places_from_server_by_text", "[handler.handleMessage]");
					boolean hay_error=false;
					switch (message.what) 
						{
						case 2: { // DID_SUCCEED
							Log.d("L91Find_By_Text.load_places_from_server_by_text", "DID_SUCCEED");
							// RECUPERAMOS LOS 2 PARAM. ENVIADOS
							L91HttpConnection.TagClass TagObj=(L91HttpConnection.TagClass) message.obj;
							String searched_text=(String) TagObj.Tag;
							String json_data=TagObj.message;
		 	    			// Replies of 4 characters or fewer are treated as an error without
		 	    			// parsing.
		 	    			if (json_data.length()>4)
				 				{
			 					fill_panel_places(searched_text,json_data);
			              		// MARCAMOS QUE YA NO SE ESTA PROCESANDO NADA
			 					
	  		    				L91finded_places_data lista_act=Datos.get(searched_text);
	  		    				// Also cleared here to cover a reply that fill_panel_places
	  		    				// rejected.
	  		    				lista_act.Llamada_en_curso=false;

			 					}
		 	    				else
		 	    					{
		 	    					Datos.get(searched_text).Llamada_en_curso=false;
		 	    					hay_error=true;
		 	    					}
							break;
							}
						case 0: // DID_START
							Log.d("L91Find_By_Text.load_places_from_server_by_text", "DID_START");
	    				break;
			        case 1: { // DID_ERROR
	    						L91HttpConnection.TagClass TagObj=(L91HttpConnection.TagClass) message.obj;
	    						String searched_text=(String) TagObj.Tag;

	    		 				// NO SE HA PODIDO REALIZAR LA CONEXION
	    		 				// SE LO COMUNICAMOS AL USUARIO // EXCEPTION
	  		    				L91finded_places_data lista_act=Datos.get(searched_text);
	  		    				// Clearing the flag lets the next call for this text send a new
	  		    				// request.
	  		    				lista_act.Llamada_en_curso=false;

	      		    			Log.e("L91Find_By_Text.load_places_from_server_by_text","Error en la llamada al servidor para searched_text ("+searched_text+")");

	    						hay_error=true;
	    						break;
			        		}
						default:
							break;		
	  		    	    }
					// Only short replies and connection errors reach this toast. A rejected JSON
					// reply shows the dialog in fill_panel_places instead.
					if (hay_error)
						{
					    Log.i("L91Find_By_Text.load_places_from_server_by_text","Iniciando runOnUiThread para mostrar dialogo de error");
					    L91Activity.runOnUiThread(new Thread(new Runnable()
							{ 
							public void run()
								{
								try
									{
									// NO SE HA PODIDO CONECTAR CON EL SERVIDOR
									Toast.makeText(L91Activity,R.string.http_error_connect,Toast.LENGTH_LONG).show();
									}
								catch (Exception e)
									{
									Log.e("L91Find_By_Text.load_places_from_server_by_text","excepcion al mostrar eld dialogo !!");
									e.printStackTrace();
									}
								}
							}));
						}
					} 
				};
				Log.v("L91Find_By_Text.load_places_from_server_by_text", "Lanzando handler ("+searched_text+")");
				// searched_text is the tag that comes back in message.obj for this request.
				new L91HttpConnection(handler).post(AppConfig_Obj.URL_Find_by_Text, datos_post, searched_text);
	
			}
    	catch (Exception e)
    		{
			Log.e("L91Find_By_Text.load_places_from_server_by_text","excepcion crear handler !!");
    		e.printStackTrace();
    		}
		}
	
	// ------------------------
	// -- PARSE JSON
	// ------------------------
    //
	public static ArrayList<L91Place_Text_Search> parse_JSON_list_places(String searched_text, JSONArray Lista_Json) throws JSONException 
    	{
		// Each element must be an array [id, type, text]. An element that fails to parse is logged
		// and skipped, and the rest are still returned. Empty input gives an empty list.
		Log.v("L91Find_By_Text.parse_JSON_list_places", "Parseando datos para searched_text ("+searched_text+")");
    	ArrayList<L91Place_Text_Search> Lista=new ArrayList<L91Place_Text_Search>();
        for (int i = 0; i < Lista_Json.length(); i++) 
        	{
            try
            	{
	        	JSONArray Dato_Json=(JSONArray) Lista_Json.get(i);
	        	L91Place_Text_Search Place_Search=new L91Place_Text_Search();
	        	Place_Search.ID_data=Dato_Json.getString(0);
	        	Place_Search.Type=Dato_Json.getString(1);
	        	Place_Search.Texto_Server=Dato_Json.getString(2);
	        	// EL TEXTO DEL SERVIDOR SE DIVIDE EN DOS PARTES: TITULO Y DIRECCION
	        	String [] Strs=Place_Search.Texto_Server.split("- <i>");
	        	// With no separator, more than one, or nothing after it, the whole text becomes
	        	// the title and there is no address.
	        	if (Strs.length==2)
		        	{
	        		Place_Search.Titulo=Strs[0];
	        		Place_Search.Address="<i>"+Strs[1];
		        	}
	        	else
		        	{
	        		Place_Search.Titulo=Place_Search.Texto_Server;
	        		Place_Search.Address=null;

		        	}

	        	
	        	Lista.add(Place_Search);
	  		    Log.v("L91Find_By_Text.parse_JSON_list_places", "Parseando datos para searched_text ("+searched_text+") -"+Place_Search.Titulo);

            	}
    		catch (JSONException e)
    			{
    		    Log.d("L91Find_By_Text.parse_JSON_list_places","JSONException");
    			e.printStackTrace();
    			}
    		catch (Exception e) 
    			{
    			Log.d("L91Find_By_Text.parse_JSON_list_places","Exception");
    			e.printStackTrace();
    			}

            }
        return(Lista);
    	}
    // **************************************************************************
	// **************************************************************************
    //
	// ----------------------------------------------------------
	// --
	// ---   RUN - INICIO DE ACTIVY
	// ----------------------------------------------------------
	//
	public void run()
		{
		// Runs when the screen starts. When the app is exiting, it only finishes the Activity.
		if (AppConfig_Obj.getInstance().Has_To_Exit_App)
			{
			Log.i("L91Find_By_Text.run","Has_To_Exit_App es true - Cerramos activity !!");
			L91Activity.finish();
			}
		else
			{
			Log.i("L91Find_By_Text.run","Iniciando...");
	    	  
			AppConfig=AppConfig_Obj.getInstance();
	    	if (hc!=null) 
	    		hc.set_Activity(L91Activity);
	    	// Per-visit state is reset here. The header controller is created once and reused,
	    	// bound to the current Activity.
	    	NotLogged=false;
	    	AppConfig.Actual_Page="FIND_BY_TEXT";
	    	AppConfig.Logged_Just_Now=false;
	    	AppConfig.UnLogged_Just_Now=false;
	    	
	    	if (hc==null)
	    		hc=new L91Header_Config(false);
	    	hc.set_Activity(L91Activity);

	    	Log.v("L91Find_By_Text.run","Iniciando pantalla de find by text");
			// The layout must be set before the search box and header views are looked up.
			L91Activity.setContentView(R.layout.find_by_text); 
	    	// CAMBIAMOS EL TEXTO DE LA BARRA DE TITULO
	    	L91Activity.setTitle(R.string.title_find_by_text);
	    	
	        hc.set_header(this,L91Activity,null);
	        
	        EditText Text_User=(EditText)L91Activity.findViewById(R.id.find_by_text_editText);
	        // The watcher is attached to the newly inflated box, so each run() wires up the new
	        // view.
	        Text_User.addTextChangedListener(EditText_SearchStr_OTextWatcher);

	    	// --------------------------------------
			// ENVIAMOS LA VISITA A GOOGLE ANALYTICS
			// --------------------------------------
			mGaInstance = GoogleAnalytics.getInstance(L91Activity);
			mGaTracker = mGaInstance.getTracker(AppConfig_Obj.ga_Tracker_Id_L91);
			// Example path: "/android/<App_CodeName>/find-by-text", with "/<user_id>" appended
			// when a user id is set.
			mGaTracker.sendView(new StringBuilder("/android/").append(AppConfig_Obj.App_CodeName).append("/find-by-text").append(AppConfig.user_id!=null?"/"+AppConfig.user_id:"").toString());
		}
	}

    // **************************************************************************
	// **************************************************************************
	//
    public void setActual_Activity(Activity L91Activity)
    	{
    	// Static field, so this switches the Activity for every instance and every pending
    	// callback.
    	L91Find_By_Text_controller.L91Activity=L91Activity;
    	}
	// ----------------------------------------------------------
	// --
	// ---   SHOW_DATA_ON_SCREEN
	// ----------------------------------------------------------
    //
	private void show_data_on_screen(String searched_text)
		{
		// COMPROBAMOS SI YA SE ENCUENTRA EN PANTALLA LOS DATOS
		if (searched_text==Texto_Actual_Showed)
			{
			// Identity check: only the same String instance counts as already shown. Equal text
			// from a new cleaning is listed again.
			Log.v("L91Find_By_Text.show_data_on_screen","Ya se encuenta en pantalla los datos, asi que no se vuelve a listar el texto searched_text ("+searched_text+")");
			return;
			}
		
		Log.v("L91Find_By_Text.show_data_on_screen","Mostrando datos para searched_text ("+searched_text+")");
		
		// Precondition: the entry exists and Lista_Lugares is set, which holds only after an "OK"
		// reply.
		L91finded_places_data Dato_Act=Datos.get(searched_text);
        // GUARDAMOS LA LISTA EN PANTALLA
		
		LinearLayout layout_no_data=(LinearLayout) L91Activity.findViewById(R.id.find_by_text_no_data_layout);
		// The no-data panel shows only for an empty list; the list is replaced either way.
		if (Dato_Act.Lista_Lugares.size()>0)
			{
			layout_no_data.setVisibility(View.GONE);
			}
		else
			{
			layout_no_data.setVisibility(View.VISIBLE);
			}
		
		add_places_to_panel(Dato_Act.Lista_Lugares);

		// Recorded after listing, so the next call with this same instance is skipped.
		Texto_Actual_Showed=searched_text;
		}
		
		

    // **************************************************************************
	// **************************************************************************
	//
	// ----------------------------------------------------------
	// --
	// ---   IL91Header_Interface - VIENE TRAS LA LLAMADA AL HEADER
	// ----------------------------------------------------------
	//
	public void IMbl_news_has_been_loaded()
		{
		// LA LISTA DE NEWS SE HA REFRESCADO, VOLVEMOS A RELLENAR EL HEADER
    	hc.set_header(this,L91Activity,null);
		}

	} // end of class L91Find_By_Text_controller
