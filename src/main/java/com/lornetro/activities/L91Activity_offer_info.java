/*
 * Shows the details of one offer received through the Intent extras "ID_Oferta" and "Oferta".
 * onCreate reads the extras, and onStart makes sure AppConfig has its persisted data before
 * handing the offer to L91offer_info, finishing instead when no offer arrived. The options menu
 * shows login or logout depending on whether l91_segkey is set, plus back and a place-info item
 * that goes through the same L91offer_info object.
 */
package com.lornetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.latitud91.AppConfig_Obj_Serialize;
import com.lornetro.latitud91.L91logout;
import com.lornetro.offers.L91offer;
import com.lornetro.offers.L91offer_info;

public class L91Activity_offer_info extends Activity {
	AppConfig_Obj AppConfig;
	L91offer_info offer_info=null;
	L91offer Oferta = null;
	String ID_Oferta = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		AppConfig = AppConfig_Obj.getInstance();
		
		if (AppConfig == null) 
		{
			Log.e("L91offer_info_Activity.onCreate", "AppConfig es null !!" );
		}
			
		if (AppConfig.Has_To_Exit_App) {
			Log.i("L91offer_info_Activity.onCreate","Has_To_Exit_App es true - Cerramos activity !!" );
			finish();
			return;
		}
		
    	Bundle bun = getIntent().getExtras();
    	
    	// A missing Bundle or an extra of the wrong type is caught here, leaving Oferta null so
    	// onStart closes the screen.
    	try
    	{
    		ID_Oferta = bun.getString("ID_Oferta");
    		Oferta = (L91offer) bun.getSerializable("Oferta");
    	}
    	catch (Exception e)
    	{
    		Log.e("L91offer_info_Activity.onCreate", "NO se ha podido recuperar la oferta a mostrar !!");
    	}		
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.offer_place_menu, menu);
	    return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
		boolean Handled= true;
		
		// Handle item selection
	    switch (item.getItemId()) {
	    // After L91logout runs, this screen also closes; the break keeps control from falling into
	    // the login case.
	    case R.id.menu_offers_logout:
			// Desloguear al usuario
			L91logout unlog = new L91logout();
			unlog.run(this);
			
			// Cerramos la activity
			finish();
			
	    	break;
	    
	    case R.id.menu_offers_login:
			L91Launch_Activities Launch_Act = new L91Launch_Activities();
			// Opens the login screen without finishing this one.
			Launch_Act.launch_login(this);
			break;
			
	    case R.id.menu_go_back:
			finish();
			break;
			
	    case R.id.menu_place_info:
	    	// offer_info exists only after onStart has shown an offer.
	    	offer_info.view_info_place();
	    	break;
	    	  	
	    default:
	        Handled = super.onOptionsItemSelected(item);
	        break;
	    }
	    
	    return Handled;
	}	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		for (int i = 0 ; i< menu.size(); i++) {
			MenuItem Menu_btn = menu.getItem(i);
			
			switch (Menu_btn.getItemId()) {
			case R.id.menu_offers_logout:
				// A null l91_segkey shows login and hides logout; any other value does the
				// reverse, so exactly one of the two is visible.
				if (AppConfig_Obj.getInstance().l91_segkey == null) {
					Menu_btn.setVisible(false);
				} else {
					Menu_btn.setVisible(true);
				}
				break;
				
			case R.id.menu_offers_login:
				if (AppConfig_Obj.getInstance().l91_segkey == null) {
					Menu_btn.setVisible(true);
				} else {
					Menu_btn.setVisible(false);
				}
				break;
				
			case R.id.menu_place_info:
				Menu_btn.setEnabled(true);
				break;
			
			default:
				Menu_btn.setEnabled(true);
			break;
			}
		}
		
		return true;
	}	

	@Override
	public void onStart() {
		super.onStart();
		
		EasyTracker.getInstance().activityStart(this);
		
		// When PersistentLoad is false the stored data is read first; a failed read applies a
		// separate fallback through set_Data_Readed_To_AppConfig_OnReadFailure.
		if (!AppConfig.PersistentLoad) {
			boolean done_ok = AppConfig_Obj_Serialize.read_persistent_data(this);
			
			if (done_ok)
				AppConfig_Obj.Serializador.set_Data_Readed_To_AppConfig(AppConfig);
			else
				AppConfig_Obj.Serializador.set_Data_Readed_To_AppConfig_OnReadFailure(AppConfig);
			
		}		

		if (Oferta != null) {
			Log.i("L91offer_info_Activity.onStart","Poniendo oferta en pantalla" );
			
			// Built once per instance; each later onStart runs the same object again.
			if (offer_info == null) {offer_info = new L91offer_info(this, Oferta);}
			offer_info.run();
		}
		else {
			// Reached when the extras carried no offer.
			Log.e("L91offer_info_Activity.onStart", "ID_marker es null !!");
			finish();
		}
	}
	
	@Override
	public void onStop() {
		EasyTracker.getInstance().activityStop(this);

		Log.i("L91Activity_info_prof.onStop", "onStop...");
		super.onStop();
	}
}
