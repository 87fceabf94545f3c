/*
 * Builds and shows a dialog menu whose buttons report the chosen option to the IL91MenuPanel
 * passed to show_panel, dismissing the dialog before each callback. Flags set through
 * set_menu_option_enabled decide, when the dialog is built, which option buttons are shown or
 * removed. Login versus logout depends on whether the app config holds l91_segkey, and last offers
 * also needs the config's Show_Last_Offers. The share, Facebook and Twitter buttons call the
 * social sharing helper. The listener is kept in a static field, so the latest show_panel call
 * decides who receives clicks, even from a panel opened earlier.
 */
package com.lornetro.menupanel;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.lornetro.activities.R;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.sharesocial.L91Share_Social;

public class L91MenuPanel {
	
	/**
	 * LOGIN and CLOSE_APP have no case in set_menu_option_enabled, so passing them there changes
	 * nothing.
	 */
	public enum MENU_OPTION { FIND_SEARCH_BY_TEXT, LOGIN, LOGOUT, LAST_OFFERS, LAST_PLACES, OFFERS_AROUND, PLACES_AROUND, CLOSE_APP };
	
	/**
	 * Static and read only when a button is clicked, not when the dialog is built; it is shared by
	 * every instance and set in show_panel.
	 */
	private static IL91MenuPanel Parent_Actual = null;
	private static Activity Actual_Activity = null;
	
	/**
	 * All flags start true, so every option shows unless turned off before show_panel.
	 */
	private boolean menu_enabled_close_app = true;
	private boolean menu_enabled_find_search_by_text = true;
	private boolean menu_enabled_logout = true;
	private boolean menu_enabled_last_offers = true;
	private boolean menu_enabled_last_places = true;
	private boolean menu_enabled_offers_around = true;
	private boolean menu_enabled_places_around = true;
	
	/**
	 * Parent_Actual must already be set, which show_panel does, before any option button is
	 * clicked, or the listener call has no target.
	 */
	public Dialog inicialize_dialog(final Activity L91Activity) {
	
        final Dialog dialog = new Dialog(L91Activity);
        
        // Declare the xml file as the dialog content
        dialog.setContentView(R.layout.menu_panel);
        
        dialog.setTitle(L91Activity.getString(R.string.title_menu_panel));
        
        Button Btn_Find_By_Text = (Button) dialog.findViewById(R.id.menu_panel_find_by_text_btn);
        if (menu_enabled_find_search_by_text) {
        	Btn_Find_By_Text.setVisibility(Button.VISIBLE);
        	Btn_Find_By_Text.setEnabled(menu_enabled_find_search_by_text);
	        Btn_Find_By_Text.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Each option closes the menu first, then reports the choice to the parent.
	            	dialog.dismiss();
	            	Parent_Actual.IMenu_Panel_Button_Pressed(MENU_OPTION.FIND_SEARCH_BY_TEXT);
	            }
	        });
        } else Btn_Find_By_Text.setVisibility(Button.GONE);
        
        Button Btn_Places_Around = (Button) dialog.findViewById(R.id.menu_panel_places_around_btn);
        if (menu_enabled_places_around) {
        	Btn_Places_Around.setVisibility(Button.VISIBLE);
        	Btn_Places_Around.setEnabled(menu_enabled_places_around);
	        Btn_Places_Around.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	Parent_Actual.IMenu_Panel_Button_Pressed(MENU_OPTION.PLACES_AROUND);
	            }
	        });
        } else Btn_Places_Around.setVisibility(Button.GONE);

        Button Btn_Offers_Around = (Button) dialog.findViewById(R.id.menu_panel_offers_around_btn);
        if (menu_enabled_offers_around) {
        	Btn_Offers_Around.setVisibility(Button.VISIBLE);
        	Btn_Offers_Around.setEnabled(menu_enabled_offers_around);
	        Btn_Offers_Around.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	Parent_Actual.IMenu_Panel_Button_Pressed(MENU_OPTION.OFFERS_AROUND);
	            }
	        });
        } else Btn_Offers_Around.setVisibility(Button.GONE);
        
        Button Btn_Login = (Button) dialog.findViewById(R.id.menu_panel_login_btn);
        
        // With no l91_segkey the user counts as logged out, so Login is shown and Logout is
        // removed below; with a key it is the reverse.
        if (AppConfig_Obj.getInstance().l91_segkey==null) {
	        Btn_Login.setVisibility(Button.VISIBLE);
	        // Login's enabled state follows the LOGOUT flag, as there is no separate login flag.
	        Btn_Login.setEnabled(menu_enabled_logout);
	        Btn_Login.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	Parent_Actual.IMenu_Panel_Button_Pressed(MENU_OPTION.LOGIN);
	            }
	        });
        } else Btn_Login.setVisibility(Button.GONE);
        
        Button Btn_Logout = (Button) dialog.findViewById(R.id.menu_panel_logout_btn);
        
        if (AppConfig_Obj.getInstance().l91_segkey==null) {
	        Btn_Logout.setVisibility(Button.GONE);
        } else {
	        Btn_Logout.setVisibility(Button.VISIBLE);
	        Btn_Logout.setEnabled(menu_enabled_logout);
	        Btn_Logout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	Parent_Actual.IMenu_Panel_Button_Pressed(MENU_OPTION.LOGOUT);
	            }
	        });
        }
        
        Button Btn_Last_Places = (Button) dialog.findViewById(R.id.menu_panel_last_places_btn);
        if (menu_enabled_last_places) {
        	Btn_Last_Places.setVisibility(Button.VISIBLE);
        	Btn_Last_Places.setEnabled(menu_enabled_last_places);
	        Btn_Last_Places.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	Parent_Actual.IMenu_Panel_Button_Pressed(MENU_OPTION.LAST_PLACES);
	            }
	        });
        } else Btn_Last_Places.setVisibility(Button.GONE);
        
        Button Btn_Last_Offers = (Button) dialog.findViewById(R.id.menu_panel_last_offers_btn);
        // When the config turns last offers off, the button is removed whatever
        // menu_enabled_last_offers says.
        if (AppConfig_Obj.getInstance().Show_Last_Offers==false) {
        	Btn_Last_Offers.setVisibility(Button.GONE);
        	
        } else if (menu_enabled_last_offers) {
        	Btn_Last_Offers.setVisibility(Button.VISIBLE);
        	Btn_Last_Offers.setEnabled(menu_enabled_last_offers);
	        Btn_Last_Offers.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	Parent_Actual.IMenu_Panel_Button_Pressed(MENU_OPTION.LAST_OFFERS);
	            }
	        });
        } else Btn_Last_Offers.setVisibility(Button.GONE);
        
        Button Btn_Close_App = (Button) dialog.findViewById(R.id.menu_panel_close_app_btn);
        // menu_enabled_close_app has no setter and starts true, so this branch is the one taken.
        if (menu_enabled_close_app) {
        	Btn_Close_App.setVisibility(Button.VISIBLE);
	        Btn_Close_App.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	// Closing the app goes through IFinish_app, not IMenu_Panel_Button_Pressed
	            	// with CLOSE_APP.
	            	Parent_Actual.IFinish_app();
	            }
	        });
        } else Btn_Close_App.setVisibility(Button.GONE);
        // The footer button only dismisses and reports nothing to the parent.
        Button Btn_Cerrar  = (Button)dialog.findViewById(R.id.menu_panel_footer_close_btn);
        Btn_Cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Close dialog
            	dialog.dismiss();
            }
        });
        
        // Botones de Fans:
        
        Button Btn_Share  = (Button)dialog.findViewById(R.id.menu_panel_share_btn);
        
        Btn_Share.setEnabled(true);
        Btn_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            
            	L91Share_Social share = new L91Share_Social();
            	// Shares a fixed site link with the share text from resources, using the dialog's
            	// context, then closes the menu.
            	share.Share_General("http://www.mapapp.example", dialog.getContext().getString(R.string.share_l91_text), dialog.getContext());

            	dialog.dismiss();
            }
        });
        
        Button Btn_Fcbk  = (Button)dialog.findViewById(R.id.menu_panel_fcbk_btn);
        
        Btn_Fcbk.setEnabled(true);
        Btn_Fcbk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            	L91Share_Social share = new L91Share_Social();
            	share.Fan_On_Facebook(dialog.getContext());
            	
            	dialog.dismiss();
            }
        });
        
        Button Btn_Twitter  = (Button)dialog.findViewById(R.id.menu_panel_twitter_btn);
        
        Btn_Twitter.setEnabled(true);
        Btn_Twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            
            	L91Share_Social share = new L91Share_Social();
            	share.Fan_On_Twitter(dialog.getContext());

            	dialog.dismiss();
            }
        });
        
        return dialog;
	}
	
	/**
	 * Inicializa el menupanel para saber de qué opciones se pueden seleccionar, dentro de la actividad actual. 
	 * @param Menu_option enum con las opciones de este menupanel.
	 * @param Enabled true = Se permite su selección.
	 */
	public void set_menu_option_enabled(MENU_OPTION Menu_option, boolean Enabled) {
		
		// Flags are read only when inicialize_dialog builds the dialog, so a change takes effect
		// at the next show_panel, not on a panel already open.
		switch(Menu_option) {
			case FIND_SEARCH_BY_TEXT:
				menu_enabled_find_search_by_text = Enabled;
			break;
			case LAST_OFFERS:
				menu_enabled_last_offers = Enabled;
			break;
			case LAST_PLACES:
				menu_enabled_last_places = Enabled;
			break;
			case LOGOUT:
				menu_enabled_logout = Enabled;
			break;
			case OFFERS_AROUND:
				menu_enabled_offers_around = Enabled;
			break;
			case PLACES_AROUND:
				menu_enabled_places_around = Enabled;
			break;
		}
		
	}
	
	public void show_panel(IL91MenuPanel Parent, Activity L91Activity) {
		
		// These checks only log; execution continues with the null value.
		if (Parent==null) Log.e("L91MenuPanel.show_panel", "Parametro Parent es null !!");
		if (L91Activity==null) Log.e("L91MenuPanel.show_panel", "Parametro Parent es null !!");
		
		
		Actual_Activity = L91Activity;
		
		// Set before building the dialog so the click listeners, which read it at click time,
		// report to this parent.
		Parent_Actual = Parent;
		final Dialog dialog = inicialize_dialog(L91Activity);
		
		// Propiedades:
		dialog.getWindow().getAttributes().width = LayoutParams.FILL_PARENT;
		// The panel spans the screen width and is only as tall as its content.
		dialog.getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
		// horizontalMargin is a fraction of the screen width, so 15 divided by widthPixels gives
		// about 15 px; on a 480 px wide screen that is 15/480 = 0.03125.
		dialog.getWindow().getAttributes().horizontalMargin = 15f / L91Activity.getResources().getDisplayMetrics().widthPixels; // 15 px
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.show();
	}
	
}
