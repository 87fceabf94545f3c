/*
 * Represents one filter criterion inside a category: an ID, a localized name, on and off icon
 * resource IDs and a checked flag. The constructor resolves the name and icons from resources
 * named after the ID. getCriterioForJson and set_Filter_From_Json write and read the checked flag
 * as a one-element JSON array.
 */
package com.lornetro.filter;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class L91FilterCriteria
{
	/**
	 * Criterion IDs, each mapped to resources named from it. For example, MUSEUM gives the
	 * drawables crit_museum_on and crit_museum_off and the string crit_MUSEUM.
	 */
	public static final String crit_MUSEUM = "MUSEUM";
	public static final String crit_ARTSHOP = "ARTSHOP";
	public static final String crit_BOOKSHOP = "BOOKSHOP";
	public static final String crit_DRESSSHOP = "DRESSSHOP";
	public static final String crit_JEWELRY = "JEWELRY";
	public static final String crit_BABYS = "BABYS";
	public static final String crit_TRVLAGENCY = "TRVLAGENCY";
	public static final String crit_SHOPCENTER = "SHOPCENTER";
	public static final String crit_SOUVENIRSHOP = "SOUVENIRSHOP";
	public static final String crit_HEALTH = "HEALTH";
	public static final String crit_LANDSCAPE = "LANDSCAPE";
	public static final String crit_ATTRACTION = "ATTRACTION";
	public static final String crit_MONUMENT = "MONUMENT";
	public static final String crit_SCENICPLACE = "SCENICPLACE";
	public static final String crit_SHOWS = "SHOWS";
	public static final String crit_DECORATION = "DECORATION";
	public static final String crit_GIFTS = "GIFTS";
	public static final String crit_HYGIENE = "HYGIENE";
	public static final String crit_SPORTS = "SPORTS";
	public static final String crit_AUTOMOTIVE = "AUTOMOTIVE";
	public static final String crit_SHOES = "SHOES";
	public static final String crit_NIGHTLOCAL = "NIGHTLOCAL";
	public static final String crit_ORGEVENTS = "ORGEVENTS";
	public static final String crit_MARKET = "MARKET";
	public static final String crit_TOURGUIDE = "TOURGUIDE";
	public static final String crit_ALIMENTATION = "ALIMENTATION";
	public static final String crit_PUB = "PUB";	
	public static final String crit_HOTEL = "HOTEL";
	public static final String crit_REST = "REST";
	public static final String crit_BAR = "BAR";
	public static final String crit_CAMPING = "CAMPING";
	public static final String crit_TECHSHOP = "TECHSHOP";
	public static final String crit_ITINERANT = "ITINERANT";
	public static final String crit_HOSTAL = "HOSTAL";
	public static final String crit_RURAL_HOTEL = "RURAL_HOTEL"; 
	public static final String crit_RURAL_HOUSE = "RURAL_HOUSE";
	public static final String crit_PERSONAL_HOUSE = "PERSONAL_HOUSE";
	public static final String crit_SPA = "SPA"; 
	public static final String crit_ACTIVITIES = "ACTIVITIES"; 
	public static final String crit_PETS = "PETS";
	public static final String crit_SERVICES = "SERVICES";
	public static final String crit_SERVICE = "SERVICE"; 
	public static final String crit_NUM_FORKS = "NUM_FORKS";
	public static final String crit_NUM_STARS = "NUM_STARS";
	public static final String crit_PRICE = "PRICE";
	public static final String crit_QUALITY = "QUALITY";
	
	
	// Public variables
	public String ID_criteria = null;
	public String Nombre = null; // Nombre del criterio
	/**
	 * Starts false and is changed by callers or by set_Filter_From_Json.
	 */
	public boolean checked = false;
	public boolean Selected = false; // TRUE si es el elemento seleccionado
 	/**
 	 * Drawable resource IDs for the two icon states, or 0 when the resource is not found.
 	 */
 	public int Image_Resource_id_on, Image_Resource_id_off;
	
	
	public L91FilterCriteria( Activity L91Activity, String ID_criteria )
	{
		this.ID_criteria = ID_criteria;
		
    	String PackageName = L91Activity.getPackageName();
    	
		// Drawable names use the lower-cased ID, while the string lookup below keeps the ID as
		// given. For example, RURAL_HOTEL gives crit_rural_hotel_on and the string
		// crit_RURAL_HOTEL.
		String Search_Id = "crit_" + ID_criteria.toLowerCase() + "_on";
		Image_Resource_id_on = L91Activity.getResources().getIdentifier( Search_Id, "drawable", PackageName );
    	// getIdentifier returns 0 when no resource matches; this is logged and the 0 is kept.
    	if ( Image_Resource_id_on == 0 )
    		Log.e( "L91FilterCriteria.Create", "Image_Resource_id_on es cero con ID_criteria= " + ID_criteria );
		
		Search_Id = "crit_" + ID_criteria.toLowerCase() + "_off";
		Image_Resource_id_off = L91Activity.getResources().getIdentifier( Search_Id, "drawable", PackageName );
    	if ( Image_Resource_id_off == 0 )
    		Log.e( "L91FilterCriteria.Create", "Image_Resource_id_off es cero con ID_criteria= " + ID_criteria );
		
		
		
    	Search_Id = "crit_" + ID_criteria;
    	int String_id = L91Activity.getResources().getIdentifier(
    			Search_Id, "string", PackageName );
    	
    	if ( String_id == 0 )
    		Log.e( "L91FilterCriteria.Create", "String_id es cero con ID_criteria= " + ID_criteria );
    	
    	// Nombre is the text that L91FilterCateg.get_ordered_crits_list sorts criteria by.
    	Nombre = L91Activity.getString( String_id );
    	
    	Log.v( "L91FilterCriteria.Create", "Criterio creado " + ID_criteria + " - " + Nombre );
	}
	
	
	/**
	 * Returns [checked], for example [true]. set_Filter_From_Json reads index 0 of the same shape,
	 * and the category stores this array as the value under the criterion's ID.
	 */
	public JSONArray getCriterioForJson()
	{
		JSONArray Crit_Json = new JSONArray();
		
		Crit_Json.put( checked );
		
		return Crit_Json;
	}
	


	
	/**
	 * Factory equivalent to calling the constructor, so resources are resolved in the same way.
	 */
	public static L91FilterCriteria get_new_instance( Activity L91Activity, String ID_criteria )
	{
		return new L91FilterCriteria( L91Activity, ID_criteria );
	}
	
	
	
	/**
	 * Updates checked only when ID_Crit_Json matches this criterion. A mismatch only logs. An
	 * empty array or a value at index 0 that is not a boolean throws JSONException, which is
	 * logged, leaves checked unchanged and returns true.
	 */
	public boolean set_Filter_From_Json( String ID_Crit_Json, JSONArray Crit_Json )
	{
		boolean Hay_Error = false;
 
    	try 
    	{
    		// An ID that differs from this criterion's ID is only logged, leaves checked as it was
    		// and still returns false.
    		if ( this.ID_criteria.equals(ID_Crit_Json) )
    		{
    			// org.json's getBoolean also accepts the strings "true" and "false" in any case,
    			// so ["TRUE"] sets checked as well.
    			boolean Checked_Json = Crit_Json.getBoolean(0);
				
				this.checked = Checked_Json;

    		}
    		else
    		{
    			Log.e( "L91FilterCriteria.set_Filter_From_Json", "ID_criteria NO coincide con Crit_Json.ID_Crit_Json: (" 
    					+ this.ID_criteria + " - " + ID_Crit_Json + ")" );
    		}
		} 
    	catch (JSONException e)
    	{
    		Log.e( "L91FilterCriteria.set_Filter_From_Json", "Se ha producido un error" );
    		e.printStackTrace();
    		// Returning true lets L91FilterCateg stop loading its remaining criteria.
    		Hay_Error = true;
		}
    	
    	if (Hay_Error == true)
    	{
    		Log.e( "L91FilterCriteria.set_Filter_From_Json", "Se ha producido un error al leer el filtro JSON" );
    	}
    	
    	return Hay_Error;
	}
	
}
