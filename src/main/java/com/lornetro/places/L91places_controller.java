/*
 * Coordinates the places screens. It fills a ListView through L91places_render and opens a place's
 * detail screen when a row is tapped, and it turns server JSON lists into places. It also creates
 * the nearby-places and last-places objects on first use and runs them on the UI thread.
 * Actual_Activity is replaced on each add_places_to_panel call. The actualize methods only log an
 * error until the matching show method has created their object.
 */
package com.lornetro.places;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lornetro.activities.L91Activity_place_info;
import com.lornetro.gps.L91GpsLocation;
import com.lornetro.latitud91.AppConfig_Obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class L91places_controller
{
  /**
   * Created on the first add_places_to_panel call and reused afterwards.
   */
  private L91places_render      p_render      = null;
  private L91around_places      places_around = null;
  private L91last_places		places_last   = null;
  private L91place_info         place_info    = null;
  private Activity 	            Actual_Activity      = null;
  private AppConfig_Obj         AppConfig             = AppConfig_Obj.getInstance();
    
  public void add_places_to_panel(final Activity L91Activity, ArrayList<L91place> Lista_Lugares, View layout_lugares,ListView Layout_lista)
  {
	// The click listener reads this field when a row is tapped, so it opens the detail screen from
	// the activity of the most recent call.
	Actual_Activity = L91Activity; 
	if(p_render == null)
    {
	  p_render = new L91places_render();
    }
	
	p_render.add_places_to_panel(L91Activity, Lista_Lugares, layout_lugares, Layout_lista);
	
	// Replaces any listener set earlier on this ListView.
	Layout_lista.setOnItemClickListener
	( 
		new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tag is the place that the adapter's getView stored on the row.
				L91place Lugar = (L91place)view.getTag();
				show_place_info_screen_from_listview(Actual_Activity,Lugar);				
			}
		}
	);

  }

 
  public static ArrayList<L91place> parse_JSON_list_places(JSONArray Lista_Json) throws JSONException
  {
    ArrayList<L91place> Lista =  new ArrayList<L91place>();
	for(int i=0; i<Lista_Json.length(); i++)
	{
      // Each element must be a JSONArray, or the cast throws. Places that fail to parse come back
      // null and are skipped, so the result can be shorter than the input.
      JSONArray Arr_Lugar = (JSONArray)Lista_Json.get(i);
      L91place Lugar = L91place.get_place_item_from_json(Arr_Lugar);
      if(Lugar != null)Lista.add(Lugar);
      else
      {
        Log.d("L91places_controller.parse_JSON_list_places", "Ha fallado la recepción de un lugar");
      }
	}
	return(Lista);
  }

  public void actualize_places_around(boolean Action_By_User)
  {
      // Stays null until show_places_around_screen has been called once.
      if(places_around == null)
      {
        Log.e("L91places_controller.actualize_palces_around","El objeto places_around es null !!");
      }
      else
      {
         places_around.read_location_then_load_places(Action_By_User);
      }
  }
  
  public void actualize_places_last()
  {
      if(places_last == null)
      {
        Log.e("L91places_controller.actualize_places_last","El objeto places_last es null !!");
      }
      else
      {
         places_last.load_last_places_from_server();
      }
  }

  
  
  //Muestra la pantalla de ultimos lugares en el hilo de la interfaz
  public void show_last_places_screen(Activity L91Activity)
  {
	Log.i("L91places_controller.show_last_places_screen","Iniciando runOnUiThread para poner pantalla de ultimos lugares");  
	// Created once with this controller as owner. Later calls only change its activity.
	if(places_last == null)places_last = new L91last_places(this);
	places_last.setActual_Activity(L91Activity);
	// places_last runs as a Runnable, immediately if already on the UI thread, otherwise posted to
	// it.
	L91Activity.runOnUiThread(places_last);
  }
  
  public void show_place_info_screen_from_listview(Activity L91Activity,L91place Lugar)
  {
		Intent intent = new Intent();
		Bundle bun = new Bundle();
		// Only the marker id reaches the detail screen, under the key "ID_marker".
		bun.putSerializable("ID_marker", Lugar.marker_id);		
		intent.setClass(L91Activity.getApplicationContext(),L91Activity_place_info.class);
		intent.putExtras(bun);
		L91Activity.startActivity(intent);  
  }

  //Muestra la pantalla de lugares cercanos en el hilo de la interfaz
  public void show_places_around_screen(Activity L91Activity, L91GpsLocation gps_location)
  {
      Log.i("L91places_controller.show_places_around_screen","Iniciando runOnUiThread para poner pantalla de lugares cercanos");  
      // gps_location is used only when the object is first created; on later calls the argument is
      // ignored.
      if(places_around == null)places_around = new L91around_places(this,gps_location);
      places_around.setActual_Activity(L91Activity);  
      L91Activity.runOnUiThread(places_around);
  }
  
}
