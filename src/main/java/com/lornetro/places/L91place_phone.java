/*
 * Holds one phone entry of a place and builds a list of entries from a JSON array. Each element of
 * that array is itself an array whose eight positions, 0 to 7, map in a fixed order to phone_id,
 * marker_id, user_id, phone_type, icon_name, type_name, phone and created_on.
 */
package com.lornetro.places;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L91place_phone
{
	public	String phone_id;
	public	String marker_id;
	public	String user_id;
	public	String phone_type;
	public	String icon_name ;
	public	String type_name;
	public	String phone;
	public	String created_on;

    /**
     * Text values that phone_type may hold.
     */
    public static final String PHONE_TYPE_NORMAL	= "NORMAL";
    public static final String PHONE_TYPE_FAX 		= "FAX";
    public static final String PHONE_TYPE_MOBIL 	= "MOBIL";
    public static final String PHONE_TYPE_WORK 		= "WORK";

    public L91place_phone()
	{
		phone_id 	= null;
		marker_id 	= null;
		user_id 	= null;
		phone_type 	= null;
		icon_name 	= null;
		type_name 	= null;
		phone 		= null;
		created_on 	= null;
	}
    
	//Cargamos la lista de telefonos de un lugar a partir de un JSonArray
    public static ArrayList<L91place_phone> get_phones_from_json(JSONArray phones_json)
    
    {
    	ArrayList<L91place_phone> Lista_Phones = new ArrayList<L91place_phone>();
    	
        try
        {
        	// An empty input array gives an empty list, not null.
        	for(int i=0; i<phones_json.length(); i++)
        	{
        		// Each element must be an array with at least eight entries; otherwise a
        		// JSONException ends the whole parse.
        		JSONArray phone_json_act = phones_json.getJSONArray(i);
	        	L91place_phone phone = new L91place_phone();
	        	
	        	// Compared with JSONObject.NULL first, so a JSON null is stored as a Java null
	        	// instead of being turned into text by getString.
	        	phone.phone_id 		= (phone_json_act.get(0) == JSONObject.NULL) ? null : phone_json_act.getString(0);
	        	phone.marker_id 	= (phone_json_act.get(1) == JSONObject.NULL) ? null : phone_json_act.getString(1);
	        	phone.user_id 		= (phone_json_act.get(2) == JSONObject.NULL) ? null : phone_json_act.getString(2);
	        	phone.phone_type 	= (phone_json_act.get(3) == JSONObject.NULL) ? null : phone_json_act.getString(3);
	        	phone.icon_name 	= (phone_json_act.get(4) == JSONObject.NULL) ? null : phone_json_act.getString(4);
	        	phone.type_name 	= (phone_json_act.get(5) == JSONObject.NULL) ? null : phone_json_act.getString(5);
	        	phone.phone 		= (phone_json_act.get(6) == JSONObject.NULL) ? null : phone_json_act.getString(6);
	        	phone.created_on 	= (phone_json_act.get(7) == JSONObject.NULL) ? null : phone_json_act.getString(7);
	
	        	Lista_Phones.add(phone);
        	}
        	
        	return Lista_Phones;
        }
        catch(JSONException e)
        {
			Log.d("L91place_phone.get_phones_from_json","Exception. "+ e.toString());	
			e.printStackTrace();	
        }
        // Reached only after a JSONException. Any phones already parsed are discarded and null is
        // returned, so callers must check for null.
        return null;
    }
}
