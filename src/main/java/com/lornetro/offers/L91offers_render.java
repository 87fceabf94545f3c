package com.lornetro.offers;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lornetro.activities.R;
import com.lornetro.latitud91.AppConfig_Obj;

import java.util.ArrayList;

public class L91offers_render {
	
	// Instancia a la configuracion de la app
	private AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();

	
	/**
	 * Anade todas las ofertas contenidas en Lista_ofertas en la vista lista
	 * @param L91Activity
	 * @param Lista_Ofertas
	 */
	public void add_offers_to_panel(Activity  L91Activity, ArrayList<L91offer> Lista_Ofertas,  View layout_ofertas,  ListView Layout_lista){
			// A new adapter replaces the previous one on every call. It is built with the
			// application context, not the activity.
			L91offer_listview_ArrayAdapter adapter = new L91offer_listview_ArrayAdapter(L91Activity.getApplicationContext(), R.layout.offers_listview_item, R.id.ly_offers_listview_item, Lista_Ofertas);	
			Layout_lista.setAdapter(adapter);

	}

}
