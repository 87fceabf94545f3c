package com.lornetro.offers;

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
import android.view.View.OnClickListener;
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
import com.lornetro.menupanel.L91MenuPanel.MENU_OPTION;
import com.lornetro.places.L91place;
import com.lornetro.places.L91place_geo;
import com.lornetro.places.L91place_img;
import com.lornetro.utils.L91UriComponent;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the "last offers" screen. run() builds the view on the shared activity, and the listeners
 * and callbacks act on that same activity.
 */
public class L91last_offers implements Runnable, IL91Header_Interface, IL91MenuPanel {

	/**
	 * Shared by all instances and created lazily on first use.
	 */
	private static L91Launch_Activities launch_acts = null;
	private static L91MenuPanel panel_menu_btns = null;
	private static boolean NotLogged = false;

	private static Activity L91Activity=null;
	private static L91last_offers Pointer_To_Me = null; 
	private L91Header_Config hc; 
	private  int Imagen_Map_Off = R.drawable.btn_map_off;
	private  int Imagen_Map_On = R.drawable.btn_map_white1;
	private ProgressDialog pd;
	private int Pagina_Actual = 1;
	
	// Variables de GA
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	/**
	 * Per instance, so a reused instance keeps its list between runs, which is what the cache
	 * checks rely on.
	 */
	L91last_offers_data Datos = new L91last_offers_data();
	L91Group_Of_Ads Top_Ads = new L91Group_Of_Ads();

	private final L91offers_controller o_controler;
	private Button Btn_Map;
	private AppConfig_Obj AppConfig = null;

	public L91last_offers(L91offers_controller controler) {
		this.o_controler = controler;
		this.AppConfig = AppConfig_Obj.getInstance();			// Instanciar datos de la configuracion
	}

	/**
	 * Runs with the server response. Dismisses the wait dialog, parses the array and either shows
	 * the offers or shows the error dialog. A null or empty string, a first element other than
	 * "OK", or any parse exception all count as errors.
	 */
	private void fill_panel_offers(final String json_data_str){
		
		
		// Cerrar el progress dialog
		L91Activity.runOnUiThread(new Thread(new Runnable() {			public void run() {
			if (pd!=null) {
				// dismiss() can throw once the window is gone, so the reference is cleared in both
				// branches.
				try {
					pd.dismiss();
					pd = null;
				} catch (Exception e) {
					try {
						pd=null;
					} catch (Exception e1) { }
				}
			}
		}}));
		

		boolean Hay_Error = false;
		if (json_data_str==null || json_data_str.equals("") ) 
			Hay_Error = true;

		if (!Hay_Error) {
			try {
	
				String datos_dec = L91UriComponent.decodeURIComponent(json_data_str);
				JSONArray json_data =  new JSONArray( datos_dec );
				
				// Respuesta: [0] = "OK", [1] = lista de ofertas,
				// [2] = ads de este panel, si los hay
				if (json_data.get(0)==JSONObject.NULL || !json_data.get(0).toString().equals("OK") ) {
					Hay_Error=true;
				} else {
					
					// Cargar la lista de ofertas en la clase
					Datos.Lista_Ofertas = L91offers_controller.parse_JSON_list_offers( (JSONArray) json_data.get(1) );
					
					// Guardar la fecha actual 
					Datos.Lista_Ofertas_Date = new Date();
					
					// A failure while loading ads is logged and the offers are still shown. Only
					// for the test user is it rethrown, so the outer catch turns it into the
					// connection error dialog.
					try {
						// Si hay array de Ads en el tercer elemento, actualizar el top con ellos
						if (json_data.length() > 2) {
							if (json_data.get(2)!=JSONObject.NULL ) {
								// Clearing empties the old list for any holder of that same
								// reference, including whatever received it through show_top_ads
								// before.
								if(Top_Ads.Lista_ads!=null) {
									Top_Ads.Lista_ads.clear();											// Vaciar la lista
									Top_Ads.Lista_ads = null;
								}
								 
								Top_Ads.Lista_ads = L91ad.get_ads_from_JSON( json_data.getJSONArray(2));
					  		
								hc.show_top_ads(Top_Ads.Lista_ads);
							}
						}
					} catch (Exception e) {
						// Temporal - solo para el usuario de pruebas
						if (AppConfig_Obj.getInstance().user_name.equals("usuario_prueba")) {
							throw new Exception(e);
						}
						Log.d("L91around_offers.fill_panel_offers", "Exception. llamando a show_top_ads ");
						e.printStackTrace();
					}
					
					//----------------- FIN LLAMADA SHOW TOP ADS
										
					
					// Mostrar los datos en la pantalla
					show_data_on_screen();
					
				}
				
			} catch (JSONException e) {
				Log.d("L91last_offers.fill_panel_offers","JSONException. json_data_str= "+json_data_str);
				e.printStackTrace();
				Hay_Error=true;
			} catch (Exception e) {
				Log.d("L91last_offers.fill_panel_offers","Exception. json_data_str= "+json_data_str);
				e.printStackTrace();
				Hay_Error=true;
			}
		}
		
		// On error the map button stays disabled until a later successful load. NotLogged selects
		// the message text.
		if (Hay_Error) {
			// Deshabilitar botones de map - list -peticiones
			Log.i("L91last_offers.fill_panel_offers","Se ha producido un error en la recepcion del JSON");
			L91Activity.runOnUiThread(new Thread(new Runnable() { public void run() {
				Btn_Map.setEnabled(false);
				Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null,	L91Activity.getResources().getDrawable(Imagen_Map_Off), null,	null);
				
				try {
					// Cerrar el dialogo de espera
					if (pd!=null) {
						try {
							pd.dismiss();
							pd = null;
						} catch (Exception e) {
							pd = null;
						}
					}
					int id_txt = NotLogged ? R.string.http_error_not_logged : R.string.http_error_connect;
					AlertDialog.Builder db = new AlertDialog.Builder(L91Activity);
					db.setMessage(id_txt)
					.setCancelable(false)
					.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int id) { 
							dialog.cancel();
							if (NotLogged) {
								Log.i("L91last_offers.fill_panel_offers",	"NO LOGADO. ERROR. ESTA FUNCION SE HA DE PODER REALIZAR NO LOGADO. COMPOBAR SERVIDOR.");
							} 
						}
					});
					AlertDialog Dialogo = db.create();
					Dialogo.show();
				} catch(Exception e) {
					Log.e("L91around_offers.fill_panel_offers", "Error al mostrar el dialogo de error en conexion");
				}
			} }));
		}
				
	}
	
	/**
	 * Disables the map button and replaces any wait dialog before posting. The button is only
	 * enabled again by show_data_on_screen.
	 */
	public void load_last_offers_from_server() {

		// Deshabilitar botones de map - list -peticiones
		Btn_Map.setEnabled(false);
		Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null,	L91Activity.getResources().getDrawable(Imagen_Map_Off), null,	null);	
		
		L91Activity.runOnUiThread(new Thread(new Runnable() { public void run() {
		
			try {
				
				if (pd!=null) {
					try {
						pd.dismiss();
						pd = null;
					} catch (Exception e) {
						pd = null;
					}
				}
				
				// The dialog is cancelable, but cancelling only closes it. The request continues
				// and a later response still fills the panel.
				pd = ProgressDialog.show(L91Activity, "", 
						L91Activity.getString(R.string.http_waiting_resp), true, true, 
						new DialogInterface.OnCancelListener() { 
				    public void onCancel(DialogInterface dialog) { 
				    	if (dialog!=null) {
				    		dialog.cancel();
				    	} else {
				    		Log.e("L91last_offers.load_last_offers_from_server", "dialog.cancel() - dialog es null !");
				    	}
				     }
				});
				
			} catch (Exception e2) {
				Log.e("L91last_offers.load_last_offers_from_server", "AlertDialog.Builder db es null (e2) !!");
				e2.printStackTrace();
			}
		}}));

		
		// Creamos el objeto JSON
		JSONObject json_data = new JSONObject(); 
		// Anyadimos los datos en el objeto json
		try {
			// With Pagina_Actual 1 the posted field json_data carries {"pg":1,"l":...} with the
			// user language.
			json_data.put("pg",Pagina_Actual);
			json_data.put("l", AppConfig.user_lang );
		} catch (JSONException e1) {	e1.printStackTrace(); }
		
		// Pasar el objeto json a string para mandarlo por server
		String json_str = json_data.toString();

		// Creamos la lista de objetos http para incluir la variable del json.
		ArrayList<NameValuePair> datos_post = new ArrayList<NameValuePair>();		
		datos_post.add( new BasicNameValuePair("json_data", json_str)); 

		// Crear un handler para gestionar las respuestas que se den en la llamada al server
		Handler mHandlerHttp = new Handler() {
			@Override
			public void handleMessage( Message message) {
				switch (message.what) {
					// This path does not re-enable the map button.
					case 1:		// error
						Log.i("L91last_offers.load_last_offers_from_server", "Iniciando runOnUiThread para mostrar dialogo de error");
						L91Activity.runOnUiThread(new Thread(new Runnable() { public void run() {
							try {
								// Cerrar el dialogo de espera
								if (pd!=null) {
									try {
										pd.dismiss();
										pd = null;
									} catch (Exception e) {
										pd = null;
									}
								}
								AlertDialog.Builder db = new AlertDialog.Builder(L91Activity);
								db.setMessage(R.string.http_error_connect)
								.setCancelable(false)
								.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, final int id) { 
										dialog.cancel();
									}
								});
								AlertDialog Dialogo = db.create();
								Dialogo.show();
							} catch(Exception e) {
								Log.e("L91last_offers.load_last_offers_from_server", "excepcion al mostrar eld dialogo !!");
								e.printStackTrace();
							}
						} }));
						
						break;

					case 2:		// exito
						Log.d("L91last_offers.load_last_offers_from_server","DID_SUCCEED");
						
						// Obtenemos la variable de respuesta del servidor
						String json_data = (String) message.obj;
						
						fill_panel_offers(json_data);
						
						break;

					case 0:		// inicio
						Log.d("L91last_offers.load_last_offers_from_server","DID_START");
						break;

				}
			}
		};

		// Se utilizan las clases definidas anteriormente para ejecutar la llamada http POST y gestionar la respuesta
		new L91HttpConnection(mHandlerHttp).post( AppConfig_Obj.URL_Offers_Lasts, datos_post ); 
		
	}
	
	/**
	 * Rebuilds the screen only after a fresh login or when no list is held yet. Otherwise only the
	 * header is refreshed and the current view and data stay as they are.
	 */
	public void run() {

		// Primero comprobar si hay que cerrar la aplicacion
		if (AppConfig.Has_To_Exit_App) {
			Log.i("L91_last_offers.run", "Has_To_Exit_App es true - Cerramos activity !!");
			L91Activity.finish();		
		} else {


			// Set only when not exiting. The panel menu listener passes this reference, so menu
			// callbacks go to the last instance that ran.
			Pointer_To_Me = this;
			L91ImageGestor.setActual_Activity(L91Activity);
		
			if (hc==null) {	hc = new L91Header_Config(false);	}
			hc.set_Activity(L91Activity);

			
			// Reset on every run, so the error text defaults to the connection message.
			NotLogged = false;
			AppConfig.Actual_Page = "OFFERS_LAST";
			
			// Si se ha logado hace unos instantes debemos reiniciar la pagina
			if (AppConfig.Logged_Just_Now || Datos.Lista_Ofertas==null) {

				AppConfig.Logged_Just_Now  = false; 		// Reiniciar el flag
				AppConfig.UnLogged_Just_Now = false;
	
				Log.v("L91last_offers.run", "Iniciando pantalla de mostra últimas ofertas" );
				
				// Asignar la vista:
				L91Activity.setContentView(R.layout.offers_last);
				L91Activity.setTitle(R.string.title_offers_last);
	
				hc.set_header(this, L91Activity, Top_Ads);
				
				// Obtenemos referencia al menu panel si no hay creado
				if (panel_menu_btns==null)	{	panel_menu_btns = new L91MenuPanel();	}
	
				Btn_Map = (Button) L91Activity.findViewById(R.id.offers_last_map_btn);
				if (Btn_Map==null) {
					Log.e("L91last_places.run","Btn_Map es null !!");
				}
				Btn_Map.setOnClickListener( Btn_Listener_Map );
				Btn_Map.setEnabled(false);
				Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null,	L91Activity.getResources().getDrawable(Imagen_Map_Off), null,	null);	
				
				// Listener para el boton de "mostrar perfiles"		
				Button InfoProfs_Btn = (Button) L91Activity.findViewById(R.id.offers_last_bottom_btn_show_last);
				InfoProfs_Btn.setOnClickListener( Btn_Info_Prof_Listener );
				
				// Listener para el boton "find by text"
				Button Btn_Find_By_Text = (Button) L91Activity.findViewById(R.id.offers_last_find_by_text);
				Btn_Find_By_Text.setOnClickListener( Btn_Find_By_Text_Listener );
	
				// Listener para el boton del panel
				Button Btn_Panel_Menu_Button = (Button) L91Activity.findViewById(R.id.offers_last_panel_menu_btn);
				Btn_Panel_Menu_Button.setOnClickListener( Btn_Panel_Menu_Button_Listener );
				
				// Habilitar el submit de eventos para este dispositivo / user disponible
				mGaInstance = GoogleAnalytics.getInstance(L91Activity);
				mGaTracker = mGaInstance.getTracker( AppConfig_Obj.ga_Tracker_Id_L91 );	
				// Sends a path such as "/android/<App_CodeName>/last-offers/<user_id>". The user
				// segment is omitted when user_id is null.
				mGaTracker.sendView( "/android/" + AppConfig_Obj.App_CodeName + "/last-offers" + (AppConfig.user_id!=null ? "/"+AppConfig.user_id : "")  );
			
				
				// The 5-minute age check below is reached only when Logged_Just_Now was set and a
				// list already exists. A null list always goes to the server.
				boolean Call_Server = false;
				
				try {
					// Comprobar si hay ya algun dato precargado
					if (Datos.Lista_Ofertas==null) { 
						Call_Server = true;
					} else {
						// Si el tiempo desde que se actualizo es mayor a un tiempo esablecido, reiniciar nuevamente
						Date Hoy = new Date();
						// Milliseconds to seconds, e.g. 301000 ms gives 301.0, which is above 300
						// and triggers a reload.
						double Secs_Desde_Ulitma_Act = (Hoy.getTime() - Datos.Lista_Ofertas_Date.getTime()) / 1000.00;
						if (Secs_Desde_Ulitma_Act > 300) {	// 5 MINUTOS
							Call_Server = true;
						}
					}
					
					if (Call_Server) {
						load_last_offers_from_server();
					} else {
						// Simplemente mostrar los datos en pantalla
						Log.i("L91last_offers.run", "Lista_Ofertas está lleno, NO hacemos la llamada al servidor");
						show_data_on_screen();
					}
				} catch (Exception e1) {

					e1.printStackTrace();
					Log.e("L91last_offers.run", "exception en load_last_offers_from_server() !!");
					// Mostrar el error en un dialogo	
					try {

						if (pd!=null) {
							try {
								pd.dismiss();
								pd = null;
							} catch (Exception e) {
								pd = null;
							}
						}
						AlertDialog.Builder db = new AlertDialog.Builder(L91Activity);
						db.setMessage(R.string.http_error_connect)
						.setCancelable(false)
						.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, final int id) { 
								dialog.cancel();
							}
						});
						AlertDialog Dialogo = db.create();
						Dialogo.show();
					} catch(Exception e2) {
						Log.e("L91last_offers.run", "AlertDialog.Builder db es null (e2) !!");
						e2.printStackTrace();
					}
				}

			} else {
				// Los datos ya estan cargados, solo refrescar la cabecera
				hc.set_header(this, L91Activity, Top_Ads);
			}   // Fin de comprobacion de si se puede refrescar datos		
		}
	}

	/**
	 * Asigna el puntero actual a activity sobre las distintas clases L91
	 */
	public void setActual_Activity(Activity activity) {
		// Static, so every instance shares the same activity. It must be set before run() or any
		// listener uses it.
		L91Activity = activity; 
	}

	/**
	 * La Funcion carga los datos en la pantalla
	 */
	private void show_data_on_screen() {
				
		// Asignar la visibilidad que sea necesaria a los layout de no-data y con-data
		LinearLayout layout_nodata = (LinearLayout) L91Activity.findViewById(R.id.offers_last_no_data_layout);
		if (Datos.Lista_Ofertas.size() > 0) {
			layout_nodata.setVisibility(View.GONE);
		} else {
			layout_nodata.setVisibility(View.VISIBLE);
		}
		
		// Obtencion de datos para el scroll
		View layout_ofertas = (View) L91Activity.findViewById(R.id.ly_offers_last);
		
		// Lista de ofertas 
		ListView layout_lista = (ListView) L91Activity.findViewById(R.id.offers_last_listview);
				
		// Pedir al controlador que añada las ofertas al panel
		o_controler.add_offers_to_panel(  L91Activity, Datos.Lista_Ofertas, layout_ofertas, layout_lista );	

		// Habilitar o no los botones de map - list seguna el tipo de datos.
		if (Datos.Lista_Ofertas.size() > 0) {
			Btn_Map.setEnabled(true);		
			Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null,	L91Activity.getResources().getDrawable(Imagen_Map_On), null,	null);	
		} else {
			Btn_Map.setEnabled(false);
			Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null,	L91Activity.getResources().getDrawable(Imagen_Map_Off), null,	null);		
		}
	
	}
	
	@Override
	public void IMbl_news_has_been_loaded() {
		hc.set_header(this, L91Activity, Top_Ads); 
	}

	/**
	 * Objeto que encapsula los datos de ultimas ofertas 
	 */
	private class L91last_offers_data {
		ArrayList<L91offer> Lista_Ofertas = null;								// Lista de ofertas
		Date Lista_Ofertas_Date = null;											// Fecha de la ultima actualizacion de lista Ofertas 
	}

	/**
	 * Listener para el boton de find by text
	 */
	private OnClickListener Btn_Find_By_Text_Listener = new OnClickListener() {

		public void onClick(View v) {
			
			if (launch_acts==null) {
				launch_acts = new L91Launch_Activities();
			}
			
			launch_acts.launch_find_by_text(L91Activity);
			
		}
	};
	
	private OnClickListener Btn_Info_Prof_Listener = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent();
			//creamos el bundle
            Bundle bun = new Bundle();
            
            intent.setClass(L91Activity.getApplicationContext(), L91Activity_info_prof.class);
			
            intent.putExtras(bun);   
            
            L91Activity.startActivity( intent );
			
		}
		
	};

	/**
	 * Listener para el boton de Map
	 */
	private OnClickListener Btn_Listener_Map  = new OnClickListener() {
	
		/**
		 * Accion a realizar al pulsar el boton de mapa
		 */
		public void onClick(View v) {
							
			// Only offers with a non-null latitude become map places. The image is added only when
			// image_id is present.
			if (Datos.Lista_Ofertas==null) {
				Log.e("L91around_places.Btn_Listener_Map", "La lista de ofertas alrededor es null !!");
			} else {
				if (Datos.Lista_Ofertas.size()>0) {
					L91map_bundle_list bundle_obj = new L91map_bundle_list(L91Activity);
					
					for (int i=0;i<Datos.Lista_Ofertas.size();i++) {
						L91offer oferta = Datos.Lista_Ofertas.get(i);
						if (oferta.latitude!=null) {
							L91place lugar = new L91place();
							lugar.geo = new L91place_geo();
							lugar.Lista_imgs = new ArrayList<L91place_img>();
							lugar.marker_id = oferta.marker_id;
							lugar.geo.Lat = oferta.latitude;
							lugar.geo.Long = oferta.longitude;
							// Marker title is the offer's red text, " - ", then the offer title.
							lugar.geo.title = L91offer.getOfferRed_Text(L91Activity, oferta) + " - " + oferta.title;
							if (oferta.image_id!=null) {
								L91place_img image = new  L91place_img();
								image.image_id = oferta.image_id;
								lugar.Lista_imgs.add(image);
							}
							bundle_obj.Add_New_Place(lugar);
						}
					}
					
					String datos_json = bundle_obj.get_data_To_Bundle();
					String Title = L91Activity.getString(R.string.title_places_last);
					
					Intent intent = new Intent();
					Bundle bun = new Bundle();
					bun.putString("Places_Json", datos_json);	
					bun.putString("Page_Title", Title);
					
					intent.setClass(L91Activity.getApplicationContext(), L91MapActivity.class);
						
					intent.putExtras(bun);   
						
					L91Activity.startActivity( intent  );
				} else {
					Log.e("L91around_places.Btn_Listener_Map", "La lista de ofertas alrededor esta vacia !!");
				}
			}
		}
	};
	
	/**
	 * Listener para el boton del panel
	 */
	private OnClickListener Btn_Panel_Menu_Button_Listener = new OnClickListener() {
		
		public void onClick(View v) {
			// The current screen's option is disabled before the panel is shown.
			panel_menu_btns.set_menu_option_enabled(MENU_OPTION.LAST_OFFERS, false);	
			panel_menu_btns.show_panel(Pointer_To_Me, L91Activity);
		}

	};
	
	/**
	 * Maps each panel option to the screen or action it launches. Options not listed are ignored.
	 */
	@Override
	public void IMenu_Panel_Button_Pressed(MENU_OPTION Opcion_Seleccionada) {

		if (launch_acts==null) {
			launch_acts = new L91Launch_Activities();
		}
		
		switch (Opcion_Seleccionada) {

			case PLACES_AROUND:
				
				launch_acts.launch_places_around(L91Activity);
				
				break;
		
			case LAST_PLACES:
				
				launch_acts.launch_last_places(L91Activity);
				
				break;
				
			case OFFERS_AROUND:
				
				launch_acts.launch_offers_around(L91Activity);
				
				break;
				
			// Relaunches this screen even though the option is disabled in the panel above.
			case LAST_OFFERS:
				
				launch_acts.launch_last_offers(L91Activity);
				
				break;
				
			case FIND_SEARCH_BY_TEXT:
				
				launch_acts.launch_find_by_text(L91Activity);
				
				break;

			case LOGOUT:
				
				launch_acts.do_logout(L91Activity);
				
				break;
				
			case LOGIN:
				
				launch_acts.launch_login(L91Activity);
				
				break;
						
		}
		
	}
	
	
	@Override
	public void IFinish_app() {
		// Setting the flag first makes any later run() of this class finish its activity
		// immediately.
		AppConfig_Obj.getInstance().Has_To_Exit_App = true;
		L91Activity.finish();		
	}

	
	
}
