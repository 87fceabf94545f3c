/*
 * Opens the add-comment screen for the place given by the "Marker_id" extra, using the
 * "Page_Title" extra as the title or a string resource when it is missing. All the work happens in
 * onCreate. Unless the app-wide exit flag is set, it builds the add-comment helper and runs it at
 * once. onStart and onStop only report the activity to analytics.
 */
package com.lornetro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.lornetro.comments.L91AddComment;
import com.lornetro.latitud91.AppConfig_Obj;

/**
 * 
 * Esta Activity muestra en pantalla un cuadro de texto para
 *  añadir un comentario.
 * 
 */
public class L91AddCommentActivity extends Activity {
	
	AppConfig_Obj  AppConfig;
	String marker_id = null;
	L91AddComment Add_Comment_Obj = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppConfig = AppConfig_Obj.getInstance();
		if (AppConfig == null)
			Log.e("L91AddCommentActivity.onCreate", "AppConfig es null !!");

		
		//Comprobamos si hay que salir de la App ...
		if (AppConfig.Has_To_Exit_App) {
			Log.i("L91AddCommentActivity.onCreate", "Has_To_Exit_App es true - Cerramos activity !!");
			finish();
		}
		else {
			
			//Recogemos parametros de la llamada a esta Activity...
			Bundle bun = getIntent().getExtras();
			try {
				// The key here is "Marker_id", not the "ID_marker" read by the place screen. A
				// missing value closes the activity before any helper is created.
				marker_id = bun.getString("Marker_id");
				if (marker_id == null) {
					Log.e("L91AddCommentActivity.onCreate", "marker_id es null, saliendo del mapa !!");
					finish();
					return;
				}
				
				String Page_Title = bun.getString("Page_Title");
				if (Page_Title == null) {
					Log.e("L91AddCommentActivity.onCreate", "Page_Title es null !!");
					// A missing title is only logged, and the default add-comment title is used
					// instead.
					Page_Title = getString(R.string.title_add_comment);
				}
				
				/// Insertamos el comentario
				Add_Comment_Obj = new L91AddComment(this, marker_id, Page_Title);
				Add_Comment_Obj.run();
				
			} catch (Exception e) {
				Log.e("L91AddCommentActivity.onCreate", "NO se ha podido recuperar la oferta a mostrar !!");
			}
			
		}
	}

	
	@Override 
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	
	
	@Override
	public void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

}
