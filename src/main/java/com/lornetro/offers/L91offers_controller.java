package com.lornetro.offers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lornetro.activities.L91Activity_offer_info;
import com.lornetro.gps.L91GpsLocation;
import com.lornetro.latitud91.AppConfig_Obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Controlador de las funciones disponibles en las ofertas de usuario
 */
public class L91offers_controller {
	
	// Variable para almacenar la actividad actual
	private Activity Actual_Activity = null;

	// Objeto para renderizar las ofertas
	private L91offers_render o_render = null;
	
	// Objeto para monstrar las ofertas cercanas al usuario, desde el marcador general
	private L91around_offers offers_around = null;
	
	// Objeto para monstrar las ultimos ofertas insertadas por un usuario
	private L91last_offers offers_last = null;
	
	// Obdjeto que muestra las infromacion de una oferta en concreto
	private L91offer_info offer_info = null;
	
	// Instancia a la configuracion de la app
	private AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();
	
	/**
	 * Anade todas las ofertas contenidas en Lista_ofertas en la vista lista
	 * @param L91Activity
	 * @param Lista_Ofertas
	 */
	public void add_offers_to_panel(Activity  L91Activity, ArrayList<L91offer> Lista_Ofertas,  View layout_ofertas,  ListView Layout_lista){
		
		 //*** Inicializando datos***
		// Establecemos la actividad Actual
		Actual_Activity = L91Activity;
		
		// Inicializando el renderizador de objetos
		if(o_render == null) o_render = new L91offers_render();
		
		//***Llamamos al renderizador***
		o_render.add_offers_to_panel(L91Activity, Lista_Ofertas, layout_ofertas, Layout_lista);
		
		//***** Configurar listeners del ListView ***
		
		// Para mostrar toda la informacion de una oferta de la lista al pulsar sobre la vista
		
		Layout_lista.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// The offer comes from the row view's tag, not from position, so each row must carry
			// its L91offer as tag; an untagged row passes null onward.
			@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
             L91offer Oferta = (L91offer) view.getTag();
             
            // Actual_Activity holds the activity from this controller's most recent
            // add_offers_to_panel call.
            show_offer_info_screen_from_listview(Actual_Activity,Oferta);
            
        }
});
	}

	/**
	 * Devuelve una lista de ofertas a partir de un array de ofertas en formato JSon
	 * @param Lista_Json
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<L91offer> parse_JSON_list_offers(JSONArray Lista_Json) throws JSONException{
		// The result can be shorter than the input: entries that fail to parse are skipped. An
		// empty input array gives an empty list.
		ArrayList<L91offer> Lista = new ArrayList<L91offer>();
		
		for(int i=0; i< Lista_Json.length(); i++){
			
			// Each element must itself be a JSON array, or the cast throws ClassCastException
			// rather than JSONException.
			JSONArray Arr_Oferta = (JSONArray) Lista_Json.get(i);
			
			L91offer Oferta = L91offer.get_offer_from_json(Arr_Oferta);
			
			if(Oferta != null){
				Lista.add(Oferta);
			}else{
				Log.d("L91offers_controller.parse_JSON_list_offers", "Ha fallado la recepci\u00f3n de una oferta"); 
			}	
		}
		
		return Lista;
	}
	
	

	
	/********************************************
	 ********************************************
	 ***** Ofertas Cercanas ********************************
	 ********************************************
	 ********************************************/
	
	
	/**
	 * Controla la actualizacion de la lista de ofertas cercanas al usuario
	 * @param Action_By_User indica si estas modificando el mapa por una accion automatica o por el usuario
	 * Si es por el usuario, debera actualizar los datos
	 */
	
	public void actualize_offers_around(boolean Action_By_User){
		// This is null until show_offers_around_screen has been called once; until then the call
		// only logs.
		if(offers_around == null){
			Log.e("L91offers_controller.actualize_offers_around", "El objeto offers_around es null !!");
		}else{
			offers_around.read_location_then_load_offers(Action_By_User);
		}
	
	}
	
	
	/********************************************
	 ********************************************
	 ***** Ultimas ofertas insertadas por los usuarios ********************************
	 ********************************************
	 ********************************************/
	/**
	 * Para actualizar la ultima lista de ofertas insertadas por los usuarios
	 */
	
	public void actualize_offers_last(){
		// This is null until show_last_offers_screen has been called once; until then the call
		// only logs.
		if(offers_last == null){
			Log.e("L91offers_controller.actualize_offers_last", "El objeto offers_last es null !!");
		}else{
			offers_last.load_last_offers_from_server();
		}
	}
	
	/**
	 * Mostramos el dialogo con las ultimas ofertas insertadas
	 * @param L91Activity
	 */
	
	public void show_last_offers_screen(Activity  L91Activity){
		Log.i("L91offers_controller.show_last_offers_screen", "Iniciando runOnUiThread para poner pantalla de ultimas ofertas"); 
		// Created once and reused, so later calls only switch the activity it draws on.
		if(offers_last == null) offers_last = new L91last_offers(this);
		offers_last.setActual_Activity(L91Activity);
		// This runs offers_last's run() on the UI thread; it runs at once if the caller is already
		// on that thread.
		L91Activity.runOnUiThread(offers_last);
	}
	
	
	/********************************************
	 ********************************************
	 ***** Informacion de una oferta ********************************
	 ********************************************
		 ********************************************/
	
	/**
	 * Abrimos la pantalla con la informacion de la oferta
	 * @param L91Activity
	 * @param Oferta
	 */
	public void show_offer_info_screen_from_listview(Activity  L91Activity,  L91offer Oferta){
		
		Intent intent = new Intent(); 
		
		// Objeto bundle para pasar parametros a la nueva activity
		Bundle bun = new Bundle();
        // A null offer fails on the next line. The whole offer travels in the bundle and its id is
        // also sent on its own under ID_Oferta.
        bun.putSerializable("Oferta", Oferta);
        bun.putString("ID_Oferta", Oferta.offer_id);
  
		// Obtenemos la nueva actividad   	
		intent.setClass(L91Activity.getApplicationContext(), L91Activity_offer_info.class); 
		
		//ponemos parametros al intent
		intent.putExtras(bun);  
		
		// Mostramos la nueva activity
		L91Activity.startActivity(intent); 
		
	}
	
	
	/********************************************
	 ********************************************
	 ***** Ofertas cercanas en el marcador general ********************************
	 ********************************************
	 ********************************************/
	
	/**
	 * Mostramos el dialogo con las ofertas cercanas al usuario
	 * @param L91Activity
	 * @param gps_location
	 **/
	
	public void show_offers_around_screen(Activity  L91Activity,  L91GpsLocation gps_location){
		Log.i("L91offers_controller.show_offers_around_screen", "Iniciando runOnUiThread para poner pantalla de ofertas cercanas"); 
		// gps_location is only used when the object is first created; later calls keep the first
		// location object.
		if(offers_around == null) offers_around = new L91around_offers(this, gps_location);
		offers_around.setActual_Activity(L91Activity);
		L91Activity.runOnUiThread(offers_around);
	}
	
	

}
