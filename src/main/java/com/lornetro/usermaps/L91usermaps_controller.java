package com.lornetro.usermaps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lornetro.activities.L91MapActivity;
import com.lornetro.activities.R;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.map.L91map_bundle_list;
import com.lornetro.places.L91place;
import com.lornetro.places.L91place_adr;
import com.lornetro.places.L91place_geo;
import com.lornetro.places.L91place_img;
import com.lornetro.utils.L91UriComponent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a map id to the server, shows a wait dialog while waiting, and on success opens
 * L91MapActivity with the map's places.
 */
public class L91usermaps_controller {

	Activity L91Activity = null;
	boolean Http_Initiated = false;
	private ProgressDialog pd;
	/**
	 * This flag is static, so it is shared by all instances. The shown code only ever sets it to
	 * true.
	 */
	private static boolean NotLogged = false;

	public L91usermaps_controller(Activity mL91Activity) {
		super();
		this.L91Activity = mL91Activity;
	}

	/**
	 * muestra el mapa de un usuario en La pantalla.
	 * 
	 * @param map_id el id_del mapa de usuario a mostrar
	 */
	public void show_map(String map_id) {
		/** 1-1 Cargar el mapa desde el servidor */
		load_map_from_server(map_id);
	}

	/**
	 * Carga un mapa de usuario, remoto de la aplicación
	 * 
	 * @param map_id el id_del mapa de usuario
	 */
	public void load_map_from_server(String map_id) {
		// This blocks a second request while one is in flight. It is reset only when the handler
		// gets code 1 or 2.
		if (!Http_Initiated) {
			Http_Initiated = true;

			/** 1 En el hilo principal mostrar dialogo de espera */
			L91Activity.runOnUiThread(new Thread(new Runnable() {
				public void run() {
					try {
						// Any earlier dialog is dismissed first, so only one wait dialog is shown
						// at a time.
						if (pd != null) {
							try {
								pd.dismiss();
								pd = null;
							} catch (Exception e) {
								pd = null;
							}
						}
						/**
						 * Iniciar Dialogo de espera
						 */
						String Mensaje = L91Activity
								.getString(R.string.http_waiting_resp);
						// The dialog can be cancelled, but cancelling does not stop the request or
						// reset Http_Initiated. Further show_map calls are ignored until the
						// response arrives.
						pd = ProgressDialog
								.show(L91Activity, "", Mensaje, true,
										true,
										new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dialog) {
												if (dialog != null)
													dialog.cancel();
												else {
													Log.e("L91usermaps_controller.load_map_from_server", "dialog.cancel() - dialog es null !");
												}
											}
										});
					} catch (Exception e2) {
						Log.e("L91usermaps_controller.load_map_from_server",
								"AlertDialog.Builder db es null (e2) !!");
						e2.printStackTrace();
					}
				}
			}));

			/** 2 Preparar datos en POST */
			JSONObject json_data = new JSONObject();
			try {
				json_data.put("map", map_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json_str = json_data.toString();

			/** Preparar JSON para envio */
			ArrayList<NameValuePair> datos_post = new ArrayList<NameValuePair>();
			datos_post.add(new BasicNameValuePair("json_data", json_str));
			// This Handler binds to the calling thread's Looper, so load_map_from_server must be
			// called from a thread that has one.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					// Get status information from the message
					boolean hay_error = false;
					// Per the logs, 0 is start, 1 is error and 2 is success. Any other code is
					// ignored and does not reset Http_Initiated.
					switch (message.what) {
					case 0:
						Log.d("L91usermaps_controller.load_map_from_server",
								"DID_START");
						break;
					case 1:
						Log.e("L91usermaps_controller.load_map_from_server",
								"DID_ERROR");
						Http_Initiated = false;
						hay_error = true;
						break;
					case 2:
						Http_Initiated = false;
						Log.d("L91usermaps_controller.load_map_from_server",
								"DID_SUCCEED");
						// message.obj must be a String here, or the cast throws.
						String json_data = (String) message.obj;
						show_points_on_map(json_data);
						break;
					}
					if (hay_error) {
						/**
						 * 4 Motrar dialogo. Hay error en la llamada. Informar
						 */
						Log.e("L91usermaps_controller.load_map_from_server",
								"Iniciando runOnUiThread para mostrar dialogo de error");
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
									AlertDialog.Builder db = new AlertDialog.Builder(
											L91Activity);
									db.setMessage(R.string.http_error_connect)
											.setCancelable(false)
											.setPositiveButton(
													R.string.btn_close,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
														}
													});
									AlertDialog Dialogo = db.create();
									Dialogo.show();
								} catch (Exception e) {
									Log.e("L91usermaps_controller.load_map_from_server",
											"excepcion al mostrar eld dialogo !!");
									e.printStackTrace();
								}
							}
						}));

					}
				}
			};

			new L91HttpConnection(handler).post(AppConfig_Obj.URL_Map_Places,
					datos_post);
		}
	}

	/**
	 * muestra en el mapa los puntos del mapa de usuario descargado.
	 * 
	 * @param json_data_str la respuesta JSON (codificada) recibida del servidor.
	 */
	public void show_points_on_map(String json_data_str) {

		/** 1 Motrar dialogo. Se ha recibido respuesta. Informar que cerrando */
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

		/** 2 Parsear datos recibidos */
		Boolean Hay_Error = false;
		/** 1-1 Comprobar la respuesta recibida. */
		if (json_data_str == null || json_data_str.equals(""))
			Hay_Error = true;

		/** 2-2 Si no ha habido error entonces procesar los datos. */
		if (!Hay_Error)
			try {

				// The response arrives URI-component encoded and must be decoded before it is
				// parsed as JSON.
				final String datos_dec = L91UriComponent
						.decodeURIComponent(json_data_str);

				/** 2-2-1 Parsear JSON */
				JSONArray json_data = new JSONArray(datos_dec);

				/** 2-2-2 Si la respuesta es OK, leer el mapa */
				if (json_data.get(0) != JSONObject.NULL
						&& json_data.get(0).toString().equals("OK")) {
					/** 2-2-2-1 Obtener nombre del mapa */
					String Nombre_Mapa = json_data.getString(1);

					/** 3 Leer datos para JSON recibido */
					ArrayList<L91place> Lista_Lugares = parse_JSON_usermap_places((JSONArray) json_data.get(2));

					/**
					 * 2-2-2-2 mostrar los lugares en el mapa
					 */
					if (Lista_Lugares != null) {
						// An empty list is only logged. No error dialog is shown, and the wait
						// dialog has already been dismissed.
						if (Lista_Lugares.size() > 0) {
							L91map_bundle_list bundle_obj = new L91map_bundle_list(
									L91Activity);
							for (int i = 0; i < Lista_Lugares.size(); i++) {
								L91place lugar = Lista_Lugares.get(i);
								bundle_obj.Add_New_Place(lugar);
							}

							String datos_json = bundle_obj
									.get_data_To_Bundle();

							Intent intent = new Intent();
							Bundle bun = new Bundle();
							bun.putString("Places_Json", datos_json);
							bun.putString("Page_Title", Nombre_Mapa);
							intent.setClass(L91Activity.getApplicationContext(),
									L91MapActivity.class);
							intent.putExtras(bun);
							L91Activity.startActivity(intent);
						} else
							Log.e("L91usermaps_controller.show_points_on_map",
									"La lista de ofertas alrededor esta vacia !!");
					} else
						Log.e("L91usermaps_controller.show_points_on_map",
								"La lista de ofertas alrededor es null !!");
				} else {
					/** 2-2-3 Si respuesta NO es ok. */
					if (json_data.get(1) != JSONObject.NULL	&& json_data.get(1).toString().equals("NOT_LOGGED")) {
						NotLogged = true;
					}
					Hay_Error = true;
				}
			} catch (JSONException e) {
				Log.d("L91usermaps_controller.show_points_on_map",
						"JSONException. json_data_str= " + json_data_str);
				e.printStackTrace();
				Hay_Error = true;
			} catch (Exception e1) {
				Log.d("L91usermaps_controller.show_points_on_map",
						"Exception. json_data_str= " + json_data_str);
				e1.printStackTrace();
				Hay_Error = true;
			}

		if (Hay_Error) {
			Log.i("L91usermaps_controller.show_points_on_map",
					"Se ha producido un error en la recepcion del JSON");
			/** 4-1 Motrar dialogo. Hay ERROR en la decodificación d o datos */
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
						// Every failure shows the same message, including NOT_LOGGED.
						int mensaje_id = R.string.http_error_connect;

						AlertDialog.Builder db = new AlertDialog.Builder(
								L91Activity);
						db.setMessage(mensaje_id)
								.setCancelable(false)
								.setPositiveButton(R.string.btn_close,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												if (NotLogged)
													Log.i("L91usermaps_controller.show_points_on_map",
																	"NO LOGADO. ERROR. ESTA FUNCION SE HA DE PODER REALIZAR NO LOGADO. COMPOBAR SERVIDOR.");
											}
										});
						AlertDialog Dialogo = db.create();
						Dialogo.show();
					} catch (Exception e) {
						Log.e("L91usermaps_controller.show_points_on_map",
								"Error al mostrar el dialogo de error en conexion");
					}
				}
			}));
			return;
		}

	}

	/**
	 * Realiza el parse de JSON para mostrar datos necesarios para pintar los
	 * puntos en el mapa de ofertas.
	 * 
	 * @param Lista_Json
	 *            el objeto JSONArray instanciado en base al json recibido.
	 * @return lista de ofertas a mostrar en mapa.
	 */
	public static ArrayList<L91place> parse_JSON_usermap_places(JSONArray Lista_Json) throws JSONException {
		ArrayList<L91place> Lista = new ArrayList<L91place>();
		// Ir recorriendo subjson para leer cada lugar.
		for (int i = 0; i < Lista_Json.length(); i++) {
			// Each entry must be a JSONArray. Otherwise the cast throws out of this method and
			// show_points_on_map's general catch handles it.
			JSONArray Arr_Lugar = (JSONArray) Lista_Json.get(i);

			/** Get del Item */
			L91place Lugar = L91place.get_place_item_from_json(Arr_Lugar);
			// Places are built by L91place.get_place_item_from_json, not the method below. Null
			// results are skipped, so the list can be shorter than the input.
			if (Lugar != null) {
				/** Añadir el lugar a la lista */
				Lista.add(Lugar);
			} else {
				Log.d("L91places_controller.parse_JSON_list_places",
						"Ha fallado la recepción de un lugar");
			}
		}
		/**
		 * Cuando se termina el bucle se habrán añadido todos los lugares a la
		 * lista.
		 */
		return Lista;
	}

	/**
	 * Obtiene un lugar a partir del json de un item de mapa de usuario.
	 * 
	 * @param Arr_Json el array json de la lista de valores para un item.
	 * @return el lugar leído, o null si hay algún error.
	 */
	public static L91place get_place_item_from_json(JSONArray Arr_Json) {
		// Index 0 is the id, 1 longitude, 2 latitude, 3 title and 4 image id. A JSON null gives a
		// null field. A missing index throws, and the method returns null.
		try {
			L91place Obj_Lugar = new L91place();

			/* Datos Obligatorios. Estarán siempre. */
			Obj_Lugar.marker_id = Arr_Json.getString(0);
			/*
			 * Datos que hacen referencia al usuario que hizo la recomendacion.
			 */
			Obj_Lugar.descripcion = null;
			Obj_Lugar.mdu_uname = null;

			/* DATOS GEO OBLIGATORIS. Parsear objeto geo */
			Obj_Lugar.geo = new L91place_geo();
			// Longitude comes before latitude in the array.
			Obj_Lugar.geo.Long = (Arr_Json.get(1) == JSONObject.NULL) ? 9999 : Arr_Json.getDouble(1);
			Obj_Lugar.geo.Lat = (Arr_Json.get(2) == JSONObject.NULL) ? 9999 : Arr_Json.getDouble(2);
			/*
			 * Titulo del punto. Se considerará el nombre del lugar como titulo
			 * del marcador
			 */
			Obj_Lugar.geo.title = (Arr_Json.get(3) == JSONObject.NULL) ? null : Arr_Json.getString(3);

			Obj_Lugar.adr = new L91place_adr();
			Obj_Lugar.adr.full_address = null;
			Obj_Lugar.adr.via = null;
			Obj_Lugar.adr.town = null;
			Obj_Lugar.adr.country_code = null;
			Obj_Lugar.adr.country_name = null;

			/* DATOS DE LA IMAGEN */
			Obj_Lugar.Lista_imgs = new ArrayList<L91place_img>();
			L91place_img Objeto = new L91place_img();
			Objeto.image_id = (Arr_Json.get(4) == JSONObject.NULL) ? null : (Arr_Json.getString(4));
			// The list always holds exactly one image, even when image_id is null.
			Obj_Lugar.Lista_imgs.add(Objeto);

			return Obj_Lugar;
		} catch (Exception e) {
			Log.e("L91place.get_place_item_from_json", "Exception. "
					+ e.toString());
			e.printStackTrace();
			return null;
		}
	}


}
