/*
 * Parses an address from a JSON array read by fixed position, from index 0 for the full address to
 * index 8 for the country name.
 */
package com.lornetro.places;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L91place_adr 
{
	public String full_address = null;
	public String via = null;
	public String postcode = null;
	public String dependant_town = null;
	public String town = null;
	public String subarea = null;
	public String area = null;
	public String country_code = null;
	public String country_name = null;
	
	public static L91place_adr get_adr_from_json(JSONArray adr_json)
	{
		// The object is created before the try, so every field starts null; on failure this
		// partial object is dropped.
		L91place_adr Direccion = new L91place_adr();
		try 
		{
			// Each entry that is JSON null becomes Java null. An array with fewer than nine
			// entries makes get throw JSONException, which is caught below. The caller then gets
			// null rather than an address with missing trailing fields.
			Direccion.full_address   = (adr_json.get(0) == JSONObject.NULL)  ? null : adr_json.getString(0);
			Direccion.via            = (adr_json.get(1) == JSONObject.NULL)  ? null : adr_json.getString(1);
			Direccion.postcode       = (adr_json.get(2) == JSONObject.NULL)  ? null : adr_json.getString(2);
			Direccion.dependant_town = (adr_json.get(3) == JSONObject.NULL)  ? null : adr_json.getString(3);
			Direccion.town           = (adr_json.get(4) == JSONObject.NULL)  ? null : adr_json.getString(4);
			Direccion.subarea        = (adr_json.get(5) == JSONObject.NULL)  ? null : adr_json.getString(5);
			Direccion.area           = (adr_json.get(6) == JSONObject.NULL)  ? null : adr_json.getString(6);
			Direccion.country_code   = (adr_json.get(7) == JSONObject.NULL)  ? null : adr_json.getString(7);
			Direccion.country_name   = (adr_json.get(8) == JSONObject.NULL)  ? null : adr_json.getString(8);
			
			return Direccion;
		} 
		catch (JSONException e) 
		{
		     Log.d("L91place_adr.get_adr_from_json", "Exception. " + e.toString()); e.printStackTrace();
		     return null;
		}
	};
	
	
};
