/*
 * Hosts the search of places and offers by text. Each onStart builds a new
 * L91Find_By_Text_controller and calls its run() directly, and each onStop writes the shared
 * AppConfig_Obj singleton to persistent storage. The options menu holds only a back item, which
 * finishes the activity. On creation the activity finishes itself when the shared Has_To_Exit_App
 * flag is set, so a request to leave the app reaches this screen too.
 */
package com.lornetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.lornetro.findbytext.L91Find_By_Text_controller;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.latitud91.AppConfig_Obj_Serialize;

public class L91Find_By_Text extends Activity implements IL91General_logged_activity {
	private AppConfig_Obj AppConfig;
	private L91Launch_Activities Launch_Act = null;
	private L91general_menu Logged_Menu = null;
	/**
	 * Replaced on every onStart, so each controller lives only from one start to the next.
	 */
	private L91Find_By_Text_controller	find_by_text_c = null;

	/**
	 * Empty, so a request to refresh data does nothing on this screen.
	 */
	@Override
	public void IActualize_data(boolean Action_By_User) {
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("L91Find_By_Text", "onCreate...");
		Launch_Act = new L91Launch_Activities();		
		Logged_Menu = new L91general_menu(this,Launch_Act);
		AppConfig = AppConfig_Obj.getInstance();
		// Has_To_Exit_App is the app-wide exit request that every screen checks as it opens.
		if (AppConfig.Has_To_Exit_App) {
			Log.i("L91Find_By_Text.onCreate", "Has_To_Exit_App es true - Cerramos activity !!");
			this.finish();
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/*
		 * Sin filtros. En esta activity no procede filtar. Se ve Solo
		 * cerrar la misma...
		 */
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_button_back, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		Log.i("L91Find_By_Text", "onDestroy...");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i("L91Find_By_Text", "onPause...");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("L91Find_By_Text", "onResume...");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("L91Find_By_Text", "onRestart...");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the analytics session spans the visible period.
		EasyTracker.getInstance().activityStart(this);
		Log.i("L91Find_By_Text", "onStart...");

		// Creamos de nuevo el controlador de busqueda por texto y lo lanzamos
		if (find_by_text_c != null) {
			find_by_text_c = null;
		}
		// run() is called directly, so the controller's work happens on the calling thread inside
		// onStart rather than on a new thread.
		find_by_text_c = new L91Find_By_Text_controller(this);
		find_by_text_c.run();
	}

	@Override
	public void onStop() {
		// Saved before super.onStop so settings changed while this screen was shown are kept even
		// if the process is ended after stopping.
		AppConfig_Obj_Serialize.write_persistent_data(this, AppConfig); // Guardamos AppConfig

		EasyTracker.getInstance().activityStop(this);
		Log.i("L91Find_By_Text", "onStop...");
		super.onStop();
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The switch has no cases, so every item ends up enabled each time the menu is prepared.
		for (int i=0;i<menu.size();i++) {
			MenuItem Menu_btn = menu.getItem(i);
			switch (Menu_btn.getItemId()) {
			}
			Menu_btn.setEnabled(true);
		}
		return true;
	}
}
