/*
 * Connects the filter dialog to an IL91filter_information listener and builds the filter's fixed
 * catalogue. inicialize_filter fills the shared AppConfig_Obj filter with four categories and
 * their criteria. show_filter rebuilds that catalogue if it is empty, then creates, initialises
 * and shows a new L91FilterDialog bound to this controller. When the user presses OK or see-all,
 * control returns through Filter_Has_Changed, which passes the notice on to the listener.
 */
package com.lornetro.filter;

import android.app.Activity;
import android.util.Log;

import com.lornetro.latitud91.AppConfig_Obj;

public class L91filter_controller {

	/**
	 * Receives every change notification; it must be non-null by the time the dialog's buttons are
	 * pressed.
	 */
	private IL91filter_information Parent = null;
	
	public L91filter_controller(IL91filter_information parent) {
		Parent = parent;
	}
	
	public void Filter_Has_Changed(boolean Action_By_User ){
		// Passes on only the flag; the changed state itself is in the shared AppConfig_Obj filter,
		// not in this call.
		Parent.IFilter_Has_Changed(Action_By_User);
	}
	
	/**
	 * Static, so it can run before any controller exists. Each call puts new category objects
	 * under the same keys, so a second call replaces the existing category objects, and any
	 * checked state they held, rather than adding duplicates.
	 */
	public static void inicialize_filter(Activity L91Activity){

		AppConfig_Obj  AppConfig = AppConfig_Obj.getInstance();
		
		
		L91FilterCateg Categ_Food = new L91FilterCateg(L91Activity, "FOOD");
		// The category is registered before its criteria are added; since the map holds this same
		// object, the criteria added afterwards still become part of the filter.
		AppConfig.Filtro_Categs.add_categ("FOOD", Categ_Food);
		// Criteria are keyed by the same string passed to get_new_instance, so within one category
		// a repeated key would replace the earlier criterion.
		Categ_Food.Lista_Criterios.put("BAR", L91FilterCriteria.get_new_instance(L91Activity,"BAR"));
		Categ_Food.Lista_Criterios.put("ITINERANT", L91FilterCriteria.get_new_instance(L91Activity,"ITINERANT"));
		Categ_Food.Lista_Criterios.put("MARKET", L91FilterCriteria.get_new_instance(L91Activity,"MARKET"));
		Categ_Food.Lista_Criterios.put("NIGHTLOCAL", L91FilterCriteria.get_new_instance(L91Activity,"NIGHTLOCAL"));
		Categ_Food.Lista_Criterios.put("PUB", L91FilterCriteria.get_new_instance(L91Activity,"PUB"));
		Categ_Food.Lista_Criterios.put("REST", L91FilterCriteria.get_new_instance(L91Activity,"REST"));

		L91FilterCateg Categ_Shop = new L91FilterCateg(L91Activity, "SHOP");
		AppConfig.Filtro_Categs.add_categ("SHOP", Categ_Shop);
		Categ_Shop.Lista_Criterios.put("ALIMENTATION", L91FilterCriteria.get_new_instance(L91Activity,"ALIMENTATION"));
		Categ_Shop.Lista_Criterios.put("ARTSHOP", L91FilterCriteria.get_new_instance(L91Activity,"ARTSHOP"));
		Categ_Shop.Lista_Criterios.put("AUTOMOTIVE", L91FilterCriteria.get_new_instance(L91Activity,"AUTOMOTIVE"));
		Categ_Shop.Lista_Criterios.put("BABYS", L91FilterCriteria.get_new_instance(L91Activity,"BABYS"));
		Categ_Shop.Lista_Criterios.put("BOOKSHOP", L91FilterCriteria.get_new_instance(L91Activity,"BOOKSHOP"));
		Categ_Shop.Lista_Criterios.put("DECORATION", L91FilterCriteria.get_new_instance(L91Activity,"DECORATION"));
		Categ_Shop.Lista_Criterios.put("DRESSSHOP", L91FilterCriteria.get_new_instance(L91Activity,"DRESSSHOP"));
		Categ_Shop.Lista_Criterios.put("GIFTS", L91FilterCriteria.get_new_instance(L91Activity,"GIFTS"));
		Categ_Shop.Lista_Criterios.put("HEALTH", L91FilterCriteria.get_new_instance(L91Activity,"HEALTH"));
		Categ_Shop.Lista_Criterios.put("JEWELRY", L91FilterCriteria.get_new_instance(L91Activity,"JEWELRY"));
		Categ_Shop.Lista_Criterios.put("ORGEVENTS", L91FilterCriteria.get_new_instance(L91Activity,"ORGEVENTS"));
		Categ_Shop.Lista_Criterios.put("PETS", L91FilterCriteria.get_new_instance(L91Activity,"PETS"));
		Categ_Shop.Lista_Criterios.put("SERVICES", L91FilterCriteria.get_new_instance(L91Activity,"SERVICES"));
		Categ_Shop.Lista_Criterios.put("SHOES", L91FilterCriteria.get_new_instance(L91Activity,"SHOES"));
		Categ_Shop.Lista_Criterios.put("SHOPCENTER", L91FilterCriteria.get_new_instance(L91Activity,"SHOPCENTER"));
		Categ_Shop.Lista_Criterios.put("SOUVENIRSHOP", L91FilterCriteria.get_new_instance(L91Activity,"SOUVENIRSHOP"));
		Categ_Shop.Lista_Criterios.put("SPA", L91FilterCriteria.get_new_instance(L91Activity,"SPA"));
		Categ_Shop.Lista_Criterios.put("SPORTS", L91FilterCriteria.get_new_instance(L91Activity,"SPORTS"));
		Categ_Shop.Lista_Criterios.put("TECHSHOP", L91FilterCriteria.get_new_instance(L91Activity,"TECHSHOP"));
		Categ_Shop.Lista_Criterios.put("TRVLAGENCY", L91FilterCriteria.get_new_instance(L91Activity,"TRVLAGENCY"));

		// SPA and SPORTS also appear under SHOP, but each category gets its own criterion
		// instances, so their checked flags are independent.
		L91FilterCateg Categ_Visit = new L91FilterCateg(L91Activity, "VISIT");
		AppConfig.Filtro_Categs.add_categ("VISIT", Categ_Visit);
		Categ_Visit.Lista_Criterios.put("ACTIVITIES", L91FilterCriteria.get_new_instance(L91Activity,"ACTIVITIES"));
		Categ_Visit.Lista_Criterios.put("ATTRACTION", L91FilterCriteria.get_new_instance(L91Activity,"ATTRACTION"));
		Categ_Visit.Lista_Criterios.put("MONUMENT", L91FilterCriteria.get_new_instance(L91Activity,"MONUMENT"));
		Categ_Visit.Lista_Criterios.put("MUSEUM", L91FilterCriteria.get_new_instance(L91Activity,"MUSEUM"));
		Categ_Visit.Lista_Criterios.put("SCENICPLACE", L91FilterCriteria.get_new_instance(L91Activity,"SCENICPLACE"));
		Categ_Visit.Lista_Criterios.put("SHOWS", L91FilterCriteria.get_new_instance(L91Activity,"SHOWS"));
		Categ_Visit.Lista_Criterios.put("SPA", L91FilterCriteria.get_new_instance(L91Activity,"SPA"));
		Categ_Visit.Lista_Criterios.put("SPORTS", L91FilterCriteria.get_new_instance(L91Activity,"SPORTS"));
		Categ_Visit.Lista_Criterios.put("TOURGUIDE", L91FilterCriteria.get_new_instance(L91Activity,"TOURGUIDE"));

		// This is the fourth and last category. The dialog lists categories in the filter map's
		// iteration order, not in the order they are added here.
		L91FilterCateg Categ_Sleep = new L91FilterCateg(L91Activity, "SLEEP");
		AppConfig.Filtro_Categs.add_categ("SLEEP", Categ_Sleep);
		Categ_Sleep.Lista_Criterios.put("CAMPING", L91FilterCriteria.get_new_instance(L91Activity,"CAMPING"));
		Categ_Sleep.Lista_Criterios.put("HOSTAL", L91FilterCriteria.get_new_instance(L91Activity,"HOSTAL"));
		Categ_Sleep.Lista_Criterios.put("HOTEL", L91FilterCriteria.get_new_instance(L91Activity,"HOTEL"));
		Categ_Sleep.Lista_Criterios.put("PERSONAL_HOUSE", L91FilterCriteria.get_new_instance(L91Activity,"PERSONAL_HOUSE"));
		Categ_Sleep.Lista_Criterios.put("RURAL_HOTEL", L91FilterCriteria.get_new_instance(L91Activity,"RURAL_HOTEL"));
		Categ_Sleep.Lista_Criterios.put("RURAL_HOUSE", L91FilterCriteria.get_new_instance(L91Activity,"RURAL_HOUSE"));			
	}

	public void show_filter(Activity L91Activity){

		// An empty filter means inicialize_filter has not yet filled the shared object; rebuilding
		// here keeps the dialog from opening with no rows.
		if (AppConfig_Obj.getInstance().Filtro_Categs.getCategs_Size()==0){
			Log.e("L91filter_controller.show_filter", "El filtro no estaba inicializado !! Lo volvemos a inicializar");
			inicialize_filter(L91Activity);
		}
		
		// A new dialog is built on every call; passing this means its buttons notify this
		// controller's listener.
		L91FilterDialog dialog = new L91FilterDialog(this , L91Activity);		
		// Inicializar must come before show so the layout, the rows and the full-screen size are
		// in place when the window appears.
		dialog.Inicializar();
		dialog.show();
	}	

}
