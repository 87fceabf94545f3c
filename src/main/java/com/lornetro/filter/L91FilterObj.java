/*
 * Holds the filter categories keyed by string and converts them to and from JSON. Readers iterate
 * the HashMap directly, so the order of lists and JSON output follows the map's iteration order
 * rather than insertion order. is_some_filter_checked reads only the category flags, while
 * set_all_unchecked also clears every criterion.
 */
package com.lornetro.filter;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L91FilterObj {

	private HashMap<String, L91FilterCateg> Lista_Categorias = new HashMap<String, L91FilterCateg>();
	
	public void add_categ(String ID_Categ, L91FilterCateg Categ) {
		// A repeated ID replaces the category stored earlier under it.
		this.Lista_Categorias.put(ID_Categ, Categ);
	}
	
	public int getCategs_Size() {
		return Lista_Categorias.size();
	}
	
	public JSONObject getFilterForJson(boolean Only_Checked){
		JSONObject Lista_Categs_Json = new JSONObject();
		
		try {		
			for (Map.Entry<String, L91FilterCateg> entry : Lista_Categorias.entrySet()) {
				L91FilterCateg Categ = entry.getValue();
				
				// Parsed as !Only_Checked || (Only_Checked && checked): with false every category
				// is written, with true only checked ones. The JSON key is Categ.ID_categ, not the
				// map key.
				if ((!Only_Checked)||(Only_Checked)&&(Categ.checked)) {
					JSONArray Categ_JSON = Categ.getCategForJson(Only_Checked);
					Lista_Categs_Json.put( Categ.ID_categ, Categ_JSON );
				}
			}
		} catch (JSONException e) {
			// On a JSONException, the partly filled object built up to that point is still
			// returned.
			Log.e("L91FilterObj.getFilterForJson", "Se ha producido un error");
		}		
			
		return Lista_Categs_Json;	
	}
	
	/**
	 * No sorting is done: the result is a fresh list of the map's values in HashMap iteration
	 * order.
	 */
	public ArrayList<L91FilterCateg> get_ordered_categ_list(){
		ArrayList<L91FilterCateg>  Lista = new ArrayList<L91FilterCateg>(); 

		for (Map.Entry<String, L91FilterCateg> entry : Lista_Categorias.entrySet()) {
			Lista.add(entry.getValue());
		}

		return Lista;
	}	

	public boolean is_some_filter_checked(){
		
		boolean Activo = false;
		
		for (Map.Entry<String, L91FilterCateg> entry : Lista_Categorias.entrySet()) {
			L91FilterCateg Categ = entry.getValue();
			// Stops at the first checked category; an empty map gives false.
			if ((Categ.checked)||(Activo)) {
				Activo = true;
				break;
			}
		}
		
		return Activo;
	}
	
	public void set_all_unchecked(){
		for (Map.Entry<String, L91FilterCateg> entry : Lista_Categorias.entrySet()) {
			L91FilterCateg Categ = entry.getValue();
			Categ.checked = false;
			
			for (Map.Entry<String, L91FilterCriteria> entry_crit : Categ.Lista_Criterios.entrySet()) {
				L91FilterCriteria Crit = entry_crit.getValue();
				Crit.checked = false;
			}
		}
	}
	
	/**
	 * Returns true when a category reports an error, and stops at that category, or when the JSON
	 * cannot be read. Categories missing or null in the JSON are unchecked, and JSON keys with no
	 * matching category are ignored.
	 */
	public boolean set_Filter_From_Json(JSONObject Filter_Json){
		
		boolean Hay_Error = false;
		
		try{
			for (Map.Entry<String, L91FilterCateg> entry : Lista_Categorias.entrySet()) {
				L91FilterCateg Categ = entry.getValue();

				// isNull is true both for an absent key and for a JSON null; a value that is not
				// an array makes getJSONArray throw, which is treated as an error.
				if (!Filter_Json.isNull(Categ.ID_categ)){
					JSONArray Categ_Json = Filter_Json.getJSONArray(Categ.ID_categ);
					
					boolean Hay_Error_Categ = Categ.set_Filter_From_Json(Categ.ID_categ, Categ_Json);
					
					if (Hay_Error_Categ){
						Hay_Error = true;
						// Categories after the failing one are left unchanged.
						break;
					}
					
				}else{
					Categ.checked = false;
				}				

			}
		} catch (JSONException e) {
			Log.e("L91FilterObj.set_Filter_From_Json", "Se ha producido un error");
			e.printStackTrace();
			Hay_Error = true;
		}

		if (Hay_Error){
			Log.e("L91FilterObj.set_Filter_From_Json", "Se ha producido un error al leer el filtro JSON");			
		}
		
	    return Hay_Error;
	}	
	
}
