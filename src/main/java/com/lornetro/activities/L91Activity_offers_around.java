/*
 * Shows offers near the user by giving an offers controller a GPS location source and tying that
 * source's listening to the activity lifecycle. onCreate builds the shared options menu helper and
 * reads the app-wide config singleton. onCreate, onRestart and onStart each close the activity
 * when the app-wide exit flag is set, and a local flag keeps finish() from being called twice.
 * Otherwise onStart creates the GPS source and controller if needed and asks for the screen.
 * onPause, onStop and onDestroy stop listening, and onStop also saves the config.
 */
package com.lornetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.lornetro.gps.L91GpsLocation;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.latitud91.AppConfig_Obj_Serialize;
import com.lornetro.offers.L91offers_controller;

/**
 * 
 * Esta Activity muestra en pantalla las ofertas cercanas al usuario.
 *  
 */
public class L91Activity_offers_around extends Activity implements IL91General_logged_activity {

	/**
	 * Passed to the menu helper in onCreate; the activity does not use it anywhere else.
	 */
	private L91Launch_Activities Launch_Act = null;
	private L91general_menu Logged_Menu = null;
	private L91offers_controller offers_c = null;
	private L91GpsLocation gps_location = null;
	/**
	 * Set before the first finish(), so a later exit check in onRestart or onStart does not call
	 * finish() again on the same instance.
	 */
	private boolean Activity_Is_Finishing = false ;
	
	/**
	 * Set once in onCreate and used by onStop to save the config; onRestart and onStart read the
	 * singleton again instead.
	 */
	private AppConfig_Obj AppConfig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Launch_Act = new L91Launch_Activities();
		Logged_Menu = new L91general_menu(this, Launch_Act);
		
		AppConfig = AppConfig_Obj.getInstance();
		
		//Comprobamos si hay que salir de la App ...
		if (AppConfig.Has_To_Exit_App){
			if (!Activity_Is_Finishing) {
				Activity_Is_Finishing = true ;
				Log.i("L91Activity_offers_around.onCreate", "Has_To_Exit_App es true - Cerramos activity !!");
				finish();
			}
		}
	}
	
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		return Logged_Menu.onCreateOptionsMenu(menu);
    }
	
	@Override
	public void onDestroy(){
		
		if (gps_location != null) {
			gps_location.stopListening();
		}
		
		 
		super.onDestroy();
	}
	
	
	@Override
	public void onPause(){
		
		
		if (gps_location != null) {
			gps_location.stopListening();
		}
		
		super.onPause();
		
	}
	

	@Override
	public void onResume(){
		super.onResume();
		// Listening stopped in onPause starts again; null keeps the caller registered earlier.
		if (gps_location != null)
			gps_location.getLocation(null);
	}
	
	
	
	@Override
	public void onRestart(){
		super.onRestart();
		
		AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();
		
		//Comprobamos si hay que salir de la App ...
		if (AppConfig.Has_To_Exit_App){
			if (!Activity_Is_Finishing) {
				Activity_Is_Finishing = true ;
				Log.i("L91Activity_offers_around.onRestart", "Has_To_Exit_App es true - Cerramos activity !!");
				finish();
			}
		}
		
	}
	
	@Override
	public void onStart(){
		super.onStart();		
		EasyTracker.getInstance().activityStart(this);
		
		if (AppConfig_Obj.getInstance().Has_To_Exit_App) {
			if (!Activity_Is_Finishing) {
				Activity_Is_Finishing = true ;
				Log.i("L91Activity_offers_around.onStart", "Has_To_Exit_App es true - Cerramos activity !!");
				finish();
			}
		}
		else {
			// The GPS source and controller are created only once and reused after each restart,
			// so the controller always gets the same location object and onResume has something to
			// restart.
			if (gps_location == null) {
				gps_location = new L91GpsLocation(this);
			}
			
			if (offers_c == null) {
				offers_c = new L91offers_controller();
			}
			// This runs on every onStart, not only the first, so the screen is built again each
			// time the activity becomes visible.
			offers_c.show_offers_around_screen(this, gps_location);
		}
	}
	
	
	@Override
	public void onStop() {
		// The config is saved each time the activity stops, before listening ends and analytics is
		// told.
		AppConfig_Obj_Serialize.write_persistent_data(this, AppConfig);
		
		if (gps_location != null) 
			gps_location.stopListening();
		
		EasyTracker.getInstance().activityStop(this);
		
		super.onStop();
	}	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu helper returns null for items it does not handle, and those go to the framework
		// default; a non-null value is returned as it is.
		Boolean Returned = Logged_Menu.onOptionsItemSelected(this, item);
		return  Returned == null ? super.onOptionsItemSelected(item) : Returned.booleanValue();
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return Logged_Menu.onPrepareOptionsMenu(menu, "OFFERS_AROUND");
    }
	
	
	@Override
	public void IActualize_data(boolean Action_By_User) {
		// This needs onStart to have run its non-exit branch, because offers_c is only created
		// there.
		offers_c.actualize_offers_around(Action_By_User);
	}

}
