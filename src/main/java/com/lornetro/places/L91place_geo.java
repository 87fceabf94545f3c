/*
 * Parses coordinates and a title from a three-entry JSON array ordered latitude, longitude, title.
 */
package com.lornetro.places;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L91place_geo 
{
	public double Lat   = 9999;
	public double Long  = 9999;
	public String title = null;
	
	public static L91place_geo get_geo_from_json(JSONArray geo_json)
	{
		L91place_geo GeoData = new L91place_geo();
		try 
		{
			
			// JSON null coordinates become 9999, matching the field defaults. A missing entry or a
			// non-numeric value returns null.
			GeoData.Lat   = (geo_json.get(0) == JSONObject.NULL)  ? 9999 : geo_json.getDouble(0);
			GeoData.Long  = (geo_json.get(1) == JSONObject.NULL)  ? 9999 : geo_json.getDouble(1);
			GeoData.title = (geo_json.get(2) == JSONObject.NULL)  ? null : geo_json.getString(2);
			return GeoData;
		} 
		catch (JSONException e) 
		{
		     Log.d("L91place_geo.get_geo_from_json", "Exception. " + e.toString()); e.printStackTrace();
		     return null;
		}
	};
};
