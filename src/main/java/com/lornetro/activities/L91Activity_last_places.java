/*
 * Lists the latest places, with L91places_controller drawing and refreshing the list and
 * L91general_menu owning the options menu under the page key "PLACES_LAST". The exit flag
 * Has_To_Exit_App in the shared AppConfig_Obj is checked in onCreate, onRestart and onStart, and
 * any of them closes the activity when it is set. When the flag is clear, onStart shows the places
 * screen on every start. onStop persists AppConfig, and the menu's refresh action comes back
 * through IActualize_data.
 */
package com.lornetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.latitud91.AppConfig_Obj_Serialize;
import com.lornetro.places.L91places_controller;

public class L91Activity_last_places extends Activity implements IL91General_logged_activity {
	private L91Launch_Activities Launch_Act=null;
	private L91general_menu Logged_Menu=null;
	private L91places_controller places_c=null;
	private AppConfig_Obj AppConfig;
	/**
	 * Keeps finish() to one call per instance: once it is set, later lifecycle checks that still
	 * see the exit flag skip finishing.
	 */
	private boolean Activity_Is_Finishing = false;
    	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i("L91Activity_last_places.onCreate", "onCreate...");
        
		// Recuperar Lanzador de Activities de la aplicación
		Launch_Act = new L91Launch_Activities();
		
		// Recuperar Menu de la apicaión
		Logged_Menu = new L91general_menu(this, Launch_Act);		
		
		// Recuperar info global de la aplicación
		AppConfig = AppConfig_Obj.getInstance();
		if (AppConfig.Has_To_Exit_App && !Activity_Is_Finishing) {
			Activity_Is_Finishing = true;
			Log.i("L91Activity_last_places.onCreate","Has_To_Exit_App es true - Cerramos activity !!" );
			finish();
		}

    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return Logged_Menu.onCreateOptionsMenu(menu);
    }
  
    @Override
    public void onDestroy() {
    	Log.i("L91Activity_last_places.onDestroy", "onDestroy...");

    	super.onDestroy();
    }

    @Override
    public void onPause() {
    	Log.i("L91Activity_last_places.onPause", "onPause...");

    	super.onPause();
    }

    @Override
    public void onResume() {
		super.onResume();
		Log.i("L91Activity_last_places.onResume", "onResume...");
		
    }

    @Override
    public void onRestart() {
    	super.onRestart();

    	Log.i("L91Activity_last_places.onRestart", "onRestart...");

    	if (AppConfig_Obj.getInstance().Has_To_Exit_App && !Activity_Is_Finishing) {
			Activity_Is_Finishing = true;
    		Log.i("L91Activity_last_places.onRestart","Has_To_Exit_App es true - Cerramos activity !!" );
    		finish();
    	}
    }
    
	@Override
    public void onStart() {
    	super.onStart();
		
		EasyTracker.getInstance().activityStart(this);
    	Log.i("L91Activity_last_places.onStart", "onStart...");
 
    	// The exit check comes first, so the controller is never touched on a screen that is
    	// closing.
    	if (AppConfig_Obj.getInstance().Has_To_Exit_App) {
    		if (!Activity_Is_Finishing) {
    			Activity_Is_Finishing = true;
    			Log.i("L91Activity_last_places.onStart","Has_To_Exit_App es true - Cerramos activity !!" );
    			finish();
    		}
    	} else {
    	
			// Created lazily on first start and reused, while show_last_places_screen runs on
			// every start.
			if (places_c == null) {places_c = new L91places_controller();}
			places_c.show_last_places_screen(this);
    	}

    	return;
    }
    
    @Override
    public void onStop() {
		
    	// AppConfig is written before analytics stops, on every stop of this screen.
    	AppConfig_Obj_Serialize.write_persistent_data(this, AppConfig);
    	    	
		EasyTracker.getInstance().activityStop(this);
    	Log.i("L91Activity_last_places.onStop", "onStop...");
    	super.onStop();
    }
    

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Boolean Returned = Logged_Menu.onOptionsItemSelected(this, item);
		// Items the shared menu leaves unhandled come back as null and go to the Activity default
		// handling.
		if ( Returned == null ) 		return super.onOptionsItemSelected(item);
		else							return Returned;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return Logged_Menu.onPrepareOptionsMenu(menu, "PLACES_LAST");
    }    

	@Override
	public void IActualize_data(boolean Action_By_User) {
		
		// Expects places_c from an earlier onStart; the Action_By_User flag does not change what
		// is reloaded.
		places_c.actualize_places_last();
	}   
}
