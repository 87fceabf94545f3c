/*
 * Runs a screen that lists offers near the device and lets the user change the search radius,
 * filter by category, search by text or open the offers on a map. run() builds the layout and
 * wires the controls, then either shows cached offers that are at most 60 seconds old or starts a
 * location read. The location callback IL91GpsLocationFound posts a JSON request with position,
 * radius, page, language and category filter. The request's Handler passes the reply to
 * fill_panel_offers, which parses offers and ads and hands them to the offers controller for
 * display. Static flags shared by every instance keep only one request in flight, and after a
 * failed load they block further automatic loads until the user forces one. setActual_Activity
 * must be called before run, because every UI step goes through the stored Activity.
 */
package com.lornetro.offers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lornetro.activities.L91Launch_Activities;
import com.lornetro.activities.L91MapActivity;
import com.lornetro.activities.R;
import com.lornetro.ads.L91Group_Of_Ads;
import com.lornetro.ads.L91ad;
import com.lornetro.filter.IL91filter_information;
import com.lornetro.filter.L91filter_controller;
import com.lornetro.gps.IL91GpsLocation;
import com.lornetro.gps.L91GpsLocation;
import com.lornetro.header.IL91Header_Interface;
import com.lornetro.header.L91Header_Config;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.images.L91ImageGestor;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.map.L91map_bundle_list;
import com.lornetro.menupanel.IL91MenuPanel;
import com.lornetro.menupanel.L91MenuPanel;
import com.lornetro.menupanel.L91MenuPanel.MENU_OPTION;
import com.lornetro.places.L91place;
import com.lornetro.places.L91place_geo;
import com.lornetro.places.L91place_img;
import com.lornetro.utils.L91UriComponent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L91around_offers implements Runnable,IL91GpsLocation,IL91Header_Interface, IL91filter_information, IL91MenuPanel
{

  /**
   * Lower bound in meters of the seek bar scale; progress 0 maps to exactly this radius.
   */
  private static final  double ditance_min= 200;
  private static final  double ditance_max=30000;
  private static Activity L91Activity = null;
  private static L91around_offers Pointer_To_Me = null;
  private static L91Launch_Activities launch_acts = null;
  private static L91MenuPanel panel_menu_btns = null;
  private int Imagen_Actualize_On = R.drawable.btn_actualize_white1;
  private int Imagen_Actualize_Off = R.drawable.btn_actualize_off;
  private int Imagen_Map_On = R.drawable.btn_map_white1;
  private int Imagen_Map_Off = R.drawable.btn_map_off;
  private static  boolean NotLogged = false;
  
  /**
   * Search radius in meters, sent to the server as "rd". It is static, so it is shared by all
   * instances and kept between screens.
   */
  private static int ditance_meters = 1000;

  private static  boolean Load_Offers_Forced_By_User = false; // Si el usuario fuerza la carga, se reintenta aunque antes haya fallado
  /**
   * Set when the request Handler reports DID_ERROR. While set, load_around_offers_from_server
   * returns at once unless Load_Offers_Forced_By_User is also set.
   */
  private static  boolean Error_Loading_Offers_From_Server = false;
  /**
   * Becomes true once offers are rendered. While true, later location fixes do not start another
   * request; read_location_then_load_offers and the seek bar release clear it.
   */
  private static  boolean Some_Content_Showed = false;
  /**
   * Guards against a second HTTP request while one is running. It is set when a request is posted
   * and cleared when the Handler receives DID_ERROR or DID_SUCCEED.
   */
  private static  boolean Http_Offers_Initiated = false;
  
  private AppConfig_Obj AppConfig;
  /**
   * Sent as "pg" in every request; nothing in this class changes it from 1.
   */
  private int Pagina_Actual = 1;  
  private L91Header_Config hc = null;

  private L91filter_controller filtro = null;

  
  /**
   * Cache of the last offer list, with the time it was received, used by run to decide whether to
   * ask the server again.
   */
  L91around_offers_data Datos = new L91around_offers_data();
  
  private SeekBar Barra_Distancia;
  private TextView tv_info_seekerbar;
  private View ly_tv_info_seekerbar;
  private TextView tb_InfoBottom;
  private TextView tb_seekBar;
  private Button Btn_Map;
  private Button Btn_Filter;
  
  private L91offers_controller o_controler;
  L91GpsLocation gps_location = null;
  private ProgressDialog pd;
 
  /**
   * Ads shown in the header; the list is replaced whenever a successful reply carries ads.
   */
  L91Group_Of_Ads Top_Ads = new L91Group_Of_Ads();

  private GoogleAnalytics mGaInstance;
  private Tracker mGaTracker;
  
  public L91around_offers(L91offers_controller o_controler, L91GpsLocation gps_location)
  {
	  this.gps_location = gps_location;
	  this.o_controler = o_controler;
	  AppConfig = AppConfig_Obj.getInstance();
  }

  private OnClickListener Btn_Find_By_Text_Listener = new OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      if(launch_acts == null )
        launch_acts = new L91Launch_Activities();
      
      launch_acts.launch_find_by_text(L91Activity);
    }
  };
  
  
  private OnClickListener Btn_Listener_Filter = new OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      filtro.show_filter(L91Activity);
    }
  };
  
  private OnClickListener Btn_Listener_Map = new OnClickListener()
  {
    // Builds map places from the cached offers; offers whose latitude is null are left out. Each
    // place gets a marker id, coordinates, a title made of the offer's red text and its title
    // joined by " - ", and at most one image. The places are serialized to a JSON string and
    // passed in the Intent extras as "Places_Json", with "Page_Title", to L91MapActivity. A null
    // or empty list only logs.
    @Override
    public void onClick(View v)
    {
      // Cargamos el mapa con las ofertas normales de a pie pero con una version para el mapa.
      
      L91map_bundle_list bundle_obj;
      String datos_json,Title;
      Intent intent;
      Bundle bun;
      
        
      if(Datos.Lista_Ofertas != null)
      {	      
		  if(Datos.Lista_Ofertas.size() > 0)
		  {
			bundle_obj = new L91map_bundle_list(L91Activity);
			
			for(int i=0;i<Datos.Lista_Ofertas.size();i++)
			{
			  L91offer oferta = Datos.Lista_Ofertas.get(i);
			  if(oferta.latitude != null)
			  {
				  L91place lugar = new L91place();
				  lugar.geo = new L91place_geo();
				  lugar.Lista_imgs = new ArrayList<L91place_img>();  
	
				  lugar.marker_id = oferta.marker_id;
				  lugar.geo.Lat = oferta.latitude;
				  lugar.geo.Long = oferta.longitude;
				  
				  lugar.geo.title = L91offer.getOfferRed_Text(L91Activity, oferta)  + " - " + oferta.title ;
				  
			      if(oferta.image_id != null)
			      {
			    	  L91place_img image = new L91place_img();
			          image.image_id = oferta.image_id;
			          lugar.Lista_imgs.add(image);
			      }
	
			      bundle_obj.Add_New_Place(lugar);			    		  
				  
			  }
			}
			
			datos_json = bundle_obj.get_data_To_Bundle();
			Title = L91Activity.getString(R.string.title_places_last);
					
			intent = new Intent();
			bun = new Bundle();    		  
			bun.putString("Places_Json", datos_json);
			bun.putString("Page_Title", Title); 				  
			intent.setClass(L91Activity.getApplicationContext(), L91MapActivity.class);
			intent.putExtras(bun);	
			L91Activity.startActivity(intent);
		  }
		  else
		      Log.e("L91around_places.Btn_Listener_Map","La lista de ofertas alrededor esta vacia !!");
	  }
	  else
	    Log.e("L91around_places.Btn_Listener_Map","La lista de ofertas alrededor es null !!");
    }
  };

  
  private OnClickListener Btn_Panel_Menu_Button_Listener = new OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The option for this same screen is disabled before the panel is shown, so the user cannot
      // reopen the current page.
      panel_menu_btns.set_menu_option_enabled(MENU_OPTION.OFFERS_AROUND, false);
      // Pointer_To_Me is set in run, so the panel calls back to the instance that last ran.
      panel_menu_btns.show_panel(Pointer_To_Me, L91Activity);
    }
  };
  
  @Override
  public void run()
  { 
    // Set by IFinish_app; any instance run afterwards closes its Activity straight away instead of
    // drawing.
    if( AppConfig.Has_To_Exit_App )
    {
      Log.i("L91_around_offers.run", "Has_To_Exit_App es true - Cerramos activity !!");
      L91Activity.finish();
    }
    else {    
	    Pointer_To_Me = this;
	    
	  L91ImageGestor.setActual_Activity(L91Activity);	
	  
	  if(hc == null)
	  {
	    hc = new L91Header_Config(true);
	  }
	  hc.set_Activity(L91Activity);
	  
	  NotLogged = false;
	  AppConfig.Actual_Page = "OFFERS_AROUND";
	
	
	  // When the user has not just logged in and offers are already cached, only the header is
	  // redrawn and the existing layout is kept. Otherwise the whole layout is rebuilt and both
	  // login flags are cleared.
	  if (!AppConfig.Logged_Just_Now && Datos.Lista_Ofertas != null)        
	  {
	    hc.set_header(this, L91Activity, Top_Ads);
	  }
	  else
	  {
	    AppConfig.Logged_Just_Now = false;
	    AppConfig.UnLogged_Just_Now = false;
	    
	    if(filtro == null )
	    {
      		  filtro = new L91filter_controller(this);
	    }

	    Log.v("L91around_offers.run","Iniciando pantalla de mostrar últimas ofertas");
	
	    L91Activity.setContentView(R.layout.offers_around);
	    L91Activity.setTitle(R.string.title_offers_around);
	
	    Some_Content_Showed = false;
	    
	    hc.set_header(this, L91Activity, Top_Ads);
	    
        if (panel_menu_btns == null)
        {
          panel_menu_btns = new L91MenuPanel();
        }
	    
	    Btn_Map=(Button)L91Activity.findViewById(R.id.offers_around_map_btn);
	    if(Btn_Map == null)
	        Log.e("L91around_places.run","Btn_Map es null !!");
	    Btn_Map.setOnClickListener(Btn_Listener_Map);
	    // The map button starts disabled and greyed out. show_data_on_screen enables it only when
	    // at least one offer is listed.
	    Btn_Map.setEnabled(false);
	    Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, L91Activity.getResources().getDrawable(Imagen_Map_Off), null, null);


	    Btn_Filter=(Button)L91Activity.findViewById(R.id.offers_around_filter_btn);
	    if(Btn_Filter == null)
	        Log.e("L91around_offers.run","Btn_Filter es null !!");
	    Btn_Filter.setOnClickListener(Btn_Listener_Filter);
	    Btn_Filter.setEnabled(true);
   
	    final Button Btn_Find_By_Text = (Button) L91Activity.findViewById(R.id.offers_around_find_by_text);
	    Btn_Find_By_Text.setOnClickListener(Btn_Find_By_Text_Listener);	    
	    
	    final Button Btn_Panel_Menu_Button = (Button) L91Activity.findViewById(R.id.offers_around_panel_menu_btn);
	    Btn_Panel_Menu_Button.setOnClickListener(Btn_Panel_Menu_Button_Listener);
	    
	    Barra_Distancia=(SeekBar)L91Activity.findViewById(R.id.offers_around_bottom_seekbar);
	    if(Barra_Distancia == null)
	        Log.e("L91around_offers.run","Barra(seekBar) es null !!");
	    Barra_Distancia.setOnSeekBarChangeListener(SeekBar_Listener_Distance);
	        
	    Barra_Distancia.setMax(100);
	    // setProgress here is not a user change, so onProgressChanged skips its fromUser branch.
	    // That is why the label and radius are set by hand just below. On the scale, progress 80
	    // gives 55000*0.3+5000 = 21500 m, which the listener would display as "21 km".
	    Barra_Distancia.setProgress(80);
	    
	    tb_seekBar=(TextView)L91Activity.findViewById(R.id.offers_around_bottom_dist_info);
	    if(tb_seekBar == null)
	        Log.e("L91around_offers.run","tb_seekBar es null !!");
	    tb_seekBar.setText("21 km");
	    ditance_meters = 21000;

	    
	    tv_info_seekerbar=(TextView)L91Activity.findViewById(R.id.offers_around_radio_info_tv);
	    if(tv_info_seekerbar == null)
	        Log.e("L91around_offers.run","tv_info_seekerbar es null !!");
	    
	    ly_tv_info_seekerbar=L91Activity.findViewById(R.id.offers_around_radio_info_ly);
	    if(ly_tv_info_seekerbar == null)
	        Log.e("L91around_offers.run","ly_tv_info_seekerbar es null !!");
	
	    
	    tb_InfoBottom=(TextView)L91Activity.findViewById(R.id.offers_around_bottom_infobottom);
	    if(tb_InfoBottom == null)
	        Log.e("L91around_offers.run","tb_InfoBottom es null !!");
		
	    TextView layout_ad_1_txt = (TextView) L91Activity.findViewById(R.id.ads_top_three_lines_1_txt);
	    if(layout_ad_1_txt == null)
	      Log.e("L91around_offers.run","layout_ad_1_txt es null !!");
	    // LinkMovementMethod makes links inside the three header ad lines clickable.
	    layout_ad_1_txt.setMovementMethod(LinkMovementMethod.getInstance());
	
	    TextView layout_ad_2_txt = (TextView) L91Activity.findViewById(R.id.ads_top_three_lines_2_txt);
	    if(layout_ad_2_txt == null)
	      Log.e("L91around_offers.run","layout_ad_2_txt es null !!");
	    layout_ad_2_txt.setMovementMethod(LinkMovementMethod.getInstance());

	    TextView layout_ad_3_txt = (TextView) L91Activity.findViewById(R.id.ads_top_three_lines_3_txt);
	    if(layout_ad_3_txt == null)
	      Log.e("L91around_offers.run","layout_ad_3_txt es null !!");
	    layout_ad_3_txt.setMovementMethod(LinkMovementMethod.getInstance());

	    mGaInstance = GoogleAnalytics.getInstance(L91Activity);
	    mGaTracker = mGaInstance.getTracker(AppConfig_Obj.ga_Tracker_Id_L91);
	    // The tracked view path ends in "/" plus the user id only when a user id is set.
	    mGaTracker.sendView("/android/" + AppConfig_Obj.App_CodeName + "/around-offers" + (AppConfig.user_id !=null ? "/" + AppConfig.user_id : "")  );
	    
	    
	    
	    // Buscamos la localizacion
	    boolean Call_Server = false;
	    // No cached list means a first visit. Otherwise the cache age in seconds is compared with
	    // 60; for example, a list fetched 75 s ago (75000 ms / 1000.0 = 75.0) is requested again,
	    // while one fetched 30 s ago is shown as it is.
	    if(Datos.Lista_Ofertas == null)
	    {
	  	  Call_Server = true;
	    }
	    else
	    {
	        double Date_Diff_Seconds = (new Date().getTime() - Datos.Lista_Ofertas_Date.getTime())/1000.0;
	        // Si las ofertas tienen mas de 60 segundos, las volvemos a pedir
	        if(Date_Diff_Seconds > 60)
	        {
	      	  Call_Server = true;
	        }
	    }
	    
	    if(Call_Server)
	    {   	
			read_location_then_load_offers(false);
	    }
	    else
	    {
	      show_data_on_screen();
	    }	    
	  }
    }
  }    // fin run
  
  /**
   * Sets the static Asked_For_Gps_To_User flag before showing the dialog, so the user is asked at
   * most once. The positive button opens the system location settings; the negative one resumes
   * loading with the user-forced flag set.
   */
  private void show_change_status_gps()
  {
    L91GpsLocation.Asked_For_Gps_To_User = true;
    
    AlertDialog.Builder db = new AlertDialog.Builder(L91Activity);
    db.setMessage(R.string.gps_is_disabled).setCancelable(false).setPositiveButton(L91Activity.getString(R.string.gps_enable_btn), new DialogInterface.OnClickListener()
    {
     public void onClick(final DialogInterface dialog,final int id)
     {
       Intent gpsOptionsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
       L91Activity.startActivity(gpsOptionsIntent);
     }
    });
    db.setNegativeButton(L91Activity.getString(R.string.gps_do_nothing_btn), new DialogInterface.OnClickListener()
    {
     public void onClick(final DialogInterface dialog,final int id)
     {
       dialog.cancel();
       
       // By now Asked_For_Gps_To_User is true, so this call skips the dialog, shows the "GPS is
       // better" toast and goes on to request a location.
       read_location_then_load_offers(true);       
     }
    });
    
    AlertDialog alert = db.create();
    alert.show();
  }  
  
  /**
   * Starts a location read whose callback, IL91GpsLocationFound, sends the offers request.
   * Action_By_User true sets Load_Offers_Forced_By_User, which lets the next load go through even
   * after an earlier server error.
   */
  public void read_location_then_load_offers(boolean Action_By_User)
  {
    if(Action_By_User )
    {
      Load_Offers_Forced_By_User = true;
    }
    
    Btn_Map.setEnabled(false);
    Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, L91Activity.getResources().getDrawable(Imagen_Map_Off), null, null);


    if(!gps_location.Is_GPS_Enabled())
    {
      if( !L91GpsLocation.Asked_For_Gps_To_User )
      {
        // Returns without loading; loading resumes only if the user picks the negative button of
        // the dialog.
        show_change_status_gps();
        return;
      }
      else
      {
        Toast.makeText(L91Activity, 
          R.string.gps_enabled_is_better, Toast.LENGTH_LONG).show();
      }
    }


    // Both flags are cleared so that the coming location fix is allowed to post a fresh request
    // and redraw.
    Http_Offers_Initiated = false;
    Some_Content_Showed = false;
  
    // Indeterminate and cancelable progress dialog shown while coordinates are read;
    // load_around_offers_from_server later dismisses it and shows its own waiting message.
    pd = ProgressDialog.show(L91Activity, "", L91Activity.getString(R.string.gps_getting_coords), true,true, new DialogInterface.OnCancelListener()
    {                       
      public void onCancel(final DialogInterface dialog) {
        if(dialog != null)
        {
          dialog.cancel();
        }
        else
          Log.e("L91loginscreen.OnClickListener","dialog.cancel() - dialog es null !");
      }});

    try
    {
      gps_location.getLocation(this);
      pd.show();
    } 
    catch(Exception e)
    {
      e.printStackTrace();
      Log.e("L91around_offers.show_around_offers_screen","exception en show_around_offers_screen() !!");
      
      // If requesting a location throws, a connection error dialog with a single close button is
      // shown on the UI thread.
      L91Activity.runOnUiThread(new Thread(new Runnable() 
      {
        public void run() 
        {
          try
          {
            final AlertDialog.Builder db2 = new AlertDialog.Builder(L91Activity);
            db2.setMessage(R.string.http_error_connect).setCancelable(false).setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener()
            {
              public void onClick(final DialogInterface dialog,final int id)
              {
                dialog.cancel();
              }
            });

            final AlertDialog Dialogo = db2.create();
            Dialogo.show();
          }
          catch(Exception e2)
          {
            Log.e("L91around_offers.show_around_offers_screen","AlertDialog.Builder db es null (e2) !!");
            e2.printStackTrace();
          }
        }
      }));
    }
  }
  
  /**
   * Must be called before run or any listener fires; every view lookup, dialog and launch in the
   * class uses this Activity.
   */
  public void setActual_Activity(Activity L91Activity)
  {
    this.L91Activity=L91Activity;
  }  
  
  // Este metodo muestra los datos, PERO no esta concurrenciado por lo tanto si queremos utilizar el 
  // retorno del servidor debemos asegurarnos ejecutar a traves de un runOnUiThread
  private void show_data_on_screen()
  {
    // Reads Datos.Lista_Ofertas.size(), so the list must be set before this is called. The "no
    // data" layout shows only for an empty list.
    LinearLayout layout_nodata=(LinearLayout)L91Activity.findViewById(R.id.offers_around_no_data_layout);
    if(Datos.Lista_Ofertas.size()>0)
    {
      layout_nodata.setVisibility(View.GONE);
    }
    else
    {
      layout_nodata.setVisibility(View.VISIBLE);
    }
    
    View layout_ofertas=L91Activity.findViewById(R.id.rl_ly_offers_around);
    ListView layout_lista=(ListView)L91Activity.findViewById(R.id.offers_around_listview);

    o_controler.add_offers_to_panel(L91Activity, Datos.Lista_Ofertas,  layout_ofertas, layout_lista);

    // Marks content as shown, so location fixes that arrive later do not trigger another request.
    Some_Content_Showed = true;
    
    if(Datos.Lista_Ofertas.size()>0)
    {
    	Btn_Map.setEnabled(true);
    	
    	Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, L91Activity.getResources().getDrawable(Imagen_Map_On), null, null);
    }
    else
    {
      Btn_Map.setEnabled(false);
      Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, L91Activity.getResources().getDrawable(Imagen_Map_Off), null, null);
    }
  }
 
  private OnSeekBarChangeListener SeekBar_Listener_Distance = new OnSeekBarChangeListener()
  {
 @Override
 public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser)
 {
   // Only drags by the user change the radius; programmatic progress changes leave the radius and
   // labels as they are.
   if(fromUser)
   {
	 double temp=0;
     
     // Escala en dos tramos: hasta la mitad, de 200 m a unos 5 km; despues, de 5 km a 32,5 km
     if(progress <= 50)
     {
       // Example: progress 25 gives 9800*0.25+200 = 2650 m, and progress 50 gives 5100 m.
       temp=9800.0 * ( progress / 100.0) + ditance_min;
     }
     else
     {
       // Example: progress 51 gives 55000*0.01+5000 = 5550 m, and progress 100 gives 32500 m.
       // There is a step between 50 and 51.
       temp=55000.0 * ( ( progress -50.0) / 100.0) + 5000.0;
     }
     
     // The integer cast truncates, so 2650.7 would become 2650 m.
     ditance_meters =  (int) Math.abs(temp);
     
	 
	 String texto_dist = "m";
	 int distancia = ditance_meters;
	 // Above 5000 m the label switches to whole kilometers, rounded down: 5100 m shows as "5 km"
	 // and 21500 m as "21 km". Values up to 5000 stay in meters.
	 if(distancia > 5000)
	 {
		 distancia = (int) Math.floor( ( distancia / 1000.0)  );
		 texto_dist = "km";
	 }
	 
     tb_seekBar.setText(String.valueOf(distancia) + " " + texto_dist);
     tv_info_seekerbar.setText(String.valueOf(distancia) + " " + texto_dist);
   }
 }

 @Override
 public void onStartTrackingTouch(SeekBar seekBar)
 {
   // The overlay label is visible only while the thumb is being dragged.
   ly_tv_info_seekerbar.setVisibility(View.VISIBLE);
 }
 
 @Override
 public void onStopTrackingTouch(SeekBar seekBar)
 {
	 ly_tv_info_seekerbar.setVisibility(View.GONE);
	 Some_Content_Showed = false;
	 // Releasing the thumb reloads with the forced flag set, so a previous server error does not
	 // block the new radius.
	 read_location_then_load_offers(true);
	 
 }
  };


  /**
   * Expects the server reply as URI-encoded text which, once decoded, is a JSON array: element 0
   * is a status, element 1 the offer list or a reason, and element 2, if present, the ads. Any
   * failure disables the map button and shows a connection error dialog.
   */
  private void fill_panel_offers(String json_data_str)
  {
      // The progress dialog is dismissed on the UI thread first, whatever the reply turns out to
      // be.
      L91Activity.runOnUiThread(new Thread(new Runnable() 
      {
          public void run() 
          {
              if(pd != null)
              {
                try
                {
                  pd.dismiss();
                  pd = null;
                }
                catch (Exception e)
                {
                  pd = null;
                }
              }
          }
      }));

      boolean Hay_Error =false;

      // A null or empty reply counts as an error without any parsing.
      if(json_data_str ==  null || json_data_str.equals(""))
      {
    	  Hay_Error =true;
      }  
      
      if(! Hay_Error)
      {
          try
          {
        	String datos_dec = L91UriComponent.decodeURIComponent(json_data_str);    	  
            JSONArray json_data = new JSONArray(datos_dec);

            // Only the status "OK" is accepted. Any other status, including a null one, goes to
            // the error branch.
            if(json_data.get(0) != JSONObject.NULL && json_data.get(0).toString().equals("OK") )
            {
              Datos.Lista_Ofertas = L91offers_controller.parse_JSON_list_offers((JSONArray) json_data.get(1));
              // The timestamp drives the 60 second reuse check in run.
              Datos.Lista_Ofertas_Date = new Date();
              
              // Anuncios
              try
              {
            	// Ads are optional: they are read only when the array has a third element that is
            	// not JSON null, and the old list is dropped first.
            	if(json_data.length() > 2 && json_data.get(2) != JSONObject.NULL)
            	{
            	    if(Top_Ads.Lista_ads != null)
            	    {
         		     Top_Ads.Lista_ads.clear();
         		     Top_Ads.Lista_ads = null;
         	 		}
            	    
      		     Top_Ads.Lista_ads = L91ad.get_ads_from_JSON(json_data.getJSONArray(2));
            	  
            	     hc.show_top_ads(Top_Ads.Lista_ads);
            	}
              }
              catch(Exception e)
              {
            	  // For the user name "usuario_demo" an ad failure is rethrown; the outer catch
            	  // then marks the whole load as failed. For other users it is only logged and the
            	  // offers are still shown.
            	  if(AppConfig_Obj.getInstance().user_name.equals("usuario_demo"))
            		throw new Exception(e);
            	  
            	  Log.d("L91around_offers.fill_panel_offers","Exception. llamando a show_top_ads ");
            	  e.printStackTrace();
              }
              /* FIN ANUNCIOS */                      
            	
              show_data_on_screen();
            }
            else
            {
              // A status other than "OK" with "NOT_LOGGED" in element 1 sets NotLogged, which only
              // adds a log line when the error dialog is closed.
              if(json_data.get(1) != JSONObject.NULL && json_data.get(1).toString().equals("NOT_LOGGED"))
              {
                NotLogged = true;
              }

              Hay_Error = true;
            }
          }
          catch(JSONException e)
          {
    	    // Bad JSON or a missing array element ends up here and becomes a normal load error.
    	    Log.d("L91around_offers.fill_panel_offers","JSONException. json_data_str= " + json_data_str);
          	e.printStackTrace();
            Hay_Error =true;
          }
          catch(Exception e)
          {
    	    Log.d("L91around_offers.fill_panel_offers","Exception. json_data_str= " + json_data_str);
          	e.printStackTrace();
            Hay_Error =true;
          }
        }
        
        if(Hay_Error)
        {
              Btn_Map.setEnabled(false);
          	  Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, L91Activity.getResources().getDrawable(Imagen_Map_Off), null, null);

              Log.i("L91around_offers.fill_panel_offers","Se ha producido un error en la recepcion del JSON");
              // Any progress dialog still open is dismissed before the error dialog opens, so both
              // are never shown together.
              L91Activity.runOnUiThread(new Thread(new Runnable() 
              {
            	  public void run() 
            	  {
            	    try
            	    {
                      if(pd != null)
        			  {
        				try
        				{
        				  pd.dismiss();
        				  pd = null;
        				}
        				catch (Exception e)
        				{
        				  pd = null;
        				}
        			  }
                      
            	      int mensaje_id = R.string.http_error_connect;
            	    
            	      final AlertDialog.Builder db = new AlertDialog.Builder(L91Activity);
                      db.setMessage(mensaje_id).setCancelable(false).setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener()
                      {
                        public void onClick(final DialogInterface dialog,final int id)
                        {
                          dialog.cancel();
                          if(NotLogged)
                          {
                            Log.i("L91around_offers.fill_panel_offers","NO LOGADO. ERROR. ESTA FUNCION SE HA DE PODER REALIZAR NO LOGADO. COMPOBAR SERVIDOR.");
                          }
                        }
                      });

                      final AlertDialog Dialogo = db.create();
                      Dialogo.show();
                    }
                    catch(Exception e1)
                    {
                      Log.e("L91around_offers.fill_panel_offers","Error al mostrar el dialogo de error en conexion");
                    }
            	  }
            	}));
            }
    }

  /**
   * Posts the offers request for the given coordinates, unless an earlier error blocks it or a
   * request is already running. The forced flag is used up by this call, so only one load per user
   * action gets past an earlier error.
   */
  public void load_around_offers_from_server(double Latitude, double Longitude)
  {
    if(Load_Offers_Forced_By_User )
    {
      Load_Offers_Forced_By_User =false;
      Error_Loading_Offers_From_Server =false;
    }
    else
    {
      if( Error_Loading_Offers_From_Server )
      {
        return;
      }
    }

    Btn_Map.setEnabled(false);
    Btn_Map.setCompoundDrawablesWithIntrinsicBounds(null, L91Activity.getResources().getDrawable(Imagen_Map_Off), null, null);

      
    // Only one request at a time. A second call before the Handler gets a final message does
    // nothing after greying out the map button.
    if(! Http_Offers_Initiated )
	{
	  Http_Offers_Initiated = true;
      
      L91Activity.runOnUiThread(new Thread(new Runnable() 
      {
        public void run() 
        {
        	try
	        {
	          if(pd != null)
	  	      {
	  		    try
	  		    {
	  		      pd.dismiss();
	  		      pd = null;
	  		    }
	  		    catch (Exception e)
	  		    {
	  		      pd = null;
	  		    }
	  	      }
	          
	          String Mensaje;
	          
	          // The waiting message changes when any category filter is checked.
	          if(AppConfig_Obj.getInstance().Filtro_Categs.is_some_filter_checked() )
	          {
	        	Mensaje = L91Activity.getString(R.string.http_waiting_resp_filter_act);
	          }
	          else
	          { 
	    	    Mensaje = L91Activity.getString(R.string.http_waiting_resp);
	          }

	          
	          pd = ProgressDialog.show(L91Activity, "", Mensaje, true,true, new DialogInterface.OnCancelListener()
	  	      {                       
	            public void onCancel(final DialogInterface dialog) 
	            {
	              if(dialog != null)
	              {
	                dialog.cancel();
	              }
	              else
	                Log.e("L91around_offers.load_around_offers_from_server","dialog.cancel() - dialog es null !");
	            }
	          });
	        }
	        catch(Exception e2)
	        {
	          Log.e("L91around_offers.load_around_offers_from_server","AlertDialog.Builder db es null (e2) !!");
	          e2.printStackTrace();
	        }
		}
	  }));
      
      JSONObject json_data = new JSONObject();

      try
      { 
    	// Coordinates are formatted with up to 12 decimals. Commas are replaced because locales
    	// with a comma decimal separator would print 40.5 as "40,5".
    	String lat_str = new DecimalFormat("##.############").format(Latitude).replace(",", ".");
        String long_str = new DecimalFormat("#.############").format(Longitude).replace(",", ".");
        // The category filter is sent as a nested JSON object under "fcateg".
        JSONObject Filter_Categs = AppConfig.Filtro_Categs.getFilterForJson(true);
        
        json_data.put("pg",Pagina_Actual);
        json_data.put("l",AppConfig.user_lang);    
        
        json_data.put("lat", lat_str);
        json_data.put("long", long_str);
        json_data.put("rd", ditance_meters);        
        
        json_data.put("fcateg", Filter_Categs);
      } 
      catch (JSONException e1)
      {
        e1.printStackTrace();
      }

      String json_str = json_data.toString();

      ArrayList<NameValuePair> datos_post = new ArrayList<NameValuePair>();
      datos_post.add(new BasicNameValuePair("json_data", json_str));

      // Receives L91HttpConnection status messages: 0 for start, 1 for error and 2 for success
      // with the reply text in message.obj. Both final codes clear Http_Offers_Initiated so a
      // later load can post again.
      Handler handler = new Handler()
      {
        @Override
        public void handleMessage(Message message)
        {
          String json_data = null;
          boolean hay_error = false;

          switch(message.what)
          {
            case 1: // DID_ERROR
            {
              Log.e("L91around_offers.load_around_offers_from_server","DID_ERROR");
              Http_Offers_Initiated = false;

              hay_error = true;
              break;
            }

            case 2: // DID_SUCCEED
            {
              Http_Offers_Initiated = false;
              Log.d("L91around_offers.load_around_offers_from_server","DID_SUCCEED");

              json_data = (String) message.obj;
              
              fill_panel_offers(json_data);
                      
              break;
            }

            case 0: // DID_START
            {
              Log.d("L91around_offers.load_around_offers_from_server","DID_START");
              break;
            }
          }

          if(hay_error )
          {
            // Blocks later automatic loads; only a user action, through
            // Load_Offers_Forced_By_User, clears it.
            Error_Loading_Offers_From_Server = true;

            Log.e("L91around_offers.load_around_offers_from_server","Iniciando runOnUiThread para mostrar dialogo de error");

            L91Activity.runOnUiThread(new Thread(new Runnable() 
            {
              public void run() 
              {
            	try
                {
                  if(pd != null)
          	      {
          		    try
          		    {
          		      pd.dismiss();
          		      pd = null;
          		    }
          		    catch (Exception e)
          		    {
          		      pd = null;
          		    }
          	      }

                  final AlertDialog.Builder db = new AlertDialog.Builder(L91Activity);
                  db.setMessage(R.string.http_error_connect).setCancelable(false).setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener()
                  {
                    public void onClick(final DialogInterface dialog,final int id)
                    {
                      dialog.cancel();
                    }
                  });

                  final AlertDialog Dialogo = db.create();
                  Dialogo.show();
                }
                catch(Exception e2)
                {
                  Log.e("L91around_offers.load_around_offers_from_server","excepcion al mostrar eld dialogo !!");
                  e2.printStackTrace();
                }
              }
            }));
          }
        }
      };

      L91HttpConnection http = new L91HttpConnection(handler);
      http.post(AppConfig_Obj.URL_Offers_Around, datos_post);
    } // FIN Si no esta iniciado http
  } 
  

  /**
   * Holder for the cached offer list and the time it was received.
   */
  private class L91around_offers_data
  {
	ArrayList<L91offer> Lista_Ofertas = null;
	Date Lista_Ofertas_Date = null;
  }
 
	// IL91GpsLocation
	public void IL91GpsLocationFound(Location location)
	{
	    // Fixes that arrive while another page is active are ignored.
	    if(AppConfig.Actual_Page == "OFFERS_AROUND" ) 
	    {
	        try
	        {
	            // Only the first fix after a load is started fetches offers; once content is
	            // shown, later fixes only log.
	            if(! Some_Content_Showed )
	            {
	            	Log.v("L91around_offers.IL91GpsLocationFound", "Localizacion encontrada");
	                load_around_offers_from_server(location.getLatitude(),location.getLongitude()); 
	            }
	            else
	            {
	            	Log.e("L91around_offers.IL91GpsLocationFound", "FALTA DEFINIR QUE PASA CUANDO L91around_offers.Some_Content_Showed ES TRUE !!");
	            }

	        }
	        catch (Exception e)
	        {
	            Log.e("L91around_offers.IL91GpsLocationFound", "Error en IL91GpsLocationFound !!");
	            e.printStackTrace();
	        }
	    }
	} 
	
	/**
	 * Gives the header and filter helpers the Activity this screen draws into.
	 */
	public Activity IL91get_Activity()
	{
	  Activity Act  = L91Activity;
	  return Act;
	}	

	/**
	 * Redraws the header with the current top ads when news finish loading.
	 */
	public void IMbl_news_has_been_loaded()
	{
      hc.set_header(this, L91Activity, Top_Ads);
	}
	

	/**
	 * Called after the category filter changes. When AppConfig.latitude equals 9999 a new location
	 * read is started; otherwise the stored latitude and longitude are sent straight to the
	 * server.
	 */
	public void IFilter_Has_Changed(boolean Action_By_User)
	{
	  hc.filter_categ_has_changed();
	  
	  AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();
	  
	  if(AppConfig.latitude == 9999)
	  {
		Log.v("L91around_offers.Filter_Has_Changed", "Friltro cambiado, pedimos location");
		read_location_then_load_offers(Action_By_User);
	  }
	  else
	  {
		Log.v("L91around_offers.Filter_Has_Changed", "Friltro cambiado, recargamos ofertas");
        load_around_offers_from_server(AppConfig.latitude,AppConfig.longitude);
	  }
	}	
	
	
	/**
	 * Maps each menu option to a launch helper call; options not listed do nothing. The helper is
	 * created once and kept in a static field.
	 */
	public void IMenu_Panel_Button_Pressed(MENU_OPTION Opcion_Seleccionada)
	{
	  if(launch_acts == null )
	    launch_acts = new L91Launch_Activities();
	  
	  switch(Opcion_Seleccionada)
	  {
		case LOGIN:
		{
		  launch_acts.launch_login(L91Activity);
		  break;
		}
		case LOGOUT:
		{
		  launch_acts.do_logout(L91Activity);
		  break;
		}
		case OFFERS_AROUND:
		{
		  launch_acts.launch_offers_around(L91Activity);
		  break;
		}
		case PLACES_AROUND:
		{
		  launch_acts.launch_places_around(L91Activity);
		  break;
		}
		case LAST_OFFERS:
		{
		  launch_acts.launch_last_offers(L91Activity);
		  break;
		}
		case LAST_PLACES:
		{
	      launch_acts.launch_last_places(L91Activity);
	      break;
		}
		case FIND_SEARCH_BY_TEXT:
		{
		  launch_acts.launch_find_by_text(L91Activity);
		  break;
		}
		default:
		{
		  break;
		}
	  }
	}

	public void IFinish_app()
	{
      // Sets the shared flag first, so any instance whose run method executes afterwards closes
      // its own Activity too.
      AppConfig_Obj.getInstance().Has_To_Exit_App = true;
      L91Activity.finish();       
	}
}
