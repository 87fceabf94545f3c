/*
 * Represents one place category of a filter, holding its checked flag, its localized name and
 * icons, and a map of criteria keyed by criterion ID. add_criteria fills the map. getCategForJson
 * writes the category as [checked, {criterionId: [checked], ...}], and set_Filter_From_Json reads
 * the same shape back, handing each entry to the matching L91FilterCriteria.
 * get_ordered_crits_list returns the criteria sorted by display name.
 */
package com.lornetro.filter;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L91FilterCateg
{
	/**
	 * Category IDs, each used to build resource names in the constructor. For example, SHOP looks
	 * up the drawables categ_shop_on and categ_shop_off and the string categ_SHOP.
	 */
	public static final String categ_SHOP = "SHOP";
	public static final String categ_VISIT = "VISIT";
	public static final String categ_FOOD = "FOOD";
	public static final String categ_SLEEP = "SLEEP";
	
	
	// Public variables
	public String ID_categ = null;
	public String Nombre = null; // Nombre de la categoria
	public boolean checked = false;
	public HashMap<String, L91FilterCriteria> Lista_Criterios = new HashMap<String, L91FilterCriteria>();
 	public int Image_Resource_id_on, Image_Resource_id_off;
	
	
	public L91FilterCateg( Activity L91Activity, String ID_categ )
	{
		this.ID_categ = ID_categ;
		
		// Obtenemos el ID de la imagen para "ON"
    	String PackageName = L91Activity.getPackageName();
    	
    	// Drawable names use the lower-cased ID, while the string lookup below keeps the ID as
    	// given. getIdentifier returns 0 when no resource has that name, which is only logged.
    	String Search_Id = "categ_" + ID_categ.toLowerCase() + "_on";
    	Image_Resource_id_on = L91Activity.getResources().getIdentifier( Search_Id, "drawable", PackageName );
    	if ( Image_Resource_id_on == 0 )
    		Log.e( "L91FilterCateg.Create", "Image_Resource_id_on es cero con ID_categ= " + ID_categ );
    	
    	Search_Id = "categ_" + ID_categ.toLowerCase() + "_off";
    	Image_Resource_id_off = L91Activity.getResources().getIdentifier( Search_Id, "drawable", PackageName );
    	if ( Image_Resource_id_off == 0 )
    		Log.e( "L91FilterCateg.Create", "Image_Resource_id_off es cero con ID_categ= " + ID_categ );
    	
    	Search_Id = "categ_" + ID_categ;
    	
    	int String_id = L91Activity.getResources().getIdentifier(
    			Search_Id, "string", PackageName );
    	
    	if ( String_id == 0 )
    		Log.e( "L91FilterCateg.Create", "String_id (nombre de la categoria) es cero con ID_categ= " + ID_categ );
    	
    	Nombre = L91Activity.getString( String_id );
    	
    	Log.v( "L91FilterCriteria.Create", "Categoria creada " + ID_categ + " - " + Nombre );
	}
	

	/**
	 * Creates a new, unchecked criterion and puts it under its ID, replacing any earlier criterion
	 * and its checked state.
	 */
	public void add_criteria( Activity L91Activity, String ID_Criteria )
	{
		L91FilterCriteria Crit = new L91FilterCriteria( L91Activity, ID_Criteria );
		
		Lista_Criterios.put( ID_Criteria, Crit );
	}
	

	/**
	 * Example: with checked true, MUSEUM checked and PUB unchecked, Only_Checked true gives
	 * [true,{"MUSEUM":[true]}] and false gives [true,{"MUSEUM":[true],"PUB":[false]}]. Key order
	 * follows the HashMap and is not fixed.
	 */
	public JSONArray getCategForJson( boolean Only_Checked )
	{
		JSONArray Categ_Json = new JSONArray();
 
    	try 
    	{ 		
    		JSONObject Lista_Crits_Json = new JSONObject();
    		
			Categ_Json.put( checked );
			
    		for (Map.Entry<String, L91FilterCriteria> entry : Lista_Criterios.entrySet())
			{
    			L91FilterCriteria Crit = entry.getValue();
    			
    			// Skips unchecked criteria only when Only_Checked is true.
    			if ( Only_Checked == true && ( Only_Checked == true && Crit.checked == false ) )
    				continue; // sigue en el bucle FOR
    			
    			JSONArray Crit_Json = Crit.getCriterioForJson();
    			
    			Lista_Crits_Json.put( Crit.ID_criteria, Crit_Json );
			}
    		
    		Categ_Json.put( Lista_Crits_Json );
		} 
    	catch (JSONException e) 
    	{
    		// On a JSONException the array is returned as built so far.
    		Log.e( "L91FilterObj.getCategForJson", "Se ha producido un error" );
		}
    	
    	return Categ_Json;
	}
	

	/**
	 * Returns a new list, so sorting it leaves Lista_Criterios untouched.
	 */
	public ArrayList<L91FilterCriteria> get_ordered_crits_list()
	{
		ArrayList<L91FilterCriteria> Lista_Return = new ArrayList<L91FilterCriteria>();
		
		for (Map.Entry<String, L91FilterCriteria> entry : Lista_Criterios.entrySet())
		{
			Lista_Return.add( entry.getValue() );
		}
		
		ordena_criterios( Lista_Return );
		
		return Lista_Return;
	}
	

	private static void ordena_criterios( List Lista )
	{
		Collections.sort(Lista, new Comparator () 
		{
			public int compare(Object obj0, Object obj1)
			{
				L91FilterCriteria crit1 = (L91FilterCriteria) obj0;
				L91FilterCriteria crit2 = (L91FilterCriteria) obj1;
	
				// Orders by String.compareTo on the display name, which is case-sensitive and goes
				// by character code rather than locale.
				return crit1.Nombre.compareTo( crit2.Nombre );
			}
		});
	}
	

	/**
	 * Returns true when a criterion reports an error or the JSON cannot be read. A different
	 * ID_Categ_Json only logs and leaves this category untouched.
	 */
	public boolean set_Filter_From_Json( String ID_Categ_Json, JSONArray Categ_Json )
	{
		boolean Hay_Error = false;
 
    	try 
    	{
    		if ( this.ID_categ.equals(ID_Categ_Json) )
    		{
    			// Expects the shape written by getCategForJson: a boolean at index 0 and an object
    			// at index 1. Anything else throws and is reported as an error.
    			boolean Checked_Json = Categ_Json.getBoolean(0);
				
				this.checked = Checked_Json;
				
				JSONObject Lista_Crits_Json = Categ_Json.getJSONObject(1);
				
				// Cargamos todos los criterios de esta categoria
	    		for (Map.Entry<String, L91FilterCriteria> entry_crit : Lista_Criterios.entrySet())
				{
	    			L91FilterCriteria Crit = entry_crit.getValue();
	    			
	    			// A criterion that is absent or null in the JSON is set unchecked instead of
	    			// keeping its previous state.
	    			if ( Lista_Crits_Json.isNull(Crit.ID_criteria) == false )
	    			{
	    				JSONArray Crit_Json = Lista_Crits_Json.getJSONArray(Crit.ID_criteria);
	    				
		    			// Passes the criterion's own ID, so the ID check inside always matches on
		    			// this path.
		    			boolean Hay_Error_Crit = Crit.set_Filter_From_Json( Crit.ID_criteria, Crit_Json );
		    			
		    			if ( Hay_Error_Crit == true )
		    			{
		    				Hay_Error = true;
		    				// Stops at the first failing criterion, so criteria later in the
		    				// iteration keep their previous state.
		    				break;
		    			}
	    			} // por alguna extraña razon el Json_criteria no esta en el filtro
	    			else
	    			{
	    				Crit.checked = false;
	    			}
				} // for filtro criterios
    		}
    		else
    		{
    			Log.e( "L91FilterCateg.set_Filter_From_Json", "this.ID_categ NO coincide con Categ_Json.ID_Categ_Json: (" 
    					+ this.ID_categ + " - " + ID_Categ_Json + ")" );
    		}
		} 
    	catch (JSONException e)
    	{
    		Log.e( "L91FilterObj.set_Filter_From_Json", "Se ha producido un error" );
    		e.printStackTrace();
    		Hay_Error = true;
		}
    	
    	if (Hay_Error == true)
    	{
    		Log.e( "L91FilterObj.set_Filter_From_Json", "Se ha producido un error al leer el filtro JSON" );
    	}
    	
    	return Hay_Error;
	}
	
}
