package com.lornetro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lornetro.latitud91.AppConfig_Obj;

/**
 * 
 * Esta Activity muestra en pantalla la imagen de splash de Latitude91
 * 
 *   Despues inicia el activity L91AndroidActivity.
 *    
 *   Esta Activity existira durante muy poco tiempo.
 *   
 */

public class L91Activity_splash extends Activity {
	
	/**
	 * Ensures only one stop runnable is posted, though onStart, onRestart and onResume each check
	 * Has_To_Exit_App.
	 */
	private boolean Activity_Is_Finishing = false ;
	
	/** Posts the start of the app; what it still holds is dropped when the splash is destroyed. */
	private Handler Handler_Start_App = null;
	
	/**
	 * Opens L91AndroidActivity, then finishes the splash so it is not left behind in the back
	 * stack.
	 */
	private Runnable getRunnable_Start_App(){
		
		Runnable runnable = new Runnable() {
		    public void run() {
		    	//Creamos el Intent de esta app y lo lanzamos
		    	Intent intent=new Intent();
				
		    	intent.setClass(getApplicationContext(), L91AndroidActivity.class);
		    	
				startActivity(intent);
				
				finish();
				
		    }
		};
		
		return runnable;
		
	}
	
	
	private Runnable getRunnable_Stop_App(){
		
		Runnable runnable = new Runnable() {
		    public void run() {
		    	try {
		    		Log.i("L91Activity_splash.getRunnable_Stop_App", ".Has_To_Exit_App=false !! ");
					// Clears the exit request before finishing. The process is then killed, which
					// ends every activity in it.
					AppConfig_Obj.getInstance().Has_To_Exit_App = false;
					Log.i("L91Activity_splash.getRunnable_Stop_App", "Cerramos activity !!");
					finish();
					
					Log.i("L91Activity_splash.getRunnable_Stop_App", "Killing Process !!");
					// killProcess on our own pid ends the whole app process, not just this
					// activity.
					int pid = android.os.Process.myPid();    
					android.os.Process.killProcess(pid);   
		    		
				} catch (Exception e) {
					Log.e("L91Activity_splash.getRunnable_Stop_App", "Ha fallado al hacer el finish de la App", e);
				}
		    }
		};
		
		return runnable;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i("L91Activity_splash.onCreate", "Create splash");
		
		setContentView(R.layout.splash_screen);
		setTitle("Latitude91");
		
		//Creamos el handler para que lance el siguiente Activity...
		Handler_Start_App = new Handler();
		// Shows the splash for 2000 ms. The Handler posts to this thread's looper, so the runnable
		// runs on the UI thread.
		Handler_Start_App.postDelayed(getRunnable_Start_App(), 2000);
		
	}
	
	@Override
	public void onDestroy(){
		Log.i("L91Activity_splash.onDestroy", "onDestroy...");
		Handler_Start_App.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	@Override
	public void onPause(){
		Log.i("L91Activity_splash.onPause", "Pause splash");
		
		super.onPause();
	}

	@Override
	public void onResume(){
		Log.i("L91Activity_splash.onResume", "Resume splash");
		super.onResume();

		AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();
		
		//Comprobamos si hay que salir de la App ...
		if (AppConfig.Has_To_Exit_App){
			if (!Activity_Is_Finishing) {
				Activity_Is_Finishing = true ;
				Handler handler = new Handler();
				// Waits 1000 ms, then clears the flag, finishes and kills the process.
				handler.postDelayed(getRunnable_Stop_App(), 1000);
				Log.i("L91Activity_splash.onResume", "Has_To_Exit_App es true - Cerramos activity !!");
			}
		}
		
	}
	
	
	@Override
	public void onRestart(){
		Log.i("L91Activity_splash.onRestart", "Restart splash");
		super.onRestart();
		
		AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();
		
		//Comprobamos si hay que salir de la App ...
		if (AppConfig.Has_To_Exit_App){
			if (!Activity_Is_Finishing) {
				Activity_Is_Finishing = true ;
				Handler handler = new Handler();
				handler.postDelayed(getRunnable_Stop_App(), 1000);
				
				Log.i("L91Activity_splash.onRestart", "Has_To_Exit_App es true - Cerramos activity !!");
			}
		}
		
	}
	
	@Override
	public void onStart(){
		Log.i("L91Activity_splash.onStart", "Start splash");
		super.onStart();
		
		AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();
		
		//Comprobamos si hay que salir de la App ...
		if (AppConfig.Has_To_Exit_App) {
			if (!Activity_Is_Finishing) {
				Activity_Is_Finishing = true ;
				Handler handler = new Handler();
				handler.postDelayed(getRunnable_Stop_App(), 1000);
				Log.i("L91Activity_splash.onStart", "Has_To_Exit_App es true - Cerramos activity !!");
			}
		}
		
	}
	


}
