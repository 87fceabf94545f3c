/*
 * Fills the page header of the current Activity. It sets the user name (or a "not logged" string),
 * an exclamation icon whose logo area shows a Toast when tapped, a category-filter icon, a top ads
 * strip and an orange title-bar background. The Activity, the parent callback, the ad list and the
 * news-loaded flag are static. They are therefore shared by every instance and reflect the most
 * recent set_header or set_Activity call. set_header records the parent and Activity and shows or
 * hides the ads. It runs the full header refresh only once mbl_news_has_been_loaded has set the
 * flag. Only Has_Categ_Filter belongs to an instance.
 */
package com.lornetro.header;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornetro.activities.R;
import com.lornetro.ads.L91Group_Of_Ads;
import com.lornetro.ads.L91ShowTopAds;
import com.lornetro.ads.L91ad;
import com.lornetro.latitud91.AppConfig_Obj;

import java.util.ArrayList;

public class L91Header_Config {

	/**
	 * Set by mbl_news_has_been_loaded and never cleared here; it gates the header refresh in
	 * set_header.
	 */
	private static boolean  Mbl_News_Loaded = false;
	
	private static ArrayList<L91ad> Lista_ads_actual = null;
	
	private static Activity L91Activity_Actual = null;
	private static IL91Header_Interface Parent_Actual = null;

	/**
	 * When false, the filter icon is GONE. When true, it toggles between VISIBLE and INVISIBLE, so
	 * its layout space stays reserved.
	 */
	private boolean Has_Categ_Filter = false;
	
	public L91Header_Config(boolean Has_Categ_Filter1 ) {
		Has_Categ_Filter = Has_Categ_Filter1;
	}
	
	/**
	 * Does nothing for instances without a filter, and needs set_header or set_Activity to have
	 * stored an Activity first.
	 */
	public void filter_categ_has_changed() {
		if (Has_Categ_Filter) {
			if (L91Activity_Actual == null) {
				Log.e("L91Header_Config.filter_categ_has_changed","L91Activity_Actual es null !!");
				return;
			}
			ImageView Filter_Categs = (ImageView) L91Activity_Actual.findViewById(R.id.header_filter_categs);
			AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();
            if (AppConfig.Filtro_Categs.is_some_filter_checked()) {
            	Filter_Categs.setVisibility(View.VISIBLE);
            } else {
            	Filter_Categs.setVisibility(View.INVISIBLE);	
            }
		}
	}
	
	/**
	 * Uses GONE so the ads container takes no layout space; it needs L91Activity_Actual to be set.
	 */
	private void hide_top_ads() {
		LinearLayout layout_around_ads = (LinearLayout) L91Activity_Actual.findViewById(R.id.header_ads_top);
		if (layout_around_ads == null)
			Log.e("L91Header_Config.hide_top_ads","layout R.id.header_ads_top NO encontrado !!");
		else
			layout_around_ads.setVisibility(View.GONE); 
	}
	
	/**
	 * Static and callable before any header exists; in that case only the flag is recorded, and
	 * the next set_header performs the refresh.
	 */
	public static void mbl_news_has_been_loaded() {
		Mbl_News_Loaded = true;
		if (Parent_Actual != null)
			Parent_Actual.IMbl_news_has_been_loaded();
	}
	
	/**
	 * runOnUiThread executes the wrapping Thread's run() on the UI thread, which calls the inner
	 * Runnable; no separate thread is started.
	 */
	private View.OnClickListener Btn_Logo_Exclamation = new View.OnClickListener() {

		public void onClick(View v) {
			if (L91Activity_Actual != null) {
				L91Activity_Actual.runOnUiThread(new Thread(new Runnable()
	            {
	                public void run()
	                {
	        			show_header_news(L91Activity_Actual);
	                }
                }));
			}
		}
	};
	
	/**
	 * The two try blocks are independent, so a failure setting the user name still lets the
	 * exclamation and filter icons update.
	 */
	private void run_config_header() { 
		Activity Activ = L91Activity_Actual;
		AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();
		try {
			TextView tb_user_name = (TextView) Activ.findViewById(R.id.header_username);
			if (tb_user_name == null) 
				Log.e("L91Header_Config.run","tb_user_name es null !!");
			// A null or empty user name shows the login_not_logged string instead.
			tb_user_name.setText((AppConfig.user_name == null || AppConfig.user_name.length() == 0 ? 
					                Activ.getString(R.string.login_not_logged) : 
					                AppConfig.user_name));
		} catch (Exception ex) {
			Log.e("L91Header_Config.run_config_header","exception en run_config_header() al poner le nombre del usuario !!");
		}
		try {
			LinearLayout layout_nodata = (LinearLayout) Activ.findViewById(R.id.header_logo_and_info);
			ImageView Exclamacion = (ImageView) Activ.findViewById(R.id.header_exclamation);
			// When mbl_new_v is set, the logo area becomes clickable; otherwise its listener is
			// cleared, so taps do nothing.
			if (AppConfig_Obj.getInstance().mbl_new_v) {
	        	Exclamacion.setVisibility(View.VISIBLE);
	        	layout_nodata.setOnClickListener(Btn_Logo_Exclamation);
			 }
	        else { 
	        	Exclamacion.setVisibility(View.INVISIBLE);
	        	layout_nodata.setOnClickListener(null);
	        }
			ImageView Filter_Categs = (ImageView) Activ.findViewById(R.id.header_filter_categs);
			if (!Has_Categ_Filter) {
				Filter_Categs.setVisibility(View.GONE);
			}
			else if (AppConfig.Filtro_Categs.is_some_filter_checked()) {
            	Filter_Categs.setVisibility(View.VISIBLE);
            } else {
            	Filter_Categs.setVisibility(View.INVISIBLE);	
            }
			
			
		} catch (Exception ex) {
			Log.e("L91Header_Config.run_config_header","exception en run_config_header() !!");
		}
	}
	
	/**
	 * Switches the shared Activity and refreshes the name and title colour without touching the
	 * parent callback or the ads.
	 */
	public void set_Activity(Activity L91Activity) {
		L91Activity_Actual = L91Activity;
		AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();
		try {
			
			TextView tb_user_name = (TextView) L91Activity_Actual.findViewById(R.id.header_username);
			if (tb_user_name == null) 
				Log.e("L91Header_Config.run","tb_user_name es null !!");
			else 
				tb_user_name.setText((AppConfig.user_name == null || AppConfig.user_name.length() == 0 ? 
		                       L91Activity_Actual.getString(R.string.login_not_logged) : 
		                	   AppConfig.user_name));
			
			SetTitle_Colors_Of_Page(L91Activity);
			
		} catch (Exception ex) {
			Log.e("L91Header_Config.run_config_header","exception en run_config_header() al poner le nombre del usuario !!");
		}
	}
	
	public void set_header(
			                    IL91Header_Interface Padre, 
			                    Activity L91Activity, 
			                    L91Group_Of_Ads Gr_Ads
			              ) {
		
		// The version is looked up only when AppConfig holds none yet.
		if (AppConfig_Obj.getInstance().mbl_actual_v == null)
			AppConfig_Obj.get_Mbl_Actual_Version(L91Activity);

		
		// Overwrites the static parent, so only the most recent caller receives the news-loaded
		// callback.
		Parent_Actual = Padre;
		
		L91Activity_Actual = L91Activity;

		// A null group and a group whose list is null both end up hiding the ads.
		if (Gr_Ads == null) {
			Lista_ads_actual = null;
		}
		else {	 
		    Lista_ads_actual = Gr_Ads.Lista_ads;
		}
		
		if (Lista_ads_actual == null) { 
			hide_top_ads();
		}
		else
			show_top_ads(Lista_ads_actual);
		
		// Until the news flag is set, the user name and icons keep whatever the layout defines.
		if (Mbl_News_Loaded) {
			  L91Activity.runOnUiThread(new Thread(new Runnable()
	          {
	              public void run()
	              {
	            	run_config_header(); 
	      			SetTitle_Colors_Of_Page(L91Activity_Actual);
	              }
	          }));
		}
	}
	
	/**
	 * Paints the parent of the window's title view; when the window has no title view,
	 * findViewById yields null and nothing changes. Any exception is logged.
	 */
	private void SetTitle_Colors_Of_Page(Activity Actividad) {
		 try { 
         	    View window=Actividad.getWindow().findViewById(android.R.id.title);
         	    if (window !=null) { 
         	      ViewParent parent=window.getParent();
         	      if (parent !=null && parent instanceof View) { 
         	         View parentview=(View)parent;
         	         parentview.setBackgroundColor(Color.parseColor("#fe6732"));
         	     }
         	   }  
         } catch (Exception ex) {     	 
         	Log.e("L91header_Config.set_header", "Ha fallado el ponerle titulo naranja a la pagina");
         }     
	}
	
	/**
	 * Same title colouring as SetTitle_Colors_Of_Page, usable without an instance.
	 */
	public static void SetTitle_Colors_Of_Page_static(Activity Actividad) {
		 try { 
        	    View window=Actividad.getWindow().findViewById(android.R.id.title);
        	    if (window !=null) { 
        	      ViewParent parent=window.getParent();
        	      if (parent !=null && parent instanceof View) { 
        	         View parentview=(View)parent;
        	         parentview.setBackgroundColor(Color.parseColor("#fe6732"));
        	     }
        	   }  
        } catch (Exception ex) {     	 
	       	Log.e("L91header_Config.set_header", "Ha fallado el ponerle titulo naranja a la pagina");
        }     
	}
	
	public void show_top_ads(ArrayList<L91ad> Lista_ads) {
		// The list is stored before posting, so show_top_ads_phase2 reads whatever list is current
		// when it runs on the UI thread. A second call made before then replaces it.
		Lista_ads_actual = Lista_ads;
		// IMPORTANTE: Puede llamar alguien a este procedimiento y le damos si en el UI thread
		L91Activity_Actual.runOnUiThread(new Thread(new Runnable()
        {
            public void run()
            {
          	  show_top_ads_phase2();
            }
        }));
	}
	
	/**
	 * A null list and a false result from L91ShowTopAds.show are both only logged; the header is
	 * otherwise left as is.
	 */
	private void show_top_ads_phase2() {
		if (Lista_ads_actual == null)
			Log.e("L91Header_Config.show_top_ads_phase2","Lista_ads_actual es NULL !!");
		else {
			L91ShowTopAds show_ads = new L91ShowTopAds(); 
			boolean done = show_ads.show(L91Activity_Actual,Lista_ads_actual,R.id.header_ads_top); 
			if (done)
				Log.i("L91Header_Config.show_top_ads_phase2","show_ads devuevl true");
			else
				Log.e("L91Header_Config.show_top_ads_phase2","show_ads devuevl false !!");
		}
	}
	
	// SUB: show_header_news
	// Si el usuario toca en el logo, entramos y mostramos el cuadro de informacion
	private void show_header_news(Activity L91Activity) {
		  
        // Shows the new-version text as a long Toast; there is no dialog or navigation.
        String texto = L91Activity.getString(R.string.new_version_android_app);
		
		Toast toast_inicial = Toast.makeText(L91Activity,texto,Toast.LENGTH_LONG);
		toast_inicial.show();
   }

}
