package com.lornetro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lornetro.latitud91.L91loginscreen;
import com.lornetro.latitud91.L91logout;
import com.lornetro.offers.L91offers_controller;

/*
 * Responsable de lanzar todas y cada una de las activities de la aplicacion 
 */

public class L91Launch_Activities {
	private static L91loginscreen logins_scr = null;
	private L91offers_controller offers_c = null; // Controlador de todas las ofertas
	
	/*
	 * Cerramos la sesion del usuario y finalizamos la activity
	 */
	public boolean do_logout(Activity L91Activity) {
		// The session is closed before the activity finishes. Always returns true, so menu
		// handlers can return the result as handled.
		L91logout unlog = new L91logout();
		unlog.run(L91Activity);
		Log.i("L91Launch_Activities.do_logout","Salimos. Finalizamos activity...");
	    L91Activity.finish();
	    return true;
	}
	
	/*
	 * Lanzamos la ventana para hacer busqueda de lugares/ofertas por texto
	 */
	public void launch_find_by_text(Activity L91Activity){
		// Each launcher builds an explicit intent for a fixed class with an empty bundle. Starting
		// it from the calling activity leaves that activity underneath in the back stack.
		Intent intent = new Intent();
		Bundle bun = new Bundle();
	    intent.setClass(L91Activity.getApplicationContext(), L91Find_By_Text.class);
	    intent.putExtras(bun); 
	    L91Activity.startActivity(intent);
	}
	
	/*
	 * Lanzamos la ventana de muestra de los ultimos lugares
	 */
	public void launch_last_places(Activity L91Activity) {
		Intent intent = new Intent();
		Bundle bun = new Bundle();
	    intent.setClass(L91Activity.getApplicationContext(), L91Activity_last_places.class);
	    intent.putExtras(bun); 
	    L91Activity.startActivity(intent);		
	}
	
	/*
	 * Lanzamos la ventana de muestra de la ultimas ofertas. Ya sea publicas y privadas 
	 */
	public void launch_last_offers(Activity L91Activity) {
		Intent intent = new Intent();
		Bundle bun = new Bundle();
	    intent.setClass(L91Activity.getApplicationContext(), L91Activity_last_offers.class);
	    intent.putExtras(bun); 
	    L91Activity.startActivity(intent);		
	}

	/*
	 * Lanzamos la ventana de pedir logins (mail y contraseya)
	 */
	public void launch_login(Activity L91Activity) {
		Intent intent = new Intent();
		Bundle bun = new Bundle();
	    intent.setClass(L91Activity.getApplicationContext(), L91Activity_login.class);
	    intent.putExtras(bun); 
	    L91Activity.startActivity(intent);
	}

	/*
	 * Lanzamos la ventana de ofertas del cliente en el momento actual
	 */
	public void launch_offers_around(Activity L91Activity) {
		Intent intent = new Intent();
		Bundle bun = new Bundle();
	    intent.setClass(L91Activity.getApplicationContext(), L91Activity_offers_around.class);
	    intent.putExtras(bun); 
	    L91Activity.startActivity(intent);
	}
	
	public void launch_places_around(Activity L91Activity) {
		Intent intent = new Intent();
		Bundle bun = new Bundle();
	    intent.setClass(L91Activity.getApplicationContext(), L91Activity_places_around.class);
	    intent.putExtras(bun); 
	    L91Activity.startActivity(intent);
	}
}
