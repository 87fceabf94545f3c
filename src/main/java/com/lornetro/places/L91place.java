/*
 * Holds one place with its address, coordinates, links, phones, images and two holders for offers
 * and comments. It can build a place from two JSON shapes. get_place_item_from_json reads a flat
 * array by column index and fills geo, address and one image itself. get_place_from_json reads a
 * keyed object and passes its sub-arrays to the parsers of L91place_adr, L91place_geo,
 * L91place_link, L91place_phone and L91place_img. Both return null instead of throwing when
 * parsing fails, so callers must check the result.
 */
package com.lornetro.places;

import android.util.Log;

import com.lornetro.comments.L91comment;
import com.lornetro.offers.L91offer;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L91place 
{
	public String      	marker_id         = null;
	public String		descripcion       = null;
	public String		mdu_uname         = null;
	
	public L91place_adr    			adr  = null;
	public L91place_geo    			geo  = null;
	public ArrayList<L91place_link>  		Lista_links  = null;
	public ArrayList<L91place_phone> 		Lista_phones = null;
    public ArrayList<L91place_img>   		Lista_imgs   = null;
    /**
     * Both holders are created for every place, so Datos_Ofertas and Datos_Comments are non-null
     * until reassigned. Their lists and dates start null, and neither parser here sets them.
     */
    public L91place_offers_data 			Datos_Ofertas = new L91place_offers_data();
    public L91place_comments_data 			Datos_Comments = new L91place_comments_data();
    
	
	public class L91place_offers_data 
	{
		public ArrayList<L91offer>   Lista_Ofertas  = null;
		public Date            	     Lista_Ofertas_Date  = null;
	};
	
	public class L91place_comments_data 
	{
		public ArrayList<L91comment>   Lista_Comentarios  = null;
		public Date            	       Lista_Comentarios_Date  = null;
	};
	
    // Builds a place from a flat row array (fixed column positions)
	public static L91place get_place_item_from_json(JSONArray Arr_Json)
	{
		try 
		{
		    L91place item = new L91place();

			// These three columns are read with getString, without the JSONObject.NULL check used
			// for the other columns.
			item.marker_id    = Arr_Json.getString(0) ; // ID
			item.descripcion  = Arr_Json.getString(14); // Descripcion
			item.mdu_uname    = Arr_Json.getString(15); // User name
			
			item.geo               = new L91place_geo();
			// The flat row has longitude at column 3 and latitude at column 4, the opposite of the
			// geo array order. A JSON null becomes 9999, the same value the geo fields start with.
			item.geo.Long          = (Arr_Json.get(3)  == JSONObject.NULL) ? 9999 : Arr_Json.getDouble(3); // LongCol
			item.geo.Lat           = (Arr_Json.get(4)  == JSONObject.NULL) ? 9999 : Arr_Json.getDouble(4); // LatCol
			item.geo.title         = (Arr_Json.get(13) == JSONObject.NULL) ? null : Arr_Json.getString(13); // TitleCol
		    
		    item.adr               = new L91place_adr();		   
			item.adr.full_address  = (Arr_Json.get(5)  == JSONObject.NULL) ? null : Arr_Json.getString(5); // FullAddressCol
			item.adr.via           = (Arr_Json.get(6)  == JSONObject.NULL) ? null : Arr_Json.getString(6); // ViaCol
			item.adr.town          = (Arr_Json.get(7)  == JSONObject.NULL) ? null : Arr_Json.getString(7); // TownCol
			item.adr.country_code  = (Arr_Json.get(8)  == JSONObject.NULL) ? null : Arr_Json.getString(8); // CountryCodeCol
			item.adr.country_name  = (Arr_Json.get(19) == JSONObject.NULL) ? null : Arr_Json.getString(19); // idCountryNameCol
			
			// Only one image is built, and it holds just the id from column 18; its title, date
			// and binaries keep their defaults.
			item.Lista_imgs  = new ArrayList<L91place_img>();
		    L91place_img imagen = new L91place_img();			 
		    imagen.image_id = (Arr_Json.get(18) == JSONObject.NULL) ? null : Arr_Json.getString(18); // idCol
		    item.Lista_imgs.add(imagen);
		    
			return item;
		} 
		catch (Exception e) 
		{
		     // Any failure is caught here and no partial item is returned. This covers a row with
		     // fewer than 20 entries or a value of the wrong type.
		     Log.e("L91place.get_place_item_from_json", "Exception. " + e.toString()); e.printStackTrace();
		     return null;
		}
	};
	

	
	public static L91place get_place_from_json(JSONObject Place_Json)
	{
		try 
		{
		    L91place place = new L91place();
			// A missing "m_id" or "desc" key makes get throw, and the whole method returns null.
			// Only an explicit JSON null maps to Java null.
			place.marker_id    = (Place_Json.get("m_id") == JSONObject.NULL)  ? null : Place_Json.getString("m_id");
			place.descripcion  = (Place_Json.get("desc") == JSONObject.NULL)  ? null : Place_Json.getString("desc");

			// All five keys must be present and hold arrays, or getJSONArray throws and null is
			// returned.
			JSONArray adr_json     = Place_Json.getJSONArray("adr");
			JSONArray links_json   = Place_Json.getJSONArray("links");
			JSONArray phones_json  = Place_Json.getJSONArray("phones");
    	    JSONArray geo_json     = Place_Json.getJSONArray("geo");
    	    JSONArray imgs_json    = Place_Json.getJSONArray("imgs");
			
    	    // The sub-parsers catch their own errors and return null, so the place can still be
    	    // returned with a null adr, geo or list.
    	    place.adr          = L91place_adr.get_adr_from_json(adr_json);
			place.geo          = L91place_geo.get_geo_from_json(geo_json);
	    	place.Lista_links  = L91place_link.get_links_from_json(links_json);  			// Puede ser nulo
	    	place.Lista_phones = L91place_phone.get_phones_from_json(phones_json);  		// Puede ser nulo
	        place.Lista_imgs   = L91place_img.get_imgs_from_json(imgs_json);         		// Puede ser nulo
			
			return place;
		} 
		catch (JSONException e) 
		{
		     Log.e("L91place.get_offer_from_json", "Exception. " + e.toString()); e.printStackTrace();
		     return null;
		}
	};
};
