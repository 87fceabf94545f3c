/*
 * Shows an information page for professionals built from an HTML string resource, with a single
 * back action in the options menu. onCreate does nothing beyond reading the AppConfig_Obj
 * singleton and closing the screen when its Has_To_Exit_App flag is set. The content view, header,
 * text and analytics page view are applied in onStart, so each return to the foreground rebuilds
 * them.
 */
package com.lornetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lornetro.header.IL91Header_Interface;
import com.lornetro.header.L91Header_Config;
import com.lornetro.latitud91.AppConfig_Obj;

public class L91Activity_info_prof extends Activity implements IL91Header_Interface {
	AppConfig_Obj AppConfig;
	
	/* Google Analytics code
	 * =====================
	 */
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		AppConfig = AppConfig_Obj.getInstance();
		
		if (AppConfig == null) 
		{
			Log.e("L91Activity_info_prof", "AppConfig es null !!" );
		}
			
		if (AppConfig.Has_To_Exit_App) {
			Log.i("L91Activity_info_prof.onCreate","Has_To_Exit_App es true - Cerramos activity !!" );
			finish();
			return;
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
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.menu_go_back:
			finish();
			return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Only the default branch exists, so all items loaded from menu_button_back are enabled.
		for (int i = 0 ; i< menu.size(); i++) {
			MenuItem Menu_btn = menu.getItem(i);
			
			switch (Menu_btn.getItemId()) {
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
		
		Log.i("L91Activity_info_prof.onStart", "Visualizando info para un profesional");

		// Because the layout is set in onStart, a stop and restart inflates it again and replaces
		// the views shown before.
		setContentView(R.layout.login_info_prof);
		setTitle(R.string.title_login_info_prof);
		new L91Header_Config(false).set_header(this, this, null);
		
		
		TextView info = (TextView)findViewById(R.id.info_prof_info);
		if (info == null) {Log.e("L91Activity_info_prof.onStart", "image es null !!");}
		// Makes the anchors in the HTML text tappable; Html.fromHtml alone only styles them.
		info.setMovementMethod(LinkMovementMethod.getInstance());
		
		String texto = getString(R.string.info_prof_desc);
		info.setText(Html.fromHtml(texto));       
         
		
		/*
		 * Google Analytics Tracking code
		 * ==============================
		 * **/
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(AppConfig_Obj.ga_Tracker_Id_L91);
		
		// For example, user_id 7 gives "/android/" + App_CodeName + "/info-prof/7", and a null
		// user_id sends the path without the last part.
		mGaTracker.sendView("/android/" + AppConfig_Obj.App_CodeName + "/info-prof" + (( AppConfig.user_id != null ) ? ( "/"+AppConfig.user_id ) : "" ) );
		
	}
	
	@Override
	public void onStop() {
		// Analytics is stopped before super.onStop, matching the activityStart call in onStart.
		EasyTracker.getInstance().activityStop(this);

		Log.i("L91Activity_info_prof.onStop", "onStop...");
		super.onStop();
	}

	/**
	 * Empty implementation of the header interface callback.
	 */
	@Override
	public void IMbl_news_has_been_loaded() {
		
	}	
}
