package com.lornetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lornetro.images.L91ImageGestor;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.latitud91.AppConfig_Obj_Serialize;

/**
 * 
 * Esta Activity muestra en pantalla la imagen solicitada en mayor resolucion.
 *  
 */
public class L91Activity_show_image extends Activity {
	
	AppConfig_Obj AppConfig;
	String ID_Imagen = null;
	String Show_Size = null;
	
	private GoogleAnalytics mGaInstance;
	private Tracker         mGaTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppConfig = AppConfig_Obj.getInstance();
		if (AppConfig == null)
			Log.e("L91Activity_show_image.onCreate", "AppConfig es null !!");

		
		//Comprobamos si hay que salir de la App ...
		if (AppConfig.Has_To_Exit_App) {
			Log.i("L91Activity_show_image.onCreate", "Has_To_Exit_App es true - Cerramos activity !!");
			finish();
		}
		else {
			
			//Recogemos parametros de la llamada a esta Activity...
			Bundle bun = getIntent().getExtras();
			// With no extras, bun is null. The exception is caught and ID_Imagen stays null, so
			// onStart closes the screen.
			try {
				ID_Imagen = bun.getString("ID_Imagen");
				Show_Size = bun.getString("Show_Size");
			} catch (Exception e) {
				Log.e("L91Activity_show_image.onCreate", "NO se ha podido recuperar la oferta a mostrar !!");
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
		// Paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
		
		//Indicamos la Activity actual en el ImageGestor
		L91ImageGestor.setActual_Activity(this);
		
		// If the shared config has not been loaded from storage yet, it is read now. On a failed
		// read, the serializer's failure path fills it instead.
		if (!AppConfig.PersistentLoad) {
			//Creamos el AppConfig tal y como quedó....
			boolean done_ok = AppConfig_Obj_Serialize.read_persistent_data(this);
			if (done_ok)
				AppConfig_Obj.Serializador.set_Data_Readed_To_AppConfig(AppConfig);
			else
				AppConfig_Obj.Serializador.set_Data_Readed_To_AppConfig_OnReadFailure(AppConfig);
		}
		
		// Obtenemos ImageGestor
		L91ImageGestor imgs_gestor = AppConfig_Obj.getInstance().imgs_gestor;
		
		if (ID_Imagen != null) {
			Log.i("L91Activity_show_image.onStart", "Visualizando imagen en pantalla");
			
			// The layout is set only when there is an image id to show.
			setContentView(R.layout.image_view_full_scr);
			setTitle(R.string.title_show_image_full_scr);
			
			ImageView image;
			
			//Cargamos la imagen para el ID_Imagen actual
			image=(ImageView) this.findViewById(R.id.image_view_full_scr_img);
			// If the view is missing from the layout, loading is skipped, but the analytics view
			// below is still sent.
			if (image == null) {
				Log.e("L91Activity_show_image.onStart", "image es null !!");
			} else {
				// Always requests the URL_Image_500x500 variant for this id.
				imgs_gestor.load_for_ImageView(image, ID_Imagen, AppConfig_Obj.URL_Image_500x500);
			}
			
			// Get the GoogleAnalytics singleton. Note that the SDK uses
	        // the application context to avoid leaking the current context.
	        mGaInstance = GoogleAnalytics.getInstance(this);
	
	        // Use the GoogleAnalytics singleton to get a Tracker.
	        mGaTracker = mGaInstance.getTracker(
	                AppConfig_Obj.ga_Tracker_Id_L91);
	
	        // Set a screen name here.
	        mGaTracker.sendView("/android/" + AppConfig_Obj.App_CodeName + "/show-image/" + ID_Imagen + 
	        		( AppConfig.user_id != null ? "/" + AppConfig.user_id : "" ) );
			
		} else {
			Log.e("L91Activity_show_image.onStart", "ID_marker es null !!");
			finish();
		}
		
	}
	
	
	@Override
	public void onStop() {
		EasyTracker.getInstance().activityStop(this);

		Log.i("L91Activity_show_image.onStop", "onStop...");
		
		super.onStop();
	}

}
