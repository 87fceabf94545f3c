/*
 * Shows a single place, chosen by the "ID_marker" extra, through a place-info helper built with an
 * offers controller and a comments controller. onCreate checks the app-wide exit flag and reads
 * the extra. onStart loads the persisted config if it is not loaded yet, then runs the helper, or
 * closes the activity when no id arrived. When a child activity started with request code 0
 * returns RESULT_OK, the comment it sends back is copied into the public static New_Comment. The
 * menu holds only a back button.
 */
package com.lornetro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.lornetro.comments.L91comment;
import com.lornetro.comments.L91comments_controller;
import com.lornetro.images.L91ImageGestor;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.latitud91.AppConfig_Obj_Serialize;
import com.lornetro.offers.L91offers_controller;
import com.lornetro.places.L91place_info;

/**
 * 
 * Esta Activity muestra en pantalla informacion
 *  del lugar seleccionado .
 *  
 */
public class L91Activity_place_info extends Activity {
	
	AppConfig_Obj AppConfig;
	/**
	 * Stays null when the intent has no extras or no "ID_marker" key, and onStart then closes the
	 * activity.
	 */
	String ID_marker = null;
	private L91offers_controller offers_c = null;
	private L91comments_controller comments_c = null;
	
	/// Comentario añadido en este dispositivo
	public static L91comment New_Comment = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppConfig = AppConfig_Obj.getInstance();
		if (AppConfig == null)
			Log.e("L91Activity_place_info.onCreate", "AppConfig es null !!");

		
		//Comprobamos si hay que salir de la App ...
		if (AppConfig.Has_To_Exit_App) {
			Log.i("L91Activity_place_info.onCreate", "Has_To_Exit_App es true - Cerramos activity !!");
			finish();
		}
		else {
			
			//Recogemos parametros de la llamada a esta Activity...
			Bundle extras = getIntent().getExtras();
			// getExtras() returns null when the intent carries no extras; the catch turns the
			// failed call into a log line and leaves ID_marker null.
			try {
				ID_marker = extras.getString("ID_marker");
			} catch (Exception e) {
				Log.e("L91Activity_place_info.onCreate", "NO se ha podido recuperar la oferta a mostrar !!");
			}
			
		}
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Only request code 0 with RESULT_OK is handled; a cancelled or other result leaves
         // New_Comment unchanged.
         if (requestCode == 0) {
             // Make sure the request was successful
             if (resultCode == RESULT_OK) 
             {
            	// Recogemos el comentario añadido
            	 L91comment Comentario = new L91comment();
            	 // These keys must match the ones set by the activity that sends the result;
            	 // "text_comment" goes into description.
            	 Comentario.comment_id = data.getStringExtra("comment_id");
            	 Comentario.marker_id = data.getStringExtra("marker_id");
            	 Comentario.lang_name = data.getStringExtra("lang_name");
            	 Comentario.description = data.getStringExtra("text_comment");
            	 
            	 New_Comment = Comentario;
                 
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
	public boolean onOptionsItemSelected(MenuItem item) {
		 boolean Response = false;
	    
	    // Handle item selection
	    switch (item.getItemId()) {
	    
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
		// Every item is enabled again each time the menu is about to be shown; the value from
		// getItemId() is not used.
		for (int i=0; i<menu.size(); i++) {
			MenuItem Menu_btn = menu.getItem(i);
    		Menu_btn.getItemId();
    			
    		//Por defecto los habilitamos
    		Menu_btn.setEnabled(true);
    	}
	    return true;
    }
	
	@Override 
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		
		// If the config has not been loaded from storage yet, it is read here; a failed read uses
		// a separate setter instead of the normal one.
		if (!AppConfig.PersistentLoad) {
			boolean done_ok = AppConfig_Obj_Serialize.read_persistent_data(this);
			if (done_ok)
				AppConfig_Obj.Serializador.set_Data_Readed_To_AppConfig(AppConfig);
			else
				AppConfig_Obj.Serializador.set_Data_Readed_To_AppConfig_OnReadFailure(AppConfig);
		}
		
		// Both controllers are created only once and reused on later starts.
		if (offers_c == null) {
			offers_c = new L91offers_controller();
		}
		
		if (comments_c == null) {
			comments_c = new L91comments_controller();
		}
		
		
		// Obtenemos ImageGestor
		L91ImageGestor imgs_gestor = AppConfig_Obj.getInstance().imgs_gestor;
		
		if (ID_marker != null) {
			Log.i("L91Activity_place_info.onStart", "Visualizando lugar en pantalla");
			
			//Accedemos al lugar a mostrar
			L91place_info info_place = new L91place_info(this, offers_c, comments_c);
			// A new helper is built and run on each onStart, so the place is shown again each time
			// the activity returns to the foreground.
			info_place.run(ID_marker);
			
		} else {
			Log.e("L91Activity_place_info.onStart", "ID_marker es null !!");
			finish();
		}
		
	}
	
	@Override
	public void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

}
