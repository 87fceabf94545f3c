/*
 * Parses a list of place images. Each entry is an array of id, title, creation date and an
 * optional array of binaries, and each binary gives height, width and size.
 */
package com.lornetro.places;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L91place_img 
{
	public String image_id = null;
	public String title = null;
	public String created_on = null;
	public String l91_type = null;

    /**
     * Initialised per instance so the parser can add to it directly. An image without binaries
     * keeps an empty list, not null.
     */
    public ArrayList<L91place_img_binary> Lista_binarys = new ArrayList<L91place_img_binary>();
	
	public static ArrayList<L91place_img> get_imgs_from_json(JSONArray imgs_json)
	{
	    ArrayList<L91place_img> Lista_Imgs = new ArrayList<L91place_img>();

	    try 
	    {	
			// An empty input array gives an empty list. Any malformed image or binary ends the
			// loop, and the whole method returns null, dropping images already parsed.
			for (int i=0; i< imgs_json.length(); i++)   
			{
				JSONArray img_json_act = imgs_json.getJSONArray(i);

				L91place_img imagen = new L91place_img();			 
				imagen.image_id   = (img_json_act.get(0) == JSONObject.NULL)  ? null : img_json_act.getString(0);
				imagen.title      = (img_json_act.get(1) == JSONObject.NULL)  ? null : img_json_act.getString(1);
				imagen.created_on = (img_json_act.get(2) == JSONObject.NULL)  ? null : img_json_act.getString(2);

				
				// Index 3 may be JSON null, meaning no binaries; otherwise it must be an array of
				// arrays.
				JSONArray json_binarys    = (img_json_act.get(3) == JSONObject.NULL)  ? null : img_json_act.getJSONArray(3);
				if (json_binarys != null)
				{
					for (int j=0; j< json_binarys.length(); j++) 
					{					
						JSONArray binaty_json_act = json_binarys.getJSONArray(j);
						
						L91place_img_binary binary = new L91place_img_binary();
						// A null height or width becomes 0, and a null size stays null.
						binary.height = (binaty_json_act.get(0) == JSONObject.NULL)  ? 0 : binaty_json_act.getInt(0);
						binary.width  = (binaty_json_act.get(1) == JSONObject.NULL)  ? 0 : binaty_json_act.getInt(1);
						binary.size   = (binaty_json_act.get(2) == JSONObject.NULL)  ? null : binaty_json_act.getString(2);

						imagen.Lista_binarys.add(binary);
					}
				}
	 			 			 			
	 			Lista_Imgs.add(imagen);
	        }
			return Lista_Imgs;
		} 
	    catch (JSONException e) 
		{
		     Log.d("L91place_img.get_imgs_from_json", "Exception. " + e.toString()); e.printStackTrace();
		     return null;
		}
	};

};
