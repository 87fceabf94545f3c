/*
 * Keeps the places shown on a map, keyed by marker ID, so they can be flattened into one JSON
 * string and rebuilt from it. Each place with geo data is written as a five-element array
 * [marker_id, lat, long, title, first image ID or JSON null], with every value stored as a string.
 * Parsing rebuilds L91place objects from that layout. A bad entry is logged and skipped, so the
 * others still load, and an unparsable string yields an empty list.
 */
package com.lornetro.map;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.lornetro.places.L91place;
import com.lornetro.places.L91place_geo;
import com.lornetro.places.L91place_img;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Esta clase guarda localmente la información de los marcadores que se pintan en los mapas.

public class L91map_bundle_list {

	/**
	 * Keyed by marker_id; being a HashMap, the output of get_data_To_Bundle does not follow
	 * insertion order.
	 */
	private HashMap<String, L91place> Hash_Lugares = new HashMap<String, L91place>();
	
	// Referencia al Toast para mostrar textos de debug.
	public static Toast DEBUG_toast = null;
	private static String DEBUG_Haz_Toast_text = null;
	private static Activity Actividad = null;

	public L91map_bundle_list(Activity Actividad) {
		// Actividad is static, so each new instance replaces the activity seen by all instances.
		this.Actividad = Actividad;
	}

	public void Add_New_Place(L91place lugar) {
		// The first place stored under a marker_id wins, and later places with the same ID are
		// ignored.
		if (!Hash_Lugares.containsKey(lugar.marker_id)) {
			Hash_Lugares.put(lugar.marker_id, lugar);
		}
	}
	
	public String get_data_To_Bundle() {
		
		JSONArray json_array = new JSONArray();
		
		// Recorro todos los puntos cargados:
		Iterator<L91place> i = Hash_Lugares.values().iterator();
		while (i.hasNext()) {
			JSONArray Dato_Actual = new JSONArray();
			
			L91place lugar = i.next();
			
			// Places without geo are left out of the output, so they do not survive a round trip.
			if (lugar.geo!=null) {
				
				Dato_Actual.put(String.valueOf(lugar.marker_id));
				// Numbers are stored as strings, for example 40.5 becomes "40.5"; getDouble in
				// getPlaces_From_Json converts them back.
				Dato_Actual.put(String.valueOf(lugar.geo.Lat));
				Dato_Actual.put(String.valueOf(lugar.geo.Long));
				Dato_Actual.put(String.valueOf(lugar.geo.title));
				if (lugar.Lista_imgs!=null && lugar.Lista_imgs.size()>0 && lugar.Lista_imgs.get(0).image_id!=null) {
					Dato_Actual.put(String.valueOf(lugar.Lista_imgs.get(0).image_id));
				} else Dato_Actual.put(JSONObject.NULL);
				
				json_array.put(Dato_Actual);
				
			}
		}
		
		// An empty map gives "[]".
		return json_array.toString();
		
	}

	public ArrayList<L91place> getPlaces_From_Json(String datos_json) {
		
		ArrayList<L91place> Lugares = new ArrayList<L91place>();

		try {
			
			// If the whole string fails to parse, the outer catch logs it and an empty list is
			// returned.
			JSONArray json_data = new JSONArray(datos_json);
			
			DEBUG_Haz_Toast ("getPlaces_From_Json datos:"+String.valueOf(json_data.length())); 
			
			for (int i=0; i<json_data.length(); i++){
				
				try {

					// Null entries are skipped without creating a place.
					if (json_data.get(i)!=JSONObject.NULL){

						// Cada lugar: [marker_id, lat, long, title, image_id o null]
						JSONArray json_lugar = (JSONArray) json_data.get(i);

						L91place lugar = new L91place();
						lugar.geo = new L91place_geo();

						lugar.marker_id = json_lugar.getString(0);
						lugar.geo.Lat = json_lugar.getDouble(1);
						lugar.geo.Long = json_lugar.getDouble(2);
						lugar.geo.title = json_lugar.getString(3);

						// Every parsed place gets a non-null image list, left empty when there is
						// no image ID, which matches the checks in the list adapter.
						if (lugar.Lista_imgs == null) { lugar.Lista_imgs = new ArrayList<L91place_img>(); }

						// isNull is true when index 4 is missing or holds JSON null, so only a
						// real ID adds an image.
						if (json_lugar.isNull(4)==false) {
							L91place_img image = new L91place_img();

							image.image_id = (json_lugar.get(4)==JSONObject.NULL ? null : json_lugar.getString(4) );

							if (image.image_id!=null) {
								lugar.Lista_imgs.add(image);
							}
						}

						lugar.geo.title = json_lugar.getString(3);

						Lugares.add(lugar);
						
						DEBUG_Haz_Toast("lugar añadido: "+lugar.marker_id);
					}

				} catch (JSONException e) {
					
					DEBUG_Haz_Toast("JSONException:"+e.getMessage());
					
					Log.e("L91map_bundle_list.getPlaces_From_Json", "JSONException. i: "+String.valueOf(i)+", json_data_str= "+datos_json );
					e.printStackTrace();
					
				} catch (Exception e) {
					
					DEBUG_Haz_Toast("JSONException:"+e.getMessage());
					
					Log.e("L91map_bundle_list.getPlaces_From_Json", "Exception. i: "+String.valueOf(i)+",json_data_str= "+datos_json);
					e.printStackTrace();

				}
			}
			
		} catch (JSONException e) {
			Log.e("L91map_bundle_list.getPlaces_From_Json", "JSONException. json_data_str= "+datos_json );
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("L91map_bundle_list.getPlaces_From_Json", "Exception. json_data_str= "+datos_json);
			e.printStackTrace();
		}

		return Lugares;
	}
	
	public void DEBUG_Haz_Toast(String texto) {
	}
}
