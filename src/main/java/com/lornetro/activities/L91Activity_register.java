package com.lornetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.register.L91register;

/**
 * 
 * Esta Activity muestra en pantalla la opción de registrar un usuario
 * 
 */

public class L91Activity_register extends Activity {

	AppConfig_Obj  AppConfig;
	/**
	 * Built once in onCreate, only when not exiting, and reused on every start.
	 */
	L91register user_register = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppConfig = AppConfig_Obj.getInstance();
		if (AppConfig == null)
			Log.e("L91Activity_register.onCreate", "AppConfig es null !!");

		
		//Comprobamos si hay que salir de la App ...
		if (AppConfig.Has_To_Exit_App) {
			Log.i("L91Activity_register.onCreate", "Has_To_Exit_App es true - Cerramos activity !!");
			finish();
		}
		else {
			//Ponemos la App como no logueada
			AppConfig.setUser_As_Unlogged();
			
			//Recogemos parametros de la llamada a esta Activity...
			Bundle extras = getIntent().getExtras();
			
			//Creamos el registro de usuario.
			user_register = new L91register(this);
		}
		
	}
	
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_button_back, menu);
		return true;
    }
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 boolean Response = false;
	    
	    // Handle item selection
	    switch (item.getItemId()) {
	    
	        // The back button just closes this screen.
	        case R.id.menu_go_back:
	        	//Volvemos a la pantalla anterior
	        	finish();
	        	Response = true;
	            break;
	            
	        default:
	            Response = super.onOptionsItemSelected(item);
	            break;
	    }

	    return Response;
    }
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Every menu item is enabled each time the menu is prepared.
		for (int i=0; i<menu.size(); i++) {
			MenuItem Menu_btn = menu.getItem(i);
    		Menu_btn.getItemId();
    			
    		Menu_btn.setEnabled(true);
    	}
	    return true;
    }
	
	@Override 
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		Log.i("L91Activity_register.onStart", "onStart...");
		
		//Si ya está logueado no pedimos nada.
		if (AppConfig.l91_segkey != null) {
			// A non-null l91_segkey counts as logged in. Return so the registration screen is not
			// shown.
			finish(); /// Salimos de esta Activity.
			return;
		}
		
		//Pedimos que se muestre el registro en la pantalla.
		show_register_screen();
	}
	
	/**
	 * Posts the same L91register instance to the UI thread. It is not rebuilt between starts.
	 */
	public void show_register_screen() {
		runOnUiThread(user_register);
	}
	
	
	
	@Override
	public void onStop() {
		EasyTracker.getInstance().activityStop(this);
		Log.i("L91Activity_register.onStop", "onStop...");
		super.onStop();
	}

}
