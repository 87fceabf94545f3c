/*
 * Shows a set of places on a map. The starting Intent carries the places as a JSON string under
 * "Places_Json" and an optional title under "Page_Title"; L91map_bundle_list turns the JSON into
 * L91place objects, which go with a L91GpsLocation into L91MapGeneral. onStart loads persisted
 * AppConfig_Obj data if it is not loaded yet, then hands map_general to the UI thread to draw.
 * onPause and onResume are forwarded to map_general, and GPS listening stops on pause, stop and
 * destroy. The activity finishes when the shared exit flag is set or no JSON arrived.
 */
package com.lornetro.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.MapActivity;
import com.lornetro.gps.L91GpsLocation;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.latitud91.AppConfig_Obj_Serialize;
import com.lornetro.map.L91MapGeneral;
import com.lornetro.map.L91map_bundle_list;
import com.lornetro.places.L91place;

import java.util.ArrayList;

public class L91MapActivity extends MapActivity {
	private L91GpsLocation gps_location = null;
	/**
	 * Stays null when the extras lack it or creation exits early, and onStart then finishes the
	 * activity.
	 */
	String Places_Json = null;
	L91MapGeneral map_general = null;
	AppConfig_Obj AppConfig;

	/**
	 * Required by MapActivity; false means this map never displays a route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig = AppConfig_Obj.getInstance();
        if (AppConfig==null)
        	Log.e("L91MapActivity.onCreate","AppConfig es null !!");
        if (AppConfig.Has_To_Exit_App) {
			Log.i("L91MapActivity.onCreate", "Has_To_Exit_App es true - Cerramos activity !!");
			this.finish();
		} else {
	        gps_location = new L91GpsLocation(this);
	        Bundle bun = getIntent().getExtras(); 
	        /*
	         * -> Places_Json
	         * -> Page_Title
	         */
			try {
			   // If the Intent has no extras, the call throws and the catch below handles it,
			   // leaving map_general null.
			   Places_Json = bun.getString("Places_Json");
			   if (Places_Json==null) {
				   Log.e("L91MapActivity.onCreate", "Places_Json es null, saliendo del mapa !!");
				   finish();
			   }
			   String Page_Title = bun.getString("Page_Title");
			   if (Page_Title==null) {
				   Log.e("L91MapActivity.onCreate", "Page_Title es null !!");
				   // A missing title falls back to the general map title from resources.
				   Page_Title = getString(R.string.map_general_title);
			   }
				// Extraemos los lugares y creamos el mapa
			   L91map_bundle_list mbl = new L91map_bundle_list(this);
			   ArrayList<L91place> Lista_Lugares = mbl.getPlaces_From_Json(Places_Json);
			   map_general = new L91MapGeneral(this, Lista_Lugares, Page_Title, gps_location);
		   } catch (Exception e) {
			   Log.e("L91MapActivity.onCreate", "NO se ha podido recuperar la oferta a mostrar !!");
		   }
		}
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_button_back, menu);
		return true;
	}

    @Override
	public void onDestroy() {
		if (gps_location!=null)
			gps_location.stopListening();
		super.onDestroy();
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_go_back:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
    
    @Override
	public void onPause() {
		map_general.onPause();
		if (gps_location!=null)	// Paramos el GPS
				gps_location.stopListening();
		super.onPause();
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		for (int i=0;i<menu.size();i++) {
			MenuItem Menu_btn = menu.getItem(i);
			switch (Menu_btn.getItemId()) {
			}
			Menu_btn.setEnabled(true);
		}
		return true;
	}
    
    @Override
	public void onResume() {
    	map_general.onResume();
		super.onResume();
	}
    
    @Override
	public void onStart() {
    	super.onStart();
    	EasyTracker.getInstance().activityStart(this);
    	// PersistentLoad guards the read, so stored settings are applied only once; a failed read
    	// takes a separate setter path instead.
    	if (!AppConfig.PersistentLoad) {
			boolean done_ok = AppConfig_Obj_Serialize.read_persistent_data(this);
			if (done_ok) {
				AppConfig_Obj.Serializador.set_Data_Readed_To_AppConfig(AppConfig);
			} else {
				AppConfig_Obj.Serializador.set_Data_Readed_To_AppConfig_OnReadFailure(AppConfig);
			}
    	}
		if (Places_Json!=null) {
			Log.i("L91MapActivity.onStart", "Visualizando imagen en pantalla");
			// onStart runs on the UI thread, so runOnUiThread runs map_general at once rather than
			// queueing it.
			runOnUiThread(map_general); // Visualizamos el mapa
		} else {
			Log.e("L91MapActivity.onStart", "Places_Json es null !!");
			finish();
		}
	}
    
    @Override
	public void onRestart() {
    	super.onRestart();
    	// Guarded because map_general is null when creation exited early; on return to the map it
    	// clears the place selection kept by map_general.
    	if (map_general!=null)
    		map_general.Clean_data_selected_place_on_top();
	}

    @Override
	public void onStop() {
    	// gps_location exists only when creation passed the exit check, hence the null guard here
    	// and in onPause and onDestroy.
    	if (gps_location!=null)
			gps_location.stopListening();
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}
}
