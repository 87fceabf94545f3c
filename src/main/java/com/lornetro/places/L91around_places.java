package com.lornetro.places;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lornetro.activities.L91Launch_Activities;
import com.lornetro.activities.L91MapActivity;
import com.lornetro.activities.R;
import com.lornetro.ads.L91Group_Of_Ads;
import com.lornetro.ads.L91ad;
import com.lornetro.filter.IL91filter_information;
import com.lornetro.filter.L91filter_controller;
import com.lornetro.gps.IL91GpsLocation;
import com.lornetro.gps.L91GpsLocation;
import com.lornetro.header.IL91Header_Interface;
import com.lornetro.header.L91Header_Config;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.images.L91ImageGestor;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.map.L91map_bundle_list;
import com.lornetro.menupanel.IL91MenuPanel;
import com.lornetro.menupanel.L91MenuPanel;
import com.lornetro.utils.L91UriComponent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for the places-around screen. run() builds or refreshes the screen on the activity
 * given to setActual_Activity. The load flags are static, so every instance shares them.
 */
public class L91around_places implements Runnable, IL91GpsLocation,IL91Header_Interface,IL91filter_information, IL91MenuPanel {
	private static Activity L91Activity = null;
	private static L91around_places Pointer_To_Me = null;
	private AppConfig_Obj AppConfig;
	private L91Header_Config hc;
	private View ly_tv_info_seekerbar; 
	private TextView tb_seekBar;
	private TextView tb_InfoBottom;
	private ProgressDialog pd;
	private Button Btn_Map;
	private Button Btn_Filter;
	private L91places_controller p_controler;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private TextView tv_info_seekerbar;
	private SeekBar Barra_Distancia;
	private static L91Launch_Activities launch_acts = null;
	private static L91MenuPanel panel_menu_btns = null;
	//Valores de la aplicacion:
	static private final double ditance_min = 200.0;
	static private final double ditance_max = 30000.0; //metros
	L91GpsLocation gps_location = null;
	private static boolean NotLogged = false; //se pone a true si el servidor indica NOT_LOGGED
	private static int ditance_meters = 1000;  //Se actualiza con el valor de la barra de distancias
	private static boolean Load_Places_Forced_By_User = false; //Se pone a true cuando el usuario da la orden de cargar lugares y se pone a false al iniciar la carga en load_around_places_from_server.
	private static boolean Error_Loading_Places_From_Server = false; //Se pone a true cuando la carga de lugares falla, y se pone a false cuando el usuario fuerza una nueva carga.
	private static boolean Some_Content_Showed = false; //se pone a true cuando se muestra la lista de lugares en la pantalla o el layout indicando que no hay lugares. Se pone a false cuando se tiene que volver a cargar la informacion
	private static boolean Http_Places_Initiated = false; 
	private static final String categ_type_ALL_TYPES = "_ALL_";
	private static final String categ_type_VISIT = "VISIT";
	private static final String categ_type_FOOD = "FOOD";
	private static final String categ_type_SHOP = "SHOP";
	private static final String categ_type_SLEEP = "SLEEP";
	private static String Actual_Categ_Type = categ_type_ALL_TYPES;
	private int Imagen_Actualize_On = R.drawable.btn_actualize_white1;
	private int Imagen_Actualize_Off = R.drawable.btn_actualize_off;
	private int Imagen_Filter_On = R.drawable.btn_filter_white1;
	private int Imagen_Filter_Off = R.drawable.btn_filter_off;
	private int Imagen_Map_On = R.drawable.btn_map_white1;
	private int Imagen_Map_Off = R.drawable.btn_map_off;
	private int Pagina_Actual = 1;
	private L91filter_controller filtro = null;

	/**
	 * Holds the last loaded places and the time of that load. run() uses the time to decide
	 * whether to call the server again.
	 */
	private class L91around_places_data {
		ArrayList<L91place> Lista_Lugares = null;
		Date Lista_Lugares_Date = null;
	}
	L91around_places_data Datos = new L91around_places_data();
	L91Group_Of_Ads Top_Ads = new L91Group_Of_Ads();

	public L91around_places (L91places_controller p_controler,L91GpsLocation gps_location) {
		this.gps_location = gps_location;

		this.p_controler = p_controler;
		AppConfig = AppConfig_Obj.getInstance();
	}
	private Button.OnClickListener Btn_Find_By_Text_Listener = new Button.OnClickListener() {
		public void onClick(View v) {
			if (launch_acts == null) launch_acts = new L91Launch_Activities(); 
			launch_acts.launch_find_by_text(L91Activity);
		}
	};
	private Button.OnClickListener Btn_Listener_Filter = new Button.OnClickListener() {
		public void onClick(View v) {
			filtro.show_filter(L91Activity);
		}
	};
	private Button.OnClickListener Btn_Listener_Map = new Button.OnClickListener() {
		public void onClick(View v){
			// The places go to the map screen as one JSON string in the "Places_Json" extra, with
			// the title in "Page_Title".
			if (Datos.Lista_Lugares != null) {
				if (Datos.Lista_Lugares.size() > 0) {
					L91map_bundle_list bundle_obj = new L91map_bundle_list(L91Activity);
					for (int i=0; i < Datos.Lista_Lugares.size(); i++) {
						L91place lugar = Datos.Lista_Lugares.get(i);
						bundle_obj.Add_New_Place(lugar);
					}
					String datos_json = bundle_obj.get_data_To_Bundle();

					//Titulo (pista para el usuario sobre que estan viendo):
					String Title = L91Activity.getString(R.string.title_places_around);

					Intent intent = new Intent();
					Bundle bun=new Bundle(); 
					bun.putString("Places_Json", datos_json); 
					bun.putString("Page_Title", Title);
					intent.setClass(L91Activity.getApplicationContext(), L91MapActivity.class); 
					intent.putExtras(bun); 
					L91Activity.startActivity(intent);
				} else { //lista_lugares.size() == 0
					Log.e("L91around_places.Btn_Listener_Map", "La lista de ofertas alrededor esta vacia !!");
				}
			} else { //Si 'Lista_Lugares' es null
				Log.e("L91around_places.Btn_Listener_Map", "La lista de ofertas alrededor es null !!");
			}
		}
	};

	private Button.OnClickListener Btn_Panel_Menu_Button_Listener = new Button.OnClickListener() {
		public void onClick(View v) {
			// The option for this screen is disabled before the panel opens, so the panel does not
			// offer a jump to the same screen.
			panel_menu_btns.set_menu_option_enabled(L91MenuPanel.MENU_OPTION.PLACES_AROUND, false);
			panel_menu_btns.show_panel (Pointer_To_Me,L91Activity);
		}
	};
	private void fill_panel_places (String json_data_str) {
		//Se cierra el dialogo de espera de respuesta:
		L91Activity.runOnUiThread(new Thread(new Runnable() {
			public void run() {
				if (pd != null) {
					try {
						pd.dismiss();
						pd = null;
					} catch (Exception e) {
						pd = null;
					}
				}
			}
		}));
		boolean Hay_Error = false;
		if (json_data_str == null || json_data_str.equals("")) Hay_Error = true;

		if (!Hay_Error) {
			try {
				//Decodificar la cadena codificada como componente URI:
				String datos_dec = L91UriComponent.decodeURIComponent(json_data_str);

				JSONArray json_data =  new JSONArray (datos_dec);
				// The decoded body is a JSON array. Element 0 is the status. Element 1 is the
				// place list when the status is "OK", or a reason such as "NOT_LOGGED" otherwise.
				// An optional element 2 holds the top ads.
				if (json_data.get(0) != JSONObject.NULL && json_data.get(0).toString().equals("OK")) {
					// Datos is updated before the ads are read, so the stored list and its load
					// time survive a failure in the ads block.
					Datos.Lista_Lugares = L91places_controller.parse_JSON_list_places((JSONArray)json_data.get(1));
					Datos.Lista_Lugares_Date = new Date();

					//Se leen los anuncios superiores si vienen en la respuesta y se muestran en el header:
					try {
						if (json_data.length() > 2) {
							if (json_data.get(2) != JSONObject.NULL) {
								if (Top_Ads.Lista_ads != null) {
									Top_Ads.Lista_ads.clear();
									Top_Ads.Lista_ads = null;
								}
								Top_Ads.Lista_ads = L91ad.get_ads_from_JSON(json_data.getJSONArray(2));
								hc.show_top_ads (Top_Ads.Lista_ads);
							}
						}
					} catch (Exception e) {
						// For the "tester" user an ads failure is rethrown. The outer catch then
						// turns the whole response into an error, so the list is stored but not
						// shown.
						if (AppConfig_Obj.getInstance().user_name.equals("tester"))
							throw new Exception(e);
						else {
							Log.d("L91around_offers.fill_panel_offers", "Exception. llamando a show_top_ads ");
							e.printStackTrace();
						}
					}
					show_data_on_screen();
				} else {
					// A non-OK status is always an error. NOT_LOGGED also sets NotLogged, which
					// run() clears again.
					if (json_data.get(1) != JSONObject.NULL && json_data.get(1).toString().equals("NOT_LOGGED")) {
						//El servidor indica que el usuario no esta logado
						NotLogged = true;
					}
					Hay_Error = true;
				}

			} catch (JSONException e) {
				Log.d("L91around_places.fill_panel_places", "JSONException. json_data_str= " + json_data_str);
				e.printStackTrace();
				Hay_Error = true;
			} catch (Exception e) {
				Log.d("L91around_places.fill_panel_places", "Exception. json_data_str= " + json_data_str);
				e.printStackTrace();
				Hay_Error = true;
			}
		}
		if (Hay_Error) {
			Log.i("L91around_places.fill_panel_places", "Se ha producido un error en la recepcion del JSON");

			L91Activity.runOnUiThread(new Thread(new Runnable() {
				public void run() {
					Btn_Map.setEnabled(false);
					Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, L91Activity.getResources().getDrawable(Imagen_Map_Off), null, null);
					try {
						//Se cierra el dialogo de espera de respuesta (si sigue abierto):
						if (pd != null) {
							try {
								pd.dismiss();
								pd = null;
							} catch (Exception e) {
								pd = null;
							}
						}

						//Mostrar dialogo de error HTTP
						int mensaje_id = R.string.http_error_connect;
						AlertDialog.Builder db = new AlertDialog.Builder(L91Activity);
						db.setMessage(mensaje_id)
						.setCancelable(false)
						.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								if (NotLogged) {
									Log.i("L91around_places.fill_panel_offers", "NO LOGADO. ERROR. ESTA FUNCION SE HA DE PODER REALIZAR NO LOGADO. COMPOBAR SERVIDOR.");
								}
							}});
						AlertDialog Dialogo = db.create();  
						Dialogo.show();
					} catch (Exception e) {
						Log.e("L91around_places.fill_panel_places", "Error al mostrar el dialogo de error en conexion");
					}
				}
			}));
		}
	}
	public void load_around_places_from_server(final double Latitude,final double Longitude) {
		// After a failed load every automatic reload is skipped. Only a call that came through
		// read_location_then_load_places(true) clears the error flag and lets a request go out.
		if (Load_Places_Forced_By_User) { //Si el usuario ha ordenado la actualizacion se permite. En otro caso, si ha fallado la carga se espera a que el usuario de la orden de recargar.
			Load_Places_Forced_By_User = false;
			Error_Loading_Places_From_Server = false; //se pone a false para reiniciar el sistema de deteccion de carga con error
		} else if (Error_Loading_Places_From_Server) { //se sale si hay un error confirmado en la carga
			return;
		}
		// The map button stays off from the start of a load until show_data_on_screen finds
		// places.
		Btn_Map.setEnabled(false);
		Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, L91Activity.getResources().getDrawable(Imagen_Map_Off), null, null);
		// Only one places request runs at a time. The handler clears this flag on error or
		// success, and read_location_then_load_places clears it before a new location read.
		if(Http_Places_Initiated == false ) {
			//Se pone a true aqui y a false cuando se recibe la respuesta del servidor o cuando falla la conexion
			Http_Places_Initiated = true;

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
						String Mensaje;
						if (AppConfig_Obj.getInstance().Filtro_Categs.is_some_filter_checked())
							Mensaje = L91Activity.getString(R.string.http_waiting_resp_filter_act);
						else Mensaje = L91Activity.getString(R.string.http_waiting_resp);
						pd = ProgressDialog.show(L91Activity, "", Mensaje, true, true, new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								if (dialog != null) {
									dialog.cancel();
								} else {
									Log.e("L91around_places.load_around_places_from_server", "dialog.cancel() - dialog es null !");
								}
							}
						});
					} catch (Exception e2) {
						Log.e("L91around_places.load_around_places_from_server", "AlertDialog.Builder db es null (e2) !!");
						e2.printStackTrace();
					}
				}
			}));

			final JSONObject json_data = new JSONObject();
			try {
				DecimalFormat df_lat = new DecimalFormat("##.############");
				// DecimalFormat follows the default locale, so a comma separator is turned into a
				// dot before sending; for example "41,38" becomes "41.38". Up to 12 decimals are
				// kept.
				String lat_str = df_lat.format(Latitude).replace(",", ".");
				DecimalFormat df_long = new DecimalFormat("#.############");
				String long_str = df_long.format(Longitude).replace(",", ".");
				JSONObject Filter_Categs = AppConfig.Filtro_Categs.getFilterForJson(true) ;
				json_data.put("categ", Actual_Categ_Type);
				json_data.put("pg", Pagina_Actual);
				json_data.put("l", AppConfig.user_lang);
				json_data.put("lat", lat_str);
				json_data.put("long", long_str);
				json_data.put("rd", ditance_meters);
				json_data.put("fcateg", Filter_Categs);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String json_str = json_data.toString();
			ArrayList<NameValuePair> datos_post = new ArrayList<NameValuePair>();
			datos_post.add(new BasicNameValuePair("json_data", json_str));

			// The no-argument Handler binds to the Looper of the thread that builds it, so this
			// method has to be called from a thread that has one. The "what" codes are those sent
			// by L91HttpConnection.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					boolean hay_error = false;
					switch(message.what) {
					case 0: // DID_START
						Log.d("L91around_places.load_around_places_from_server", "DID_START");
						break;
					case 1: // DID_ERROR
						Http_Places_Initiated = false;
						hay_error = true;
						break;
					case 2: // DID_SUCCEED
						Log.d("L91around_places.load_around_places_from_server", "DID_SUCCEED");
						Http_Places_Initiated = false;
						String json_data = (String) message.obj;
						// Bodies of four characters or fewer count as a failed load and are not
						// parsed.
						if (json_data.length() > 4)
							fill_panel_places(json_data);
						else {
							hay_error = true;
						}
						break;
					}
					if (hay_error) {
						Error_Loading_Places_From_Server = true;
						Log.i("L91around_places.load_around_places_from_server", "Iniciando runOnUiThread para mostrar dialogo de error");
						L91Activity.runOnUiThread(new Thread(new Runnable() {
							public void run() {
								AlertDialog.Builder db;
								//Cerrar dialogo de espera:
								try {
									if (pd != null) {
										try {
											pd.dismiss();
											pd = null;
										} catch (Exception e) {
											pd = null;
										}
									}
									//Mostrar un nuevo dialogo de error:
									db = new AlertDialog.Builder(L91Activity);
									db.setMessage(R.string.http_error_connect)
									.setCancelable(false)
									.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}});

									AlertDialog Dialogo = db.create();  
									Dialogo.show();
								} catch (Exception e) {
									Log.e("L91around_places.load_around_places_from_server", "excepcion al mostrar eld dialogo !!");
									e.printStackTrace();
								}
							}
						}));
					}
				}
			}    ;

			L91HttpConnection con = new L91HttpConnection(handler);
			con.post(AppConfig_Obj.URL_Places_Around, datos_post);
		}
	}
	public void run() {
		if (AppConfig.Has_To_Exit_App) {
			//Si AppConfig.Has_To_Exit_App se ha de salir de la aplicacion:
			Log.i("L91around_places.run", "Has_To_Exit_App es true - Cerramos activity !!");
			L91Activity.finish();
		} else {
			// The menu panel listener reads this static pointer, so it is set before any button is
			// wired up.
			Pointer_To_Me = this;
			L91ImageGestor.setActual_Activity(L91Activity);

			if (hc == null) hc = new L91Header_Config(true);
			hc.set_Activity(L91Activity);
			NotLogged = false; // se pondra a true en fill_panel_places si el servidor indica que el usuario no esta logado (NOT_LOGGED) 
			AppConfig.Actual_Page = "PLACES_AROUND"; 

			// When a list exists and no login happened just now, the screen is not rebuilt; only
			// the header is redrawn over the existing views.
			if (!AppConfig.Logged_Just_Now && Datos.Lista_Lugares != null) { //si ya hay lista de lugares y no se acaba de hacer login solo se vuelve a mostrar el header
				hc.set_header(this, L91Activity, Top_Ads);

			} else {
				AppConfig.Logged_Just_Now = false;
				AppConfig.UnLogged_Just_Now = false;

				if (filtro == null) filtro = new L91filter_controller(this);
				Log.v("L91around_places.run", "Iniciando pantalla de mostrar últimas ofertas");
				L91Activity.setContentView(R.layout.places_around);
				L91Activity.setTitle(R.string.title_places_around);
				Some_Content_Showed = false; // Es necesario que sea antes de show_data_on_screen porque esta pondra el valor a true
				hc.set_header(this, L91Activity, Top_Ads);

				if (panel_menu_btns == null)  panel_menu_btns = new L91MenuPanel();

				//--------------------------------------------------------
				//-----> Se activan los distintos botones:
				//--------------------------------------------------------

				//Listener para 'Map':
				Btn_Map= (Button)L91Activity.findViewById(R.id.places_around_map_btn);
				if (Btn_Map == null) Log.e("L91around_places.run", "Btn_Map es null !!");
				Btn_Map.setOnClickListener(Btn_Listener_Map);
				Btn_Map.setEnabled(false);
				Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, L91Activity.getResources().getDrawable(Imagen_Map_Off), null, null);
				//Listener para 'Filter':
				Btn_Filter= (Button)L91Activity.findViewById(R.id.places_around_filter_btn);
				if (Btn_Filter == null) Log.e("L91around_places.run", "Btn_Filter es null !!");
				Btn_Filter.setOnClickListener(Btn_Listener_Filter);
				Btn_Filter.setEnabled(true);
				Btn_Filter.setCompoundDrawablesWithIntrinsicBounds(null, L91Activity.getResources().getDrawable(Imagen_Filter_On), null, null);
				//Listener para buscar por texto:
				Button Btn_Find_By_Text = (Button)L91Activity.findViewById(R.id.places_around_find_by_text);
				Btn_Find_By_Text.setOnClickListener(Btn_Find_By_Text_Listener);
				//Listener para el boton del panel de menu:
				Button Btn_Panel_Menu_Button = (Button)L91Activity.findViewById(R.id.places_around_panel_menu_btn);
				Btn_Panel_Menu_Button.setOnClickListener(Btn_Panel_Menu_Button_Listener);
				//SeekerBar: (que permite modificar el radio para buscar los lugares)
				Barra_Distancia = (SeekBar)L91Activity.findViewById(R.id.places_around_bottom_seekbar);
				if (Barra_Distancia == null) Log.e("L91around_places.run", "Barra(seekBar) es null !!");
				Barra_Distancia.setOnSeekBarChangeListener(SeekBar_Listener_Distance);
				Barra_Distancia.setMax(100);
				Barra_Distancia.setProgress(80);
				tb_seekBar = (TextView)L91Activity.findViewById(R.id.places_around_bottom_dist_info);
				if (tb_seekBar == null) Log.e("L91around_places.run", "tb_seekBar es null !!");
				tb_seekBar.setText("21 km");
				// setProgress does not reach the listener's fromUser branch, so the radius and its
				// label are set by hand here. The formula at progress 80 would give 21500 m, which
				// also displays as "21 km".
				ditance_meters = 21000;
				//Label que contiene el valor actual del seekerbar:
				tv_info_seekerbar = (TextView)L91Activity.findViewById(R.id.places_around_radio_info_tv);
				if (tv_info_seekerbar == null) Log.e("L91around_places.run", "tv_info_seekerbar es null !!");
				//Layout que contiene el tv_info_seekerbar:
				ly_tv_info_seekerbar = (View)L91Activity.findViewById(R.id.places_around_radio_info_ly);
				if (ly_tv_info_seekerbar == null) Log.e("L91around_places.run", "ly_tv_info_seekerbar es null !!");

				tb_InfoBottom = (TextView)L91Activity.findViewById(R.id.places_around_bottom_infobottom);
				if (tb_InfoBottom == null) Log.e("L91around_places.run", "tb_InfoBottom es null !!");

				//--------------------------------------------------
				//----->   Track view of this activity in google analytics:
				//--------------------------------------------------
				mGaInstance = GoogleAnalytics.getInstance(L91Activity);
				mGaTracker = mGaInstance.getTracker(AppConfig_Obj.ga_Tracker_Id_L91);
				mGaTracker.sendView("/android/" + AppConfig_Obj.App_CodeName + "/around-places" + (AppConfig.user_id != null ? "/" + AppConfig.user_id : ""));

				boolean Call_Server = false;
				//Comprobar si se ha de volver a llamar al servidor (si hace mas de 1 minuto desde la ultima carga):
				if (Datos.Lista_Lugares == null) Call_Server = true;
				else {
					double diffMilliseconds = new Date().getTime() - Datos.Lista_Lugares_Date.getTime();
					double diffSeconds = diffMilliseconds / 1000.0;
					double diffMinutes   = diffSeconds    / 60.0;
					// The server is called again only when more than one minute has passed since
					// the last stored list. Otherwise that list is shown as it is.
					if (diffMinutes > 1)  Call_Server = true;
				}

				//Si se ha de llamar al servidor se lee la localizacion y se cargan los lugares, en caso contrario se muestran los datos obtenidos
				if (Call_Server) {
					read_location_then_load_places (false);	//false porque no es una accion del usuario
				} else {
					show_data_on_screen();
				}

			}
		}   
	}
	private void show_change_status_gps() {
		L91GpsLocation.Asked_For_Gps_To_User = true;
		AlertDialog.Builder db = new AlertDialog.Builder(L91Activity);
		db.setMessage(R.string.gps_is_disabled)
		.setCancelable(false)
		.setPositiveButton(L91Activity.getString(R.string.gps_enable_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent gpsOptionsIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
				L91Activity.startActivity(gpsOptionsIntent);  
			}
		});
		db.setNegativeButton(L91Activity.getString(R.string.gps_do_nothing_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				read_location_then_load_places (true);   
			}
		});  
		AlertDialog alert = db.create();
		alert.show();
	}
	/**
	 * Comprueba el estado del GPS, muestra el dialogo de espera y pide la localizacion; al encontrarla se cargan los lugares cercanos.
	 * @param Action_By_User indica si es una accion del usuario la que ha ordenado la recarga de datos o no.
	 **/
	public void read_location_then_load_places (boolean Action_By_User) {
		if (Action_By_User) Load_Places_Forced_By_User = true; //se pone a true para controlar mas tarde si se ha de realizar la carga o no 
		Btn_Map.setEnabled(false);
		Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, L91Activity.getResources().getDrawable(Imagen_Map_Off), null, null);
		// When GPS is off the user is asked once and this call returns without loading. The
		// dialog's "do nothing" button calls back with true, so the second pass only shows a toast
		// and goes on.
		if (!gps_location.Is_GPS_Enabled()) {
			if (!L91GpsLocation.Asked_For_Gps_To_User) {
				show_change_status_gps();
				return;
			}
			Toast.makeText(L91Activity, R.string.gps_enabled_is_better, Toast.LENGTH_LONG).show();
		}

		// Clearing both flags lets the location callback start a new request, even if content is
		// on screen or an earlier request never answered.
		Http_Places_Initiated = false; // se pone a false para que pueda hacer la siguiente solicitud.
		Some_Content_Showed = false; // se pone para indicar que se ha de realizar otra peticion HTTP de lugares alrededor

		pd = ProgressDialog.show(L91Activity, "", L91Activity.getString(R.string.gps_getting_coords), true, true, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.cancel();
				} else {
					Log.e("L91loginscreen.OnClickListener", "dialog.cancel() - dialog es null !");
				}
			}
		});


		try {
			//Leer la localizacion del dispositivo; al obtenerla se llama a IL91GpsLocationFound que lanza la carga de lugares:
			gps_location.getLocation (this);
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("L91around_places.show_around_places_screen", "exception en show_around_places_screen() !!");
			//Mostrar mensaje de error en conexion
			L91Activity.runOnUiThread(new Thread(new Runnable() {
				public void run() {
					AlertDialog.Builder db;
					try {
						//Mostrar un nuevo dialogo de error:
						db = new AlertDialog.Builder(L91Activity);
						db.setMessage(R.string.http_error_connect)
						.setCancelable(false)
						.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}});
						AlertDialog Dialogo = db.create();  
						Dialogo.show();
					} catch (Exception e2) {
						Log.e("L91around_places.show_around_places_screen", "AlertDialog.Builder db es null (e2) !!");
						e2.printStackTrace();
					}
				}}));
		}

	}



	public void setActual_Activity (Activity L91Activity) {
		// The activity field is static, so all instances use the one set last.
		this.L91Activity = L91Activity;
	}
	/*
	 * Muestra la lista de lugares, o el layout de 'no hay lugares' si la lista esta vacia.
	 * Activa el boton de mapa si la lista tiene elementos y lo desactiva si no.
	 */
	private void show_data_on_screen () {
		LinearLayout layout_nodata = (LinearLayout)L91Activity.findViewById(R.id.places_around_no_data_layout); 
		// Lista_Lugares must be non-null here. Both callers reach this only after a list has been
		// parsed or already exists.
		if (Datos.Lista_Lugares.size() > 0) {
			layout_nodata.setVisibility(View.GONE);
		} else {
			layout_nodata.setVisibility(View.VISIBLE);
		}

		View layout_lugares = L91Activity.findViewById(R.id.rl_ly_places_around);
		ListView layout_lista = (ListView)L91Activity.findViewById(R.id.places_around_listview);
		//Mostrar la lista de lugares:
		p_controler.add_places_to_panel (L91Activity, Datos.Lista_Lugares,layout_lugares,layout_lista);
		Some_Content_Showed = true;

		// The map button is enabled only for a non-empty list, which is also the only case in
		// which its listener opens the map.
		if (Datos.Lista_Lugares.size() > 0) {
			//Activar la imagen del boton de mapa.
			Btn_Map.setEnabled(true);  
			Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, L91Activity.getResources().getDrawable(Imagen_Map_On), null, null);
		} else {
			//Desactivar la imagen del boton de mapa.
			Btn_Map.setEnabled(false);
			Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, L91Activity.getResources().getDrawable(Imagen_Map_Off), null, null);

		}


	}
	public void IL91GpsLocationFound(Location location) {
		if (AppConfig.Actual_Page == "PLACES_AROUND") {
			try {
				//Iniciar la carga de lugares alrededor:
				if (!Some_Content_Showed) {
					load_around_places_from_server(location.getLatitude(), location.getLongitude());
				} else {
					Log.e("L91around_places.IL91GpsLocationFound", "FALTA DEFINIR QUE PASA CUANDO L91around_places.Some_Content_Showed ES TRUE !!");
				}
			} catch (Exception e) {
				Log.e("L91around_places.IL91GpsLocationFound", "Error en IL91GpsLocationFound !!");
				e.printStackTrace();
			}
		}
	}
	public Activity IL91get_Activity() {
		Activity Act = this.L91Activity;
		return Act;
	}
	public void IMbl_news_has_been_loaded() {
		//Volver a mostrar la info del header:
		hc.set_header(this, L91Activity,Top_Ads);
	}
	public void IFilter_Has_Changed (boolean Action_By_User) {
		hc.filter_categ_has_changed();
		//Actualizar la informacion con filtro activo:
		AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();
		// Both branches mark a change made by the user as user-forced, so it loads even after a
		// failed load.
		if (AppConfig.latitude == 9999) //No se conoce la ubicacion:
			read_location_then_load_places(Action_By_User);
		else {
			if (Action_By_User) Load_Places_Forced_By_User = true;
			load_around_places_from_server(AppConfig.latitude, AppConfig.longitude);
		}

	}
	public void IMenu_Panel_Button_Pressed(L91MenuPanel.MENU_OPTION Opcion_Seleccionada) {
		if (launch_acts == null) launch_acts = new L91Launch_Activities();
		switch(Opcion_Seleccionada) {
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
			break;
		default:
			break;
		}
	}
	public void IFinish_app() {
		AppConfig_Obj.getInstance().Has_To_Exit_App = true;
		L91Activity.finish();
	}
	private SeekBar.OnSeekBarChangeListener SeekBar_Listener_Distance = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar,
				int progress, boolean fromUser) {

			if (fromUser) {
				/*
				 * Doble escala:
				 * 1) de 0 a 50: de 200 m a 5100 m (lineal)
				 * 2) de 50 a 100: de 5000 m a 32500 m (lineal)
				 */
				double Offset;
				if (progress <= 50) {	
					Offset = progress/100.0;
					// Lower half of the scale: progress 0 gives 200 m and progress 50 gives 9800 *
					// 0.5 + 200 = 5100 m.
					ditance_meters = (int) Math.abs(9800.0 * Offset + ditance_min);
				}
				else {
					Offset = (progress-50)/100.0;
					// Upper half: progress 51 gives 55000 * 0.01 + 5000 = 5550 m and progress 100
					// gives 55000 * 0.5 + 5000 = 32500 m, so the radius keeps growing across the
					// joint.
					ditance_meters = (int) Math.abs(55000.0 * Offset + 5000.0);
				}

				String texto_dist = "m"; 
				int distancia = ditance_meters;
				// Values up to 5000 stay in metres. Above that, integer division already
				// truncates, so 21500 m shows as "21 km" and 5100 m as "5 km".
				if (distancia > 5000) {
					distancia = (int)Math.floor(distancia/1000);
					texto_dist = "km";
				}
				tb_seekBar.setText(distancia + " " + texto_dist);
				tv_info_seekerbar.setText(distancia + " " + texto_dist);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// The floating radius label is visible only while the bar is being dragged.
			ly_tv_info_seekerbar.setVisibility(View.VISIBLE);
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			ly_tv_info_seekerbar.setVisibility(View.GONE);
			// Releasing the bar clears the shown flag and starts a user-forced reload with the new
			// radius.
			Some_Content_Showed = false; //se indica que se ha de actualizar la info de lugares alrededor
			read_location_then_load_places(true);
		}
	};
}
