/*
 * Hosts the login screen, whose UI and logic live in L91loginscreen; the activity creates it once
 * and runs it on each onStart. Options menu work goes to L91general_menu with the page key
 * "PAGE_LOGIN", and onStop writes AppConfig to persistent storage. Once login_done is called, it
 * sets Logged_Just_Now on the shared AppConfig and closes this activity.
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
import com.lornetro.latitud91.L91loginscreen;

public class L91Activity_login extends Activity implements IL91General_logged_activity {
	private L91Launch_Activities Launch_Act=null;
	private L91general_menu Logged_Menu=null;

	private L91loginscreen login_c=null;
	private AppConfig_Obj AppConfig;
    	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Recuperar Lanzador de Activities de la aplicación
		Launch_Act = new L91Launch_Activities();
		
		// Recuperar Menu de la apicaión
		Logged_Menu = new L91general_menu(this, Launch_Act);		
		
		// Recuperar info global de la aplicación
		AppConfig = AppConfig_Obj.getInstance();
		// Among the lifecycle methods here, only onCreate checks the exit flag.
		if (AppConfig.Has_To_Exit_App){
			Log.i("L91Activity_login.onCreate","Has_To_Exit_App es true - Cerramos activity !!" );
			finish();
		}

    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return Logged_Menu.onCreateOptionsMenu(menu);
    }
  
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    public void onResume() {
		doubleBackToExitPressedOnce = false;
		super.onResume();
    }

    @Override
    public void onRestart() {
    	super.onRestart();
    }
    
	@Override
    public void onStart() {
    	super.onStart();
		
		EasyTracker.getInstance().activityStart(this);

		// onStart runs on the UI thread, so runOnUiThread calls login_c's run() at once instead of
		// queueing it; the same screen object runs again after each restart.
		if (login_c == null) {login_c = new L91loginscreen(this);}
		
		runOnUiThread(login_c);

		return;
    }
    
    @Override
    public void onStop() {
		
    	AppConfig_Obj_Serialize.write_persistent_data(this, AppConfig);
    	    	
		EasyTracker.getInstance().activityStop(this);    	
    	super.onStop();
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Boolean Returned = Logged_Menu.onOptionsItemSelected(this, item);
		if ( Returned == null ) 		return super.onOptionsItemSelected(item);
		else							return Returned;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return Logged_Menu.onPrepareOptionsMenu(menu, "PAGE_LOGIN");
    }

	public void login_done() {
		// Set on the singleton before finish(), so the flag is still there after this activity is
		// gone.
		AppConfig.Logged_Just_Now = true;
		this.finish();
	}

	@Override
	public void IActualize_data(boolean Action_By_User) {
		
	}    
    
	/**
	 * Starts false and is put back to false in onResume.
	 */
	private boolean doubleBackToExitPressedOnce = false;
}
