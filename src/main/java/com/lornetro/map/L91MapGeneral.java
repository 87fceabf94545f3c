/*
 * Shows a set of places on a map inside a host map activity, with one orange marker per place, an
 * optional list of the places, a blue marker and top bar for the selected place, and a button that
 * opens that place's detail screen. The constructor sorts the places by trimmed title, sets the
 * layout and adds a MapView centered on the padded bounding box of the places. run() must be
 * called next: it wires the buttons, sets the zoom, draws the markers and sends an analytics page
 * view, or finishes the activity when the app-wide exit flag is set. Only one blue highlight
 * overlay is on the map at a time, tracked in actual_red_itemizedoverlay. The user-location
 * overlay is created when the my-position button is pressed or a GPS fix is reported, is switched
 * on and off by onResume and onPause, and on its first fix the map is re-zoomed to fit both the
 * places and the user.
 */
package com.lornetro.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.lornetro.activities.L91Activity_place_info;
import com.lornetro.activities.L91MapActivity;
import com.lornetro.activities.R;
import com.lornetro.gps.IL91GpsLocation;
import com.lornetro.gps.L91GpsLocation;
import com.lornetro.header.IL91Header_Interface;
import com.lornetro.header.L91Header_Config;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.places.L91place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// ------------------------------------------------------------------------------------------------------------
// - Esta clase contiene la lógica común que compartirán los diferentes 'screen' o activity que muestren mapas
// ------------------------------------------------------------------------------------------------------------

public class L91MapGeneral implements Runnable, IL91GpsLocation, IL91Header_Interface, IL91Map_General {

// Declaramos las variables globales
	
	L91GpsLocation gps_location = null;

	private GoogleAnalytics mGaInstance;  
	private Tracker  mGaTracker; 
	
	private static String DEBUG_Haz_Toast_text=null;
	public static Toast DEBUG_toast = null;
	
	private AppConfig_Obj AppConfig;
	private L91MapActivity L91Activity_map;
	private ProgressDialog pd;
	
	private MapView mapView=null;

	private boolean Showing_Map = true;
	
	/**
	 * True while the list panel is visible; run() reads it so a repeated run keeps the panel in
	 * the same state.
	 */
	private boolean Showing_List = false;
	/**
	 * Set once the list adapter has been built, so later toggles only change visibility instead of
	 * rebuilding the adapter.
	 */
	private boolean Showing_List_Loaded = false;
	/**
	 * Same list object the caller passed in; the constructor sorts it in place, so the caller's
	 * order changes too.
	 */
	private ArrayList<L91place> Lista_Lugares = null;
	
	/**
	 * Holds the orange overlay after run(), but Show_Blue_Point reassigns it to each new blue
	 * overlay.
	 */
	private L91ItemizedOverlay itemizedoverlay = null;
	private L91ItemizedOverlay itemizedoverlay_MyPos = null;
	/**
	 * The blue highlight overlay now on the map; it is removed before a new one is added, so at
	 * most one is kept.
	 */
	private L91ItemizedOverlay actual_red_itemizedoverlay = null;
	
	/**
	 * Stays null until the my-position button or a GPS fix creates it; onResume and onPause check
	 * for null before touching it.
	 */
	private MyLocationOverlay mMyLocationOverlay = null;
	
	/**
	 * Built on the first run() and reused afterwards, with the activity rebound each time.
	 */
	private L91Header_Config hc;
	
	private View.OnClickListener OnClickListener_Btn_Center_On_Map_Fn = null;
	private View.OnClickListener OnClickListener_Btn_Show_Info_Fn = null;
	
	/**
	 * Static, so the CountDownTimer callbacks can re-show the same toast after
	 * show_change_status_gps returns.
	 */
	public static Toast toast_inicial = null;
	
	private String Page_Title = null;
	/**
	 * Static, so the GPS dialog appears at most once while the class stays loaded; every later
	 * request only shows a toast.
	 */
	private static boolean Ask_For_GPS_Once_Showed = false;
	
	// --------------------------------
	// Constuctor de la clase, inicia variables miembro e inicializa el mapa
	// --------------------------------
	
public L91MapGeneral (L91MapActivity L91Activity_map, ArrayList<L91place> Lista_Lugares, String Page_Title, L91GpsLocation gps_location) {
	   	
		this.gps_location=gps_location;
		AppConfig = AppConfig_Obj.getInstance();
		this.L91Activity_map=L91Activity_map;
		this.Lista_Lugares=Lista_Lugares;
		this.Page_Title=Page_Title;
		
		// Sorting happens before any view is built, so both the markers and the list follow title
		// order.
		Ordena_Lista_Lugares(Lista_Lugares);
		
		L91Activity_map.setContentView(R.layout.map_general);
		LinearLayout mapContainer = (LinearLayout)L91Activity_map.findViewById(R.id.map_general_ly_map_out);
				
		// Passing true returns the bounds as E6 integers; only the center point at index 0 is used
		// here.
		ArrayList<Object> Datos_Pos_Ini=get_initial_position_data(true);
		GeoPoint punto_inicial = (GeoPoint) Datos_Pos_Ini.get(0);
		MapView.LayoutParams Ly_params = new MapView.LayoutParams(
				   MapView.LayoutParams.FILL_PARENT, 
				   MapView.LayoutParams.FILL_PARENT,
				   punto_inicial,
		           17);
		
		String Map_Api_Key="YOUR_MAPS_API_KEY";
		mapView = new MapView(L91Activity_map, Map_Api_Key);
		mapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_UNDER);
		mapView.setLayoutParams(Ly_params);
		
		mapContainer.addView(mapView);
		
	}

private Runnable getRunnable_Activar_Btn_My_Pos() {
		
		// Re-enables the my-position button; Btn_My_Pos_Listener posts it 5000 ms after disabling
		// the button, so the button cannot be pressed again during that time. Any exception, for
		// example when the view can't be found, is only logged.
		Runnable runnable = new Runnable() {
			
	        @Override
	        public void run() {
	        	try {
	        		ImageButton Btn_My_Pos = (ImageButton) L91Activity_map.findViewById(R.id.map_general_btn_my_pos);
	        		Btn_My_Pos.setEnabled(true);	        		
	        	} catch(Exception e) {
	        		Log.e("L91MapGeneral.getRunnable_Activar_Btn_My_Pos", "Ha fallado", e);
	        	}
	        }
	   };
	   
	   return runnable;		        
}

	// ----------------------------
	// run del thread
	// ----------------------------

@Override
public void run() {

// The exit flag is read from the singleton on every call; when it is set, the else branch finishes
// the activity instead of building the screen.
if (AppConfig_Obj.getInstance().Has_To_Exit_App==false) {	
	
	AppConfig = AppConfig_Obj.getInstance();
	
	// Reaplicamos el Theme seleccionado por el usuario, y lanzamos la descarga del header
	if (hc!=null) hc.set_Activity(L91Activity_map);
	if (hc==null) hc = new L91Header_Config(false);
	hc.set_header(this, L91Activity_map, null);	
	
	// Establecemos el título de la activity
	L91Activity_map.setTitle(R.string.title_map_general);
	
	TextView tb_title = (TextView) L91Activity_map.findViewById(R.id.map_general_title);
	if (tb_title==null) Log.e("L91MapGeneral.run","tb_title es null !!");
	tb_title.setText(Page_Title);
	
	ImageButton Btn_My_Pos = (ImageButton) L91Activity_map.findViewById(R.id.map_general_btn_my_pos);
	if (Btn_My_Pos==null) Log.e("L91MapGeneral.run","Btn_My_Pos es null !!");
	Btn_My_Pos.setOnClickListener(Btn_My_Pos_Listener);
	
	// Preparamos el botón de Mostrar lista
	
	Button Btn_Show_List = (Button) L91Activity_map.findViewById(R.id.map_general_btn_show_list);
	if (Btn_Show_List==null) Log.e("L91MapGeneral.run","Btn_Show_List es null !!");
	Btn_Show_List.setOnClickListener(Btn_show_list_Listener);
	
	// Preparamos el botón inferior de moreinfo
	
	Button Btn_Place_Info = (Button) L91Activity_map.findViewById(R.id.map_general_select_place_btn_info);
	if (Btn_Place_Info==null) Log.e("L91MapGeneral.run","Btn_Place_Info es null !!");
	Btn_Place_Info.setOnClickListener(Btn_Show_Info_Of_Place);
	Btn_Place_Info.setEnabled(false);
	
	// Preparamos el layout del listview
	
	LinearLayout ly_listview = (LinearLayout) L91Activity_map.findViewById(R.id.map_general_ly_listview);
	if (ly_listview==null) Log.e("L91MapGeneral.run","ly_listview es null !!");
	
	// Preparamos el botón Mostrar lista, en caso de existir más de un lugar
	
	if (Lista_Lugares.size()>1) {
		Btn_Show_List.setVisibility(View.VISIBLE);
		if (Showing_List)
			 ly_listview.setVisibility(View.VISIBLE);			 
		else ly_listview.setVisibility(View.GONE);
	} else { // es 1 o 0 registros
		Btn_Show_List.setVisibility(View.GONE);
		ly_listview.setVisibility(View.GONE);
	}
		
	// The bounds are recomputed here rather than kept from the constructor, because the list can
	// be the same object but its items may have changed.
	ArrayList<Object> Datos_Pos_Ini=get_initial_position_data(true);
	GeoPoint punto_inicial = (GeoPoint) Datos_Pos_Ini.get(0);
	
	mapView.setClickable(true);
	mapView.setBuiltInZoomControls(true);
	// le añadimos los controles del zoom
	
	MapController myMapController = mapView.getController();
	// Zoom 18 is set first, and zoomToSpan then replaces it with the span of the padded box; e.g.
	// a single place at latitude 10.0 is widened to 9.99..10.01, padded by 10% of 0.02 to
	// 9.988..10.012, giving a span of 24000 in E6.
	myMapController.setCenter(punto_inicial);				
	myMapController.setZoom(18);
	
	Integer Lat_Min = (Integer) Datos_Pos_Ini.get(1);
	Integer Lat_Max = (Integer) Datos_Pos_Ini.get(2);
	Integer Long_Min = (Integer) Datos_Pos_Ini.get(3);
	Integer Long_Max = (Integer) Datos_Pos_Ini.get(4);
	
	myMapController.zoomToSpan(Lat_Max - Lat_Min, Long_Max-Long_Min);
	
	List<Overlay> mapOverlays = mapView.getOverlays();
	// Clearing stops repeated run() calls from stacking duplicate overlays; it also drops any
	// location or highlight overlay already on the map.
	if (mapOverlays.size()>0) mapOverlays.clear();
	
	L91place lugar;
	GeoPoint point;
	OverlayItem overlayitem;
	Drawable icon;
	String Title;
	String MiSnippet;
	int lat;
	int longitud;
	// --------------
	// preparamos los marcadores
	// --------------
	
	icon = L91MapGeneral.this.L91Activity_map.getResources().getDrawable(R.drawable.map_icon_orange_lt);
    
	// Bounds from -30 to 30 center the 60-by-60 icon on its point instead of hanging it from a
	// corner.
	icon.setBounds(-30, -30, 30, 30);
	
    // A single overlay holds every place, and this class is passed in as its callback target.
    itemizedoverlay = new L91ItemizedOverlay(icon, L91Activity_map, this);
    
	for (int i=0; i<Lista_Lugares.size(); i++) {

		lugar = Lista_Lugares.get(i);
		// creamos un punto

		lat = (int) Math.round((lugar.geo.Lat)*1E6);
		longitud = (int) Math.round((lugar.geo.Long)*1E6);
		Title = lugar.geo.title;
		// The snippet carries marker_id, which is the value later used to find the tapped place in
		// Show_Info_On_Tap_Map.
		MiSnippet = lugar.marker_id;
		point = new GeoPoint(lat, longitud);  
		
		overlayitem = new OverlayItem(point, Title, MiSnippet);
		overlayitem.setMarker(icon);

		// añadimos el punto al itemizedoverlay, y este itemizedoverlay al mapview.
		
		itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlay); // Èsto va dentro del FOR, así vamos añadiendo los overlyas uno a uno
	} // Fin del FOR
	
    itemizedoverlay.populateOverlay(); // este método no debe llamarse dentro del for	
	// -------------------
	// Preparamos Google Analytics
	// -------------------
	mGaInstance = GoogleAnalytics.getInstance(L91Activity_map);
    // The tracker is created on every run() from the app-wide tracker id.
    mGaTracker  = mGaInstance.getTracker(AppConfig_Obj.ga_Tracker_Id_L91);		
    
    
    // Example: App_CodeName "app", user_id "42", Page_Title "Bars" gives
    // "/android/app/map-places/42/Bars". With no user it gives "/android/app/map-places/Bars".
    mGaTracker.sendView("/android/"+ AppConfig_Obj.App_CodeName +"/map-places"+ (AppConfig.user_id!=null ? "/" + AppConfig.user_id : "") + "/"+ Page_Title);    
} else {
	// hay que salir de la app !!!
	Log.i("L91MapGeneral.run", "Has_To_Exit_App es true - Cerramos activity !!");
	
	// salimos de la app y destruimos esta activity
	L91Activity_map.finish();
	// quitamos del mapa el marcador del lugar seleccionado, si lo tenemos
	
	if (actual_red_itemizedoverlay!=null && mapView!=null) {
		// On exit the highlight overlay is taken off the map and the top bar is reset to its hint
		// text.
		List<Overlay> mapOverlays = mapView.getOverlays();
		mapOverlays.remove(actual_red_itemizedoverlay);				
		// Ocultamos la barrita
		Clean_data_selected_place_on_top();
	}
	
} 
	
}  // Fin del run

private View.OnClickListener Btn_Center_On_Map = new View.OnClickListener() {
	   @Override
	   public void onClick(View v) {
		   
		   // Each list row button carries its L91place as the view tag; the place is centered,
		   // highlighted in blue and shown in the top bar.
		   L91place Lugar = (L91place) v.getTag();
		   if (Lugar==null) Log.e("L91map_general_listview_ArrayAdapter.Btn_Center_On_Map", "Lugar es null !!");

		   Center_Place(Lugar, true, true);		   
	   }
};


private View.OnClickListener Btn_Show_Info = new View.OnClickListener() {
	   @Override
	   public void onClick(View v) {
		   // Opens the detail screen for the place carried in the row button's tag.
		   L91place Lugar = (L91place) v.getTag();
		   if (Lugar==null) Log.e("L91map_general_listview_ArrayAdapter.Btn_Show_Info", "Lugar es null !!");
		   Show_Info_for_Place(Lugar);
	   }
};

	// Cuando el usuario toca el botón de mi posición

private View.OnClickListener Btn_My_Pos_Listener = new View.OnClickListener() {
	   @Override
	   public void onClick(View v) {
		    // A long toast tells the user a location is being searched, and the button stays
		    // disabled for 5000 ms to avoid starting repeated lookups.
		    Toast t_mostrar = Toast.makeText(L91Activity_map, R.string.map_finding_pos, Toast.LENGTH_LONG);		    	
			t_mostrar.show();
		   	ImageButton Btn_My_Pos = (ImageButton) L91Activity_map.findViewById(R.id.map_general_btn_my_pos);
		   	Btn_My_Pos.setEnabled(false);
		   	Try_Add_My_Position();
		   	Handler handler=new Handler(); 
		   	handler.postDelayed(getRunnable_Activar_Btn_My_Pos(), 5000);		    
       }
};

	// Cuando el usuario hace click en el botón de mostrar la lista de lugares

private View.OnClickListener Btn_show_list_Listener = new View.OnClickListener() {
	   @Override
	   public void onClick(View v) {
		   	Show_List_In_Screen();		   
	   }
};
	
	// Cuando hay un lugar seleccionado y el usuario toca en el botón de más información

private View.OnClickListener Btn_Show_Info_Of_Place = new View.OnClickListener() {
	   @Override
	   public void onClick(View v) {
		   // Show_data_selected_place_on_top sets this tag and Clean_data_selected_place_on_top
		   // clears it to null; the button is disabled whenever the tag is null.
		   L91place Lugar = (L91place) v.getTag();
		   Show_Info_for_Place(Lugar);
	   }
};

private void set_zoom_by_points_and_location(GeoPoint location) {
	// Builds a box that holds the places and the user's location, pads it by 10% on each side,
	// then centers and zooms to it. The place bounds are taken in degrees (false), already padded
	// once. Example: one place at latitude 10.0 gives 9.988..10.012; a user at 10.1 extends this
	// to 9.988..10.1; 10% of 0.112 is 0.0112, giving 9.9768..10.1112 with a center of 10.044. Any
	// exception is only logged.
	try {
	Double Lat_location = location.getLatitudeE6()/1E6;
	Double Long_location = location.getLongitudeE6()/1E6;
	
	ArrayList<Object> Datos_Pos_Ini=get_initial_position_data(false);
	GeoPoint punto_central = (GeoPoint) Datos_Pos_Ini.get(0);
	
	Double Lat_Min = (Double) Datos_Pos_Ini.get(1);
	Double Lat_Max = (Double) Datos_Pos_Ini.get(2);
	Double Long_Min = (Double) Datos_Pos_Ini.get(3);
	Double Long_Max = (Double) Datos_Pos_Ini.get(4);
	
	if (Lat_Min>Lat_location)  Lat_Min = Lat_location;
	if (Lat_Max<Lat_location)  Lat_Max = Lat_location;
	if (Long_Min>Long_location)  Long_Min = Long_location;
	if (Long_Max<Long_location)  Long_Max = Long_location;
	
	// An equal min and max would give a zero span, so the range is widened by 0.01 degrees on each
	// side.
	if  (Lat_Min.equals(Lat_Max)) {
		Lat_Min = Lat_Min-0.01;
		Lat_Max = Lat_Max+0.01;
	}
	
	Double Interv_Lat = (Lat_Max - Lat_Min)*0.1; // Hacemos el intervalo ligeramente más amplio
	
	Lat_Min = Lat_Min-Interv_Lat;
	Lat_Max = Lat_Max+Interv_Lat;
	
	if  (Long_Min.equals(Long_Max)) {
		Long_Min = Long_Min-0.01;
		Long_Max = Long_Max+0.01;
	}	
	
	Double Interv_Long = (Long_Max - Long_Min)*0.1; // Hacemos el intervalo ligeramente más amplio
	
	Long_Min = Long_Min-Interv_Long;
	Long_Max = Long_Max+Interv_Long;
	
	Double Lat_Center = Lat_Min + ((Lat_Max - Lat_Min)/2);
	Double Long_Center = Long_Min + ((Long_Max - Long_Min)/2);
	
	int lat = (int) Math.round((Lat_Center)*1E6);
	int longitud = (int) Math.round((Long_Center)*1E6);
	
	GeoPoint point = new GeoPoint(lat, longitud);
	
	Integer ILat_Min = (int) Math.round((Lat_Min)*1E6);
	Integer ILat_Max = (int) Math.round((Lat_Max)*1E6);
	Integer ILon_Min = (int) Math.round((Long_Min)*1E6);
	Integer ILon_Max = (int) Math.round((Long_Max)*1E6);
	MapController myMapController = mapView.getController();
	myMapController.setCenter(point);
	myMapController.zoomToSpan(ILat_Max - ILat_Min, ILon_Max-ILon_Min);

	} catch (Exception e) {
		Log.e("set_zoom_by_points_and_location ", "Error" + e.getStackTrace().toString());
	}
}

	// --------------------------------------------------------------------------------
	// Activa la funcionalidad que permite la visualización de la posición del usuario
	// --------------------------------------------------------------------------------
	
private void Add_My_Position(Double Lat, Double Long) {
		
	// Each call creates a new location overlay, enables the compass and location updates, adds it
	// to the map and overwrites mMyLocationOverlay; a failure is only logged.
	List<Overlay> mapOverlays = mapView.getOverlays();
	try {
		mMyLocationOverlay = new MyLocationOverlay(L91Activity_map, mapView);		
	    mMyLocationOverlay.enableCompass();
	    mMyLocationOverlay.enableMyLocation();
	    mapOverlays.add(mMyLocationOverlay);    
	} catch (Exception e) {
		Log.e("L91MapGeneral.run", "Error al crear mMyLocationOverlay");
	}
		
}

	// --------------------------------------------------------
	// Borra la información del lugar actualmente seleccionado
	// --------------------------------------------------------

public void Clean_data_selected_place_on_top() {
	
	// Puts the top bar back in its empty state: hides the blue icon, shows the hint text and
	// detaches and disables the info button, so the info listener never sees a stale place.
	ImageView Punto_Azul = (ImageView) L91Activity_map.findViewById(R.id.map_general_icon_blue);
	if (Punto_Azul==null) Log.e("L91MapGeneral.Clean_data_selected_place_on_top","Punto_Azul es null !!");
	Punto_Azul.setVisibility(View.GONE);
	
	TextView Tv_Sel_Place = (TextView) L91Activity_map.findViewById(R.id.map_general_select_place_txt);
	if (Tv_Sel_Place==null) Log.e("L91MapGeneral.Clean_data_selected_place_on_top","Tv_Sel_Place es null !!");
	Tv_Sel_Place.setText(R.string.map_press_on_icons_to_info);

	Button Btn_Place_Info = (Button) L91Activity_map.findViewById(R.id.map_general_select_place_btn_info);
	if (Btn_Place_Info==null) Log.e("L91MapGeneral.Clean_data_selected_place_on_top","Btn_Place_Info es null !!");
	Btn_Place_Info.setTag(null);
	Btn_Place_Info.setEnabled(false);
}

/**
 * Returns a list with five items: index 0 is the center GeoPoint, and indexes 1 to 4 are latMin,
 * latMax, lonMin and lonMax. The bounds are Integer microdegrees when return_E6 is true and Double
 * degrees otherwise. Callers cast each item to the matching type, so reading it with the wrong
 * flag throws ClassCastException.
 */
private ArrayList<Object> get_initial_position_data(boolean return_E6) {
	L91place lugar;
	
	GeoPoint point;
	ArrayList<Object> Datos;
	Integer ILat_Min;
	Integer ILat_Max;
	Integer ILon_Min;
	Integer ILon_Max;
		
	// These fixed coordinates are used only when the list is empty, so the map still has a center
	// and a non-zero span.
	Double Lat_Min = 41.38250;
	Double Lat_Max = 41.38250;
	Double Long_Min = 2.176944;
	Double Long_Max = 2.176944;
	
	
	Double Lat_Center =  0d;
	Double Long_Center = 0d;
	
	Double Interv_Long = 0d;
	Double Interv_Lat = 0d;
	if (Lista_Lugares.size()>0) {
		for (int i=0; i<Lista_Lugares.size(); i++) {

			lugar = Lista_Lugares.get(i);
			
			// The first place seeds min and max, and every later place can only widen them.
			if (i==0) {
				Lat_Min = lugar.geo.Lat;
				Lat_Max = lugar.geo.Lat;
				Long_Min = lugar.geo.Long;
				Long_Max = lugar.geo.Long;
			} else {
				if (Lat_Min>lugar.geo.Lat)  Lat_Min = lugar.geo.Lat;
				if (Lat_Max<lugar.geo.Lat)  Lat_Max = lugar.geo.Lat;
				if (Long_Min>lugar.geo.Long)  Long_Min = lugar.geo.Long;
				if (Long_Max<lugar.geo.Long)  Long_Max = lugar.geo.Long;
			}	
		} // Fin del FOR
	}	
	
	if  (Lat_Min.equals(Lat_Max)) {
		Lat_Min = Lat_Min-0.01;
		Lat_Max = Lat_Max+0.01;
	}
	
	// Pads the box by 10% of its height on each side. Example: places at 10.0 and 10.2 give a span
	// of 0.2 and a padding of 0.02, so the box is 9.98..10.22 with a center of 10.1.
	Interv_Lat = (Lat_Max - Lat_Min)*0.1; // Hacemos el intervalo ligeramente más amplio

	Lat_Min = Lat_Min-Interv_Lat;
	Lat_Max = Lat_Max+Interv_Lat;
	
	if  (Long_Min.equals(Long_Max)) {
		Long_Min = Long_Min-0.01;
		Long_Max = Long_Max+0.01;
	}	
	
	Interv_Long = (Long_Max - Long_Min)*0.1; // Hacemos el intervalo ligeramente más amplio
	
	Long_Min = Long_Min-Interv_Long;
	Long_Max = Long_Max+Interv_Long;
	
	// The center is the midpoint of the padded box, so it is the center of the places' extent and
	// not their average position.
	Lat_Center = Lat_Min + ((Lat_Max - Lat_Min)/2);
	Long_Center = Long_Min + ((Long_Max - Long_Min)/2);
	
	int lat = (int) Math.round((Lat_Center)*1E6);
	int longitud = (int) Math.round((Long_Center)*1E6);
	
	point = new GeoPoint(lat, longitud);
	Datos=new ArrayList<Object>();
	Datos.add(point);
	
	if (return_E6) {
		// devuelve en E6
		ILat_Min = (int) Math.round((Lat_Min)*1E6);
		 ILat_Max = (int) Math.round((Lat_Max)*1E6);
		 ILon_Min = (int) Math.round((Long_Min)*1E6);
		 ILon_Max = (int) Math.round((Long_Max)*1E6);
		Datos.add(ILat_Min);
		Datos.add(ILat_Max);
		Datos.add(ILon_Min);
		Datos.add(ILon_Max);		
	} else {
		// Devuelve en formato 41.000
		Datos.add(Lat_Min);
		Datos.add(Lat_Max);
		Datos.add(Long_Min);
		Datos.add(Long_Max);
	}
		
	return Datos;
}



	// ------------------------------------------------------------
	// Cuando el usuario vuelve al mapa
	// ------------------------------------------------------------
	
	public void onResume()
	{		
		// The host activity must forward its onResume here; location and compass updates run only
		// while the map is on screen.
		if (mMyLocationOverlay!=null) {
			mMyLocationOverlay.enableCompass();
			mMyLocationOverlay.enableMyLocation();			
		}
	}	
		
	// ------------------------------------------------------------
	// Cuando el usuario abandona el mapa
	// ------------------------------------------------------------

	public void onPause()
	{
		// Must be called from the host's onPause so location and compass updates stop while the
		// map is hidden.
		if (mMyLocationOverlay!=null) {
			mMyLocationOverlay.disableMyLocation();
			mMyLocationOverlay.disableCompass();			
		}		
	}	
	
		
	private static void Ordena_Lista_Lugares(List Lista) {
		/* Ordenacion alfabética de la lista por el título del lugar */
		Collections.sort(Lista, new Comparator() {
	            @Override
	            public int compare(Object arg0, Object arg1) {
	            	L91place obj0 = (L91place) arg0;
	            	L91place obj1 = (L91place) arg1;
	            	return obj0.geo.title.trim().compareTo(obj1.geo.title.trim());
	            }
		    });		
	}
	
	
	// ------------------------------------------------------------
	// Método llamado cuando el usuario toca el botón de mostrar lista
	// ------------------------------------------------------------
	
	private void Show_List_In_Screen() {
	
		// Toggles among three states: shown (hide it), hidden after loading (show it), and never
		// loaded (build the adapter and show it).
		LinearLayout  ly_map_and_list = (LinearLayout) L91Activity_map.findViewById(R.id.map_and_list_ly);
		LinearLayout  ly_listview = (LinearLayout) L91Activity_map.findViewById(R.id.map_general_ly_listview);
		 		
		// ----- Controlamos si la lista se muestra o se está cargando
		
		if (Showing_List) {
			
			// ------------------------------------------------
			// La lista se está mostrando, por lo que la ocultamos
			// ------------------------------------------------
			
			if (Showing_Map) {
			
				ly_listview.setVisibility(LinearLayout.GONE);				
				Showing_List = false;
				ly_map_and_list.invalidate();				
			} 
			
		} else {
			
			// ------------------------------------------------
			// La lista no se está mostrando, por lo que ,si ya se ha cargado en memoria, simplemente la hacemos visible
			// sino lo cargamos en memoria, y la hacemos visible
			// ------------------------------------------------
			
			if (Showing_List_Loaded) {
				
				// La lista ya estaba cargada, simplemente la mostramos
				
				ly_listview.setVisibility(LinearLayout.VISIBLE);
				Showing_List=true;
				ly_map_and_list.invalidate();
				
			} else {
				// La lista no estaba cargada todavía
				
				Showing_List_Loaded = true;
				ly_listview.setVisibility(LinearLayout.VISIBLE);
				Showing_List = true;
				
				// ----------------------
				// asignamos el onclick dentro de cada Item del Listview
				// ----------------------
				
				OnClickListener_Btn_Center_On_Map_Fn = Btn_Center_On_Map;
				OnClickListener_Btn_Show_Info_Fn = Btn_Show_Info;
				
				// ----------------------
				// Cargamos los objetos asociados a la imagen, título, y descripción en memoria
				// ----------------------
				
				ListView layout_lista = (ListView) L91Activity_map.findViewById(R.id.map_general_listview);
				L91Activity_map.findViewById(R.id.map_general_ly);
				
				// The adapter gets the place list, this class as callback target, and the center
				// and info listeners that it attaches to each row's buttons.
				L91map_general_listview_ArrayAdapter adapter = new L91map_general_listview_ArrayAdapter(L91Activity_map.getApplicationContext(),
			            R.layout.map_general_listview_item,
			            R.id.ly_map_general_listview_item,
			            Lista_Lugares,
			            this,
			            OnClickListener_Btn_Center_On_Map_Fn,
			            OnClickListener_Btn_Show_Info_Fn);
				 
			     layout_lista.setAdapter(adapter);
			     
			     layout_lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    	 @Override
			    	 public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {			    		 					 
			    		 // The row view's tag holds its L91place, and tapping a row opens that
			    		 // place's detail screen.
			    		 L91place Lugar = (L91place) arg1.getTag();    		 					 
			    		 show_place_info_screen_from_listview(L91Activity_map, Lugar);
			    	 }
			     });

			}
			
		} // fin else al IF de Showing_List
	
	}
	
	private void show_place_info_screen_from_listview(Activity L91Activity_map, L91place Lugar) {
		Show_Info_for_Place(Lugar);
		}
	/**
	 * Creates the location overlay only once, then queues a re-zoom that fits both the places and
	 * the user when the first fix arrives. If the GPS provider is off and L91GpsLocation has not
	 * already asked the user, it offers to open the location settings.
	 */
	private void Try_Add_My_Position() {
			
			// -----------------
			// Intentamos obtener la localización del usuario
			// -----------------

			try {
				
				// La capa de la localización no está cargada, la intentamos cargar
				
				if (mMyLocationOverlay==null) {
					mMyLocationOverlay = new MyLocationOverlay(L91Activity_map, mapView);
					mMyLocationOverlay.enableCompass();
					mMyLocationOverlay.enableMyLocation();
					List<Overlay> mapOverlays = mapView.getOverlays();
					mapOverlays.add(mMyLocationOverlay);
				}

				mMyLocationOverlay.runOnFirstFix(new Runnable() {
				 
					@Override
					public void run() {
					    
						try {
						    // A null location means no usable fix yet, so the view is left as it
						    // is.
						    GeoPoint Punto = mMyLocationOverlay.getMyLocation(); 
						    if (Punto!=null) {
						    	set_zoom_by_points_and_location(Punto);
						    }
						} catch(Exception E) {
						    Log.e("Try_Add_My_Position.runOnFirstFix", E.getMessage());
						}
					}
					
				}); // Fin de myLocationOverlay.runOnFirstFix
				
			} catch (Exception e) {
				Log.e("Try_Add_My_Position", "ERROR: " + e.getMessage());
			}
			
			// Two flags gate the prompt: L91GpsLocation.Asked_For_Gps_To_User decides whether to
			// call at all, and Ask_For_GPS_Once_Showed decides between the dialog and the toast.
			if (gps_location.Is_GPS_Enabled()==false && L91GpsLocation.Asked_For_Gps_To_User==false) {
				// El GPS está desabilitado
				show_change_status_gps();
			}
			
	}
	
	@Override
	public void IL91GpsLocationFound(Location location) {
		try {
			// Called by the GPS helper when it finds a location; any failure is logged along with
			// its stack trace.
			Add_My_Position(location.getLatitude(), location.getLongitude());
		} catch (Exception e) {
			Log.e("L91MapGeneral.IL91GpsLocationFound", "Error en IL91GpsLocationFound !!");
			e.printStackTrace();
			
		}
	}
	
		
	@Override
	public Activity IL91get_Activity() {
		
		return L91Activity_map;
		
	}
	
	// ------------------------------------------------------------
	// Método invocado cuando el GPS es deshabilitado
	// ------------------------------------------------------------

	private void show_change_status_gps() {

		// The first call shows a dialog that cannot be cancelled, with a button that opens the
		// system location settings and a button that just closes it. Every later call shows a
		// short toast instead.
		if (Ask_For_GPS_Once_Showed==false) {
			final AlertDialog.Builder db = new AlertDialog.Builder(L91Activity_map);
			db.setMessage(R.string.gps_is_disabled)
			       .setCancelable(false)
			       .setPositiveButton(L91Activity_map.getString(R.string.gps_enable_btn), new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(final DialogInterface dialog, final int id) {
			                final Intent gpsOptionsIntent = new Intent(
			                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);	                
			                L91Activity_map.startActivity(gpsOptionsIntent);
			           }
			       }); 
			db.setNegativeButton(L91Activity_map.getString(R.string.gps_do_nothing_btn), new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(final DialogInterface dialog, final int id) {
			                dialog.cancel();
			           }
			       });

			final AlertDialog alert = db.create();
			alert.show();
			Ask_For_GPS_Once_Showed=true;		    
		} else {
			// En este caso ya hemos mostrado la alerta de positivo/negativo, por lo que indicamos el mensajito durante 5s
			
			String texto = L91Activity_map.getString(R.string.gps_is_disabled_not_pos);			
			toast_inicial = Toast.makeText(L91Activity_map, texto, Toast.LENGTH_SHORT);
			toast_inicial.show();

			// A 5000 ms timer with 1000 ms ticks shows the same toast again on each tick and when
			// it finishes, keeping the short toast on screen for about five seconds.
			CountDownTimer N=new CountDownTimer(5000,1000) { // 5s
				  
				@Override
				public void onTick(long millisUntilFinished) { 
					  toast_inicial.show();
				}
				  
				@Override
				public void onFinish() {
					  toast_inicial.show();  
				}
			};
			
			N.start();			
		}		
	}
	
	// -------------------------------
	// Método temporal de depuración, actualmente sin efecto
	// -------------------------------
	
	public void DEBUG_Haz_Toast(String texto) {
	}

@Override
public void IMbl_news_has_been_loaded() {
	// Applies the header again once news has loaded, so the header shows the new content.
	hc.set_header(this, L91Activity_map, null);
}

@Override
public void Center_Place(L91place Lugar, boolean Add_Blue_Point, boolean Show_On_Top) {
	
	// Pans to the place with animateTo, keeping the current zoom; the flags decide whether it is
	// also highlighted in blue and shown in the top bar.
	double Lat_Center = Lugar.geo.Lat;
	double Long_Center = Lugar.geo.Long;   
	
	int lat = (int) Math.round((Lat_Center)*1E6);
	int longitud = (int) Math.round((Long_Center)*1E6);
	GeoPoint point = new GeoPoint(lat, longitud);
	MapController myMapController = mapView.getController();
	myMapController.animateTo(point);
	
	if (Add_Blue_Point) {
		Show_Blue_Point(Lugar);
	}
	
	if (Show_On_Top) {
		Show_data_selected_place_on_top(Lugar);
	}
	
}

private void Show_Blue_Point(L91place Lugar) {
	
	// Builds a one-item blue overlay for the place, removes the previous highlight and adds this
	// one, and records it in actual_red_itemizedoverlay. It also reassigns itemizedoverlay, so
	// that field then holds the blue overlay.
	double Lat_Center = Lugar.geo.Lat;
	double Long_Center = Lugar.geo.Long;
	int lat = (int) Math.round((Lat_Center)*1E6);
	int longitud = (int) Math.round((Long_Center)*1E6);
	GeoPoint point = new GeoPoint(lat, longitud);
	
	List<Overlay> mapOverlays = mapView.getOverlays();
	Drawable icon = L91Activity_map.getResources().getDrawable(R.drawable.map_icon_blue_lt);
    
	icon.setBounds(-30, -30, 30, 30);
	
    itemizedoverlay = new L91ItemizedOverlay(icon, L91Activity_map, this);
	String Title = Lugar.geo.title;
	String MiSnippet = Lugar.marker_id;
	OverlayItem overlayitem = new OverlayItem(point, Title, MiSnippet);
	overlayitem.setMarker(icon);
	itemizedoverlay.addOverlay(overlayitem);		
    itemizedoverlay.populateOverlay();
    // sustituimos el marcador del lugar seleccionado anteriormente
    if (actual_red_itemizedoverlay!=null) mapOverlays.remove(actual_red_itemizedoverlay);				
	mapOverlays.add(itemizedoverlay);
	actual_red_itemizedoverlay=itemizedoverlay;
	
}

@Override
public void Show_Info_for_Place(L91place Lugar) {
	
	Intent intent = new Intent();
	Bundle bun = new Bundle();	
	// Only marker_id is passed, under the key "ID_marker"; the detail screen receives nothing else
	// about the place.
	bun.putString("ID_marker", Lugar.marker_id);
	intent.setClass(L91Activity_map.getApplicationContext(), L91Activity_place_info.class);
	intent.putExtras(bun);			   
	L91Activity_map.startActivity(intent);
	
}

@Override
public void Show_Info_On_Tap_Map(String Titulo, String marker_id) {
	
	// Scans the places for the tapped marker_id using ==, which matches only when it is the same
	// String object, and stops at the first match. With no match, lugar is left on the last place;
	// it is null only when the list is empty, and that case is logged.
	L91place lugar = null;
	for (int i =0; i<Lista_Lugares.size(); i++) {
		lugar = Lista_Lugares.get(i);
		if (lugar.marker_id == marker_id) {
			break;
		}
	}
	
	if (lugar==null) {
		Log.e("L91MapGeneral.Show_Info_On_Tap_Map", "ERROR - lugar es null !!");
	}
	
	Show_Blue_Point(lugar);
	Show_data_selected_place_on_top(lugar);
	
}

private void Show_data_selected_place_on_top(L91place Lugar) {
	
	// Fills the top bar for the selected place: shows the blue icon and the title, and stores the
	// place as the info button's tag before enabling the button, so Btn_Show_Info_Of_Place can
	// open it.
	ImageView Punto_Azul = (ImageView) L91Activity_map.findViewById(R.id.map_general_icon_blue);
	if (Punto_Azul==null) Log.e("L91MapGeneral.Show_data_selected_place_on_top","Punto_Azul es null !!");
	Punto_Azul.setVisibility(View.VISIBLE);
	
	TextView Tv_Sel_Place = (TextView) L91Activity_map.findViewById(R.id.map_general_select_place_txt);
	if (Tv_Sel_Place==null) Log.e("L91MapGeneral.Show_data_selected_place_on_top","Tv_Sel_Place es null !!");
	Tv_Sel_Place.setText(Lugar.geo.title);
	
	Button Btn_Place_Info = (Button) L91Activity_map.findViewById(R.id.map_general_select_place_btn_info);
	if (Btn_Place_Info==null) Log.e("L91MapGeneral.Show_data_selected_place_on_top","Btn_Place_Info es null !!");
	Btn_Place_Info.setTag(Lugar);
	Btn_Place_Info.setEnabled(true);
	
}


}// fin de la clase
