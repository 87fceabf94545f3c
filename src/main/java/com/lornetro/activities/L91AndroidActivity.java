package com.lornetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.lornetro.filter.L91filter_controller;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.latitud91.AppConfig_Obj_Serialize;
import com.lornetro.news.L91mobile_news;

/**
 * Entry activity: it loads the saved config, opens one of the listing pages and stays below it. It
 * closes itself when the shared config asks the app to exit.
 */
public class L91AndroidActivity extends Activity implements IL91General_logged_activity {
	private AppConfig_Obj AppConfig;
	/**
	 * Set once a page has been opened, so coming back here does not open a second one unless a
	 * login was just done.
	 */
	private boolean App_Was_Launched = false;
	/**
	 * Guards against calling finish() twice, since onStart, onRestart and select_page_to_show can
	 * each decide to close.
	 */
	private boolean Activity_Is_Finishing = false;
	private L91Launch_Activities Launch_Act = null;
	private L91general_menu Logged_Menu = null;

	/*
	 * Obtenemos el contenido de las noticias de la aplicacion movil
	 */
	private void get_mbl_news() {
		L91mobile_news mbl =  new L91mobile_news(this);
		Thread thread = new Thread(mbl);
	    thread.start();
	}

	// Login realizado correctamente
	public void login_done() {
		this.select_page_to_show();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("L91AndroidActivity.onCreate", "onCreate...");
		Launch_Act = new L91Launch_Activities();
		Logged_Menu = new L91general_menu(this, Launch_Act);
		AppConfig = AppConfig_Obj.getInstance();
		// The flag lives in a shared singleton and can still be true from an earlier exit in the
		// same process.
		AppConfig.Has_To_Exit_App = false; // Importante no salir
		if (!AppConfig_Obj.URL_Server.equals("www.mapsite.example"))
			Log.e("L91AndroidActivity.onCreate","OJO !!! EL SERVER DE LA APP ACTUAL NO APUNTA A MAPSITE !!");
		L91filter_controller.inicialize_filter(this);
		AppConfig_Obj.get_Mbl_Actual_Version(this);
		// News are fetched on a separate thread so onCreate does not wait on them.
		this.get_mbl_news();	// Generamos un thread para sacar las noticias sobre la app mobile
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return Logged_Menu.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		Log.i("L91AndroidActivity.onDestroy", "onDestroy...");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i("L91AndroidActivity.onPause", "onPause...");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.i("L91AndroidActivity.onResume", "onResume...");
		super.onResume();
	}

	@Override
	public void onRestart() {
		Log.i("L91AndroidActivity.onRestart", "onRestart...");
		super.onRestart();
		// Coming back from an opened page closes this activity, except right after a login or
		// logout, when onStart chooses the page again.
		if (
				(AppConfig_Obj.getInstance().Has_To_Exit_App || App_Was_Launched) &&
				AppConfig_Obj.getInstance().Logged_Just_Now == false &&
				AppConfig_Obj.getInstance().UnLogged_Just_Now == false &&
				!Activity_Is_Finishing
			) {
			Activity_Is_Finishing = true;
			Log.i("L91AndroidActivity.onRestart", "Has_To_Exit_App es true - Cerramos activity !!");
			this.finish();
		}
	}

	@Override
	public void onStart() {
		Log.i("L91AndroidActivity.onStart", "onStart...");
		super.onStart();
		if (AppConfig_Obj.getInstance().Has_To_Exit_App) {
			// Cerramos la activity !
			if (!Activity_Is_Finishing) {
				Activity_Is_Finishing = true;
				Log.i("L91AndroidActivity.onStart", "Has_To_Exit_App es true - Cerramos activity !!");
				this.finish();
			}
		} else {
			// Leemos (serializado) datos persistentes AppConfig
			if (!AppConfig.PersistentLoad) {
				boolean done_ok = AppConfig_Obj_Serialize.read_persistent_data(this);
				if (done_ok) {
					AppConfig_Obj.Serializador.set_Data_Readed_To_AppConfig(AppConfig);
				} else {
					AppConfig_Obj.Serializador.set_Data_Readed_To_AppConfig_OnReadFailure(AppConfig);
				}
			}
			// Runs after the load so the page choice sees the loaded configuration.
			this.select_page_to_show();
		}
	}

	@Override
	public void onStop() {
		Log.i("L91AndroidActivity.onStop", "onStop...");
		AppConfig_Obj_Serialize.write_persistent_data(this, AppConfig); // Guardamos AppConfig
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Boolean Returned = Logged_Menu.onOptionsItemSelected(this, item);
		// A null from the shared menu means it did not handle the item, so the framework gets it.
		if (Returned==null) {
			return super.onOptionsItemSelected(item);
		} else 
			return Returned;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return Logged_Menu.onPrepareOptionsMenu(menu,"PAGE_MAIN_ACTIVITY");
	}

	@Override
	public void IActualize_data(boolean Action_By_User) {
	}

	// Metodo que pintara una u otra pagina dependiendo del usuario y de lo que
	// ha querido visualizar en el mismo (en AppConfig_Obj)
	private void select_page_to_show() {
		// Evitamos 2 tipos de errores:
		// 1. volver a ser activados en una aplicacion ya finalizada y abrir la
		// pagina de last_places
		//    hay que comprobar que la aplicacion no ha sido previamente lanzada.
		// 2. volver a ser activados en una aplicacion ya finalizada y abrir la
		// pagina de last_places
		//    hay que comprobar que la aplicacion no ha sido previamente lanzada
		//    salvo que se haya hecho un login desde la aplicacion. En este caso
		//    si se cumple que la app es lanzada y ademas AppConfig.Logged_Just_Now == true
        if (
        		!AppConfig.Has_To_Exit_App && 
        		(!App_Was_Launched || AppConfig.Logged_Just_Now)
        	) {
        	App_Was_Launched = true;	// Avisamos que la aplicacion ha sido lanzada
        } else {
        	if (
        				(AppConfig.Has_To_Exit_App) && 
        				!Activity_Is_Finishing
        		) {
        		// An exit was requested, so no page is opened.
        		Activity_Is_Finishing = true;
        		this.finish();
        		return;
        	}
        }
        // Si la activity ya se esta cerrando no lanzamos ninguna pagina
        if (this.isFinishing())
			Log.e("L91AndroidActivity.select_page_to_show", "Activity con isFinishing=true, luego no mostramos paginas");
		else {
        	// A null page means PLACES_LAST, and any unknown value also ends in the last-places
        	// page.
        	if (AppConfig.Actual_Page==null)
        		AppConfig.Actual_Page = "PLACES_LAST";	// by default
        	if (AppConfig.Actual_Page.equals("OFFERS_AROUND")) {
        		Launch_Act.launch_offers_around(this);
        	} else
	        if (AppConfig.Actual_Page.equals("OFFERS_LAST")) {
	        	Launch_Act.launch_last_offers(this);
	        } else
	        if (AppConfig.Actual_Page.equals("PLACES_AROUND")) {
	        	Launch_Act.launch_places_around(this);
	        } else
	        if (AppConfig.Actual_Page.equals("PLACES_LAST")) {
	        	Launch_Act.launch_last_places(this); // <- Default activity
	        } else {
	        	// Por defecto ultimos lugares !
	        	Log.e("L91AndroidActivity.select_page_to_show", "NO se reconode el tipo de pagina a poner. Se ponen ultimas ofertas!!");
	        	Launch_Act.launch_last_places(this);
	        }
    	}
	}
}
