/*
 * Fills a ListView with places by wrapping the given list in a new L91place_listview_ArrayAdapter
 * that uses the places row layout; each call replaces the ListView's adapter.
 */
package com.lornetro.places;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lornetro.activities.R;
import com.lornetro.latitud91.AppConfig_Obj;

import java.util.ArrayList;

public class L91places_render
{
  private AppConfig_Obj AppConfig;
    
  public L91places_render()
  {
    AppConfig = AppConfig_Obj.getInstance();
  }
    
  public void add_places_to_panel(Activity L91Activity, ArrayList<L91place> Lista_Lugares, View layout_lugares,ListView Layout_lista)
  {

    // Add places to ListView
	L91place_listview_ArrayAdapter adapter = new L91place_listview_ArrayAdapter
							                   (
							                       L91Activity.getApplicationContext(),
							                       R.layout.places_listview_item,
							                       R.id.ly_places_listview_item, 
							                       Lista_Lugares
							                   );
	Layout_lista.setAdapter(adapter);
  }
}
