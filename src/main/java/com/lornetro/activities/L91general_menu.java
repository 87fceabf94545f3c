package com.lornetro.activities;

import android.app.Activity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lornetro.latitud91.AppConfig_Obj;

/*
 * Function del menu general aplicado a todas las activities es lanzar 
 * las correspondientes paginas. Ahi solo deberemos sumar el objeto general
 * L91launch que se encargara de lanzar cada pagina y ella por si sola ya 
 * manejara la logica del usuario y logeo-unlogeo.
 * 
 */
public class L91general_menu {
	private Activity L91Activity=null;
	private IL91General_logged_activity IGLAL91Activity = null;
	private L91Launch_Activities Launch_Act	= null;
	
	/**
	 * The argument must also be an Activity, because it is cast to one here. Any other implementer
	 * throws ClassCastException.
	 */
	public L91general_menu (IL91General_logged_activity L91Activity, L91Launch_Activities Launch_Act) {
		this.L91Activity = (Activity)L91Activity;	// Por comodidad para no realizar casting
		IGLAL91Activity = L91Activity;				// Opciones que solo contiene la l91activity
		this.Launch_Act = Launch_Act;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = L91Activity.getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}
	
	/**
	 * Returns true when the item was handled and null when the caller should pass it to the
	 * framework.
	 */
	public Boolean onOptionsItemSelected(Activity L91Activity, MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_places_last : // Hemos seleccionado los ultimos locales
			Launch_Act.launch_last_places(L91Activity);
			return true;
		case R.id.menu_places_around : // Hemos seleccionado los lugares que hay a nuestro alrededor
			Launch_Act.launch_places_around(L91Activity);
			return true;
		case R.id.menu_offers_last : // Hemos seleccionado las ofertas publicas visibles
			Launch_Act.launch_last_offers(L91Activity);
			return true;
		case R.id.menu_offers_around : // Hemos seleccionado las ofertas que hay a nuestro alrededor
			Launch_Act.launch_offers_around(L91Activity);
			return true;
				case R.id.menu_offers_logout : 	// Hemos seleccionado LOGOUT
					Log.i("L91general_menu.onOptionsItemSelected","MENU LOGOUT. Salimos. Finalizamos activity...");
					// do_logout also finishes the calling activity.
					Launch_Act.do_logout(L91Activity);
				    return true;
				case R.id.menu_offers_login : // Hemos seleccionado LOGIN para entrar a zona usuario
					Log.i("L91general_menu.onOptionsItemSelected","MENU LOGIN.");
					Launch_Act.launch_login(L91Activity);
					return true;
				case R.id.menu_actualize:	
					// After the refresh, control goes on to default and returns null, so the
					// caller still hands the item to the framework.
					IGLAL91Activity.IActualize_data(true);	// Actualizamos datos (borramos cache)
					// sigue al caso por defecto
		default:
			return null;
		}
	}
	
	public boolean onPrepareOptionsMenu(Menu menu, String Actual_Page) {
		for (int i=0;i<menu.size();i++) {
			MenuItem Menu_btn = menu.getItem(i);
			switch (Menu_btn.getItemId()) {
			// Cases that end in continue skip the final setEnabled(true) and keep the state set
			// here. The refresh case ends in break, so it is always re-enabled.
			case R.id.menu_places_last  : {
				if (Actual_Page=="PLACES_LAST") Menu_btn.setEnabled(false);
				else Menu_btn.setEnabled(true); continue;
			}
			case R.id.menu_places_around : {
				if (Actual_Page=="PLACES_AROUND") Menu_btn.setEnabled(false);
				else Menu_btn.setEnabled(true); continue;
			}
			case R.id.menu_offers_last : {
				// The last-offers item is hidden when the config turns it off. Otherwise it is
				// disabled only on its own page.
				if (AppConfig_Obj.getInstance().Show_Last_Offers==false)
							Menu_btn.setVisible(false);
							else {
								if (Actual_Page=="OFFERS_LAST")
									Menu_btn.setEnabled(false);
								else Menu_btn.setEnabled(true);
							}
				continue;
			}
			case R.id.menu_offers_around  : {
				if (Actual_Page=="OFFERS_AROUND") Menu_btn.setEnabled(false);
				else Menu_btn.setEnabled(true); continue;
			}
			case R.id.menu_offers_logout : { 
				// Logout is shown only when a session key exists. Login is shown only without one,
				// and never on the login page itself.
				if (AppConfig_Obj.getInstance().l91_segkey==null)
					Menu_btn.setVisible(false);
				else Menu_btn.setVisible(true);
				continue;
			}
			case R.id.menu_offers_login : { 
				if (AppConfig_Obj.getInstance().l91_segkey==null) {
					if (Actual_Page=="PAGE_LOGIN") {
						Menu_btn.setEnabled(false);
						Menu_btn.setVisible(false);
					}
					else {
						Menu_btn.setVisible(true);
						Menu_btn.setEnabled(true);
					}
				}	else Menu_btn.setVisible(false);
				continue;
			}
			case R.id.menu_actualize: {	
				// Refresh is shown only on the four listing pages.
				if (Actual_Page=="PLACES_LAST"
					|| Actual_Page=="PLACES_AROUND"
					|| Actual_Page=="OFFERS_LAST"
					|| Actual_Page=="OFFERS_AROUND") {
					Menu_btn.setVisible(true);
				} else {
					Menu_btn.setVisible(false);
				}
				break;
			}
			default: break;
			}
			Menu_btn.setEnabled(true);
		}
		return true;
	}
}
