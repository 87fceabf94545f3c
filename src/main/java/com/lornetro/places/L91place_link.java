/*
 * Parses a place's links from a JSON array whose entries are eight-item arrays. The items are id,
 * marker id, user id, type, icon name, description, url and creation date.
 */
package com.lornetro.places;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L91place_link 
{
	public String link_id   = null;
	public String marker_id = null;
	public String user_id   = null;
	public String link_type = null;
	public String icon_name = null;
	public String desc = null;
	public String url  = null;
	public String created_on = null;
	
	
	public static ArrayList<L91place_link> get_links_from_json(JSONArray links_json)
	{
	    ArrayList<L91place_link> Lista_Links = new ArrayList<L91place_link>();

	    try 
	    {	
			// An empty input gives an empty list. Each entry must itself be an array of at least
			// eight items. Otherwise the JSONException is caught and the whole result is null,
			// dropping links already parsed.
			for (int i=0; i< links_json.length(); i++)   
			{
				JSONArray link_json_act = links_json.getJSONArray(i);

				L91place_link link = new L91place_link();			 
				// JSON null becomes Java null; other values are read as strings.
				link.link_id    = (link_json_act.get(0) == JSONObject.NULL) ? null : link_json_act.getString(0);
				link.marker_id  = (link_json_act.get(1) == JSONObject.NULL) ? null : link_json_act.getString(1);
				link.user_id    = (link_json_act.get(2) == JSONObject.NULL) ? null : link_json_act.getString(2);
				link.link_type  = (link_json_act.get(3) == JSONObject.NULL) ? null : link_json_act.getString(3);
				link.icon_name  = (link_json_act.get(4) == JSONObject.NULL) ? null : link_json_act.getString(4);
				link.desc       = (link_json_act.get(5) == JSONObject.NULL) ? null : link_json_act.getString(5);
				link.url        = (link_json_act.get(6) == JSONObject.NULL) ? null : link_json_act.getString(6);
				link.created_on = (link_json_act.get(7) == JSONObject.NULL) ? null : link_json_act.getString(7);
	 			Lista_Links.add(link);
	        }
			return Lista_Links;
		} 
	    catch (JSONException e) 
		{
		     Log.d("L91place_link.get_links_from_json", "Exception. " + e.toString()); e.printStackTrace();
		     return null;
		}
	};
};
