/*
 * Builds and drives the offer detail screen for the activity and offer given to the constructor.
 * run() either closes the activity when the app is exiting or inflates the layout, draws the
 * header, wires the four buttons, sends an analytics page view and then calls fill_screen() to put
 * the offer's texts and images into the views. The "got it" and "didn't get it" buttons need a
 * session key: without one they offer a login dialog. With one they ask for confirmation, post the
 * offer and user ids to the server through L91HttpConnection and disable both buttons. The header
 * config hc is created once, rebound to the activity on later run() calls, and redrawn when news
 * finish loading.
 */
package com.lornetro.offers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lornetro.activities.L91Activity_offer_info;
import com.lornetro.activities.L91Activity_place_info;
import com.lornetro.activities.L91Launch_Activities;
import com.lornetro.activities.R;
import com.lornetro.header.IL91Header_Interface;
import com.lornetro.header.L91Header_Config;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.images.L91ImageGestor;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.sharesocial.L91Share_Social;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class L91offer_info implements IL91Header_Interface
{
	/**
	 * Shared by every instance of this class and created lazily the first time a login button in
	 * one of the not-logged-in dialogs is pressed.
	 */
	private static L91Launch_Activities launch_acts = null;

	private AppConfig_Obj AppConfig = null;
	private L91Activity_offer_info Activity_offer_info = null;
	private L91offer Oferta = null;
	Button Btn_Conseguida = null;
	Button Btn_NOConseguida = null;
	Button Btn_Info_Place = null;
	Button Btn_Share = null;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * Inicializamos la configuración de Cabecera de esta CLASE
	 */
	private L91Header_Config hc;	
	
	/**
	 * Only stores the activity and offer; nothing is shown until run() is called.
	 */
	public L91offer_info(L91Activity_offer_info Activity_offer_info, L91offer Oferta)
	{
		this.AppConfig = AppConfig_Obj.getInstance();
		this.Activity_offer_info = Activity_offer_info;
		this.Oferta = Oferta;		
	}
	
	/**
	 * Expects a year-month-day string split by "-"; for example "2012-10-12" becomes "10/12/2012"
	 * when the user language is "en" and "12/10/2012" for any other language. A null language
	 * counts as "es". Input that does not split into exactly three parts is logged and returned
	 * unchanged.
	 */
	private String getDate_As_Lang(String Fecha)
	{
		String[] Datos = Fecha.split("-");
		if (Datos.length == 3) {
			String user_lang = AppConfig_Obj.getInstance().user_lang;
			
			if (user_lang == null) {
				user_lang = "es";
			}
			
			if (user_lang.equals("en")) {
				//en-US
				//2012-10-12
				//10/12/2012
				Fecha = Datos[1] + "/" + Datos[2] + "/" + Datos[0];
			}else {
				Fecha = Datos[2] + "/" + Datos[1] + "/" + Datos[0];
			}	
		}else {
			Log.e("L91offer_info.getDate_As_Lang", "Imposible desintegrar fecha: " + Fecha);
		}	
		
		return Fecha;
	}
	
	/**
	 * Returns an empty string unless both dates are set. Otherwise it replaces the DATE1 and DATE2
	 * placeholders in the resource text with the formatted start and end dates.
	 */
	private String getValid_Data_Text(L91offer Oferta)
	{
		String Cad = "";
		
		if ((Oferta.valid_from != null) && (Oferta.valid_to != null)) {
			Cad = Activity_offer_info.getString(R.string.offer_info_valid_until);
			Cad = Cad.replace("DATE1", getDate_As_Lang(Oferta.valid_from)).replace("DATE2", getDate_As_Lang(Oferta.valid_to));
		}
		
		return Cad;
	}	
	
	/**
	 * Looks views up by id in the offer_info layout, so it must run after run() has called
	 * setContentView. The small image is always filled, but the large one is shown only when the
	 * offer has an image.
	 */
	private void fill_screen() 
	{
		TextView Text_M_Title = (TextView)Activity_offer_info.findViewById(R.id.offer_info_m_title);
		if (Text_M_Title == null) {
			Log.e("L91offer_info.fill_screen", "Text_M_Title es null !!");
		}
		Text_M_Title.setText(Oferta.marker_title);
		
		TextView Text_RedText = (TextView)Activity_offer_info.findViewById(R.id.offer_info_redtext);
		if (Text_RedText == null) {
			Log.e("L91offer_info.fill_screen", "Text_RedText es null !!");
		}
		Text_RedText.setText(L91offer.getOfferRed_Text(Activity_offer_info.getApplicationContext(), Oferta));
		
		TextView Text_Title = (TextView)Activity_offer_info.findViewById(R.id.offer_info_title);
		if (Text_Title == null) {
			Log.e("L91offer_info.fill_screen", "Text_Title es null !!");
		}
		Text_Title.setText(Oferta.title);		
		
		TextView Text_Info_Desc = (TextView)Activity_offer_info.findViewById(R.id.offer_info_desc);
		if (Text_Info_Desc == null) {
			Log.e("L91offer_info.fill_screen", "Text_Info_Desc es null !!");
		}
		Text_Info_Desc.setText(Oferta.description);
		
		TextView Text_Valid_Data = (TextView)Activity_offer_info.findViewById(R.id.offer_info_valid_data);
		if (Text_Valid_Data == null) {
			Log.e("L91offer_info.fill_screen", "Text_Valid_Data es null !!");
		}
		Text_Valid_Data.setText(getValid_Data_Text(Oferta));
		
		ImageView image = (ImageView)Activity_offer_info.findViewById(R.id.offer_info_img_m);
		ImageView ImageBig = (ImageView)Activity_offer_info.findViewById(R.id.offer_info_img_mbig);
		if (image == null) 
		{
			Log.e("L91offer_info.fill_screen", "image es null !!");
		}
		
		L91ImageGestor imgs_gestor = AppConfig_Obj.getInstance().imgs_gestor;
		
		// With an image id, the large view gets the 500x500 version and the small view the 100x100
		// version of the same image. Without one, the large view is hidden and the small view
		// shows the no_image drawable.
		if (Oferta.image_id !=null) 
		{
			ImageBig.setVisibility(View.VISIBLE);
			imgs_gestor.load_for_ImageView(ImageBig, Oferta.image_id, AppConfig_Obj.URL_Image_500x500);
			imgs_gestor.load_for_ImageView(image, Oferta.image_id, AppConfig_Obj.URL_Image_100x100);
		}else {
			ImageBig.setVisibility(View.GONE);
			image.invalidate();
			Bitmap bm = BitmapFactory.decodeResource(Activity_offer_info.getResources(), R.drawable.no_image);
			image.setImageBitmap(bm);
		}		
	}
	
	/**
	 * Builds the whole screen. It can be called again on the same instance, because the header
	 * config is reused and the layout is inflated again each time.
	 */
	public void run() 
	{
		if (AppConfig.Has_To_Exit_App) 
		{
			Log.i("L91offer_info.run", "Has_To_Exit_App es true - Cerramos activity !!");
			// When the app is exiting, the activity is closed and no view is built, so neither the
			// buttons nor fill_screen are touched.
			Activity_offer_info.finish();
		}else {
			
			// Tells the image loader which activity is current before fill_screen starts any image
			// loads.
			L91ImageGestor.setActual_Activity(Activity_offer_info);
			
			// On a repeated run the existing header config is pointed at the current activity
			// instead of being built again.
			if (hc != null) {
				/** Reconfiguramos la Activity de la cabecera */
				hc.set_Activity(Activity_offer_info);
			}
			
			Log.v("L91offer_info.run", "Iniciando pantalla de mostrar una oferta");
	        
			if (hc == null) {
				hc = new L91Header_Config(false);
			}			
			// The layout must be set before set_header and before the findViewById calls below,
			// because they look up views in it.
			Activity_offer_info.setContentView(R.layout.offer_info);
			Activity_offer_info.setTitle(R.string.title_offer_info);			
			hc.set_header(this, Activity_offer_info, null);
			
			Btn_Conseguida = (Button)Activity_offer_info.findViewById(R.id.offer_info_btn_igetit);
			if (Btn_Conseguida == null) {
				Log.e("L91around_offers.run", "Btn_Conseguida es null !!");
			}
			Btn_Conseguida.setOnClickListener(Btn_Listener_Conseguida);
			
			Btn_NOConseguida = (Button)Activity_offer_info.findViewById(R.id.offer_info_btn_inotgetit);
			if (Btn_NOConseguida == null) {
				Log.e("L91around_offers.run", "Btn_NOConseguida es null !!");
			}
			Btn_NOConseguida.setOnClickListener(Btn_Listener_NOConseguida);	
			
			Btn_Info_Place = (Button)Activity_offer_info.findViewById(R.id.offer_info_btn_place);
			if (Btn_Info_Place == null) {
				Log.e("L91around_offers.run", "Btn_Info_Place es null !!");
			}
			Btn_Info_Place.setOnClickListener(Btn_Listener_InfoPlace);	
			
			Btn_Share = (Button)Activity_offer_info.findViewById(R.id.offer_info_btn_share);
			if (Btn_Share == null) {
				Log.e("L91around_offers.run", "Btn_Share es null !!");
			}
			Btn_Share.setOnClickListener(Btn_Listener_Share);	
			
			mGaInstance = GoogleAnalytics.getInstance(Activity_offer_info);
		    mGaTracker = mGaInstance.getTracker(AppConfig_Obj.ga_Tracker_Id_L91);
			// Sends a page path such as
			// "/android/<App_CodeName>/offer-info/<marker_id>/<offer_id>", with "/<user_id>" added
			// only when a user id is known.
			mGaTracker.sendView("/android/" + AppConfig_Obj.App_CodeName + "/offer-info/" + Oferta.marker_id + "/" + Oferta.offer_id + (AppConfig.user_id !=null?"/" + AppConfig.user_id:""));			
			
			fill_screen();
		}	
	}
	
	/**
	 * Without a session key, shows a dialog that offers login or close. With one, asks for
	 * confirmation before reporting that the offer was obtained.
	 */
	private View.OnClickListener Btn_Listener_Conseguida = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (AppConfig.l91_segkey == null) 
			{
				AlertDialog.Builder db;
				db = new AlertDialog.Builder(Activity_offer_info);
				db.setMessage(R.string.http_error_not_logged)
				.setCancelable(false)				
				.setPositiveButton(R.string.btn_login, new DialogInterface.OnClickListener() 
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						dialog.cancel();
						// Creates the shared launcher on first use so that later dialogs reuse it.
						if (launch_acts == null) {
							launch_acts = new L91Launch_Activities();
						}	
						launch_acts.launch_login(Activity_offer_info);
					}
				});				      
				db.setNegativeButton(R.string.btn_close,new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id)
					{
						dialog.cancel();
					}
				});
			      
			    final AlertDialog Dialogo = db.create();
			    Dialogo.show();
				
			}else {
				AlertDialog.Builder db;
				db = new AlertDialog.Builder(Activity_offer_info);
				db.setMessage(R.string.offer_info_igetit_info)
				.setCancelable(false)				
				.setPositiveButton(Activity_offer_info.getString(R.string.offer_info_igetit_info_bntnok), new DialogInterface.OnClickListener() 
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						dialog.cancel();
						
						// enviamos el dato al servidor
						send_oferta_conseguida();
						
						// Disabling both buttons stops the offer from being reported again from
						// this layout. A later run() inflates new, enabled buttons.
						Btn_Conseguida.setEnabled(false);
						Btn_NOConseguida.setEnabled(false);
					}
				});				      
				db.setNegativeButton(Activity_offer_info.getString(R.string.offer_info_igetit_info_bntback),new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id)
					{
						dialog.cancel();
					}
				});
			      
				AlertDialog alert = db.create();
				alert.show();
			}	
		}
	};
	
	private View.OnClickListener Btn_Listener_InfoPlace = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			view_info_place();
		}
	};
	
	/**
	 * Shares the URL_Share_Mdu address with #ID_MDU# replaced by the offer's mdu_id, and uses the
	 * offer title as the text.
	 */
	private View.OnClickListener Btn_Listener_Share = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (Oferta != null)
			{
				L91Share_Social share = new L91Share_Social();
				share.Share_General(AppConfig_Obj.URL_Share_Mdu.replace("#ID_MDU#", String.valueOf(Oferta.mdu_id)), Oferta.title, Activity_offer_info);
			}
		}
	};
	
	/**
	 * Follows the same login-or-confirm flow as Btn_Listener_Conseguida, but the confirmation
	 * calls send_oferta_NO_conseguida.
	 */
	private View.OnClickListener Btn_Listener_NOConseguida = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (AppConfig.l91_segkey == null) 
			{
				AlertDialog.Builder db;
				db = new AlertDialog.Builder(Activity_offer_info);
				db.setMessage(R.string.http_error_not_logged)
				.setCancelable(false)				
				.setPositiveButton(R.string.btn_login, new DialogInterface.OnClickListener() 
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						if (launch_acts == null) {
							launch_acts = new L91Launch_Activities();
						}	
						launch_acts.launch_login(Activity_offer_info);
					}
				});				      
				db.setNegativeButton(R.string.btn_close,new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id)
					{
						dialog.cancel();
					}
				});
			      
			    final AlertDialog Dialogo = db.create();
			    Dialogo.show();
				
			}else 
			{
				AlertDialog.Builder db;
				db = new AlertDialog.Builder(Activity_offer_info);
				db.setMessage(R.string.offer_info_inotgetit_info)
				.setCancelable(false)				
				.setPositiveButton(Activity_offer_info.getString(R.string.offer_info_inotgetit_info_bntnok), new DialogInterface.OnClickListener() 
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						// enviamos el dato al servidor
						send_oferta_NO_conseguida();
						
						Btn_Conseguida.setEnabled(false);
						Btn_NOConseguida.setEnabled(false);
					}
				});				      
				db.setNegativeButton(Activity_offer_info.getString(R.string.offer_info_inotgetit_info_bntback), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id)
					{
						dialog.cancel();
					}
				});
			      
				AlertDialog alert = db.create();
				alert.show();				
			}				
		}
	};
	
	/**
	 * The thanks dialog is shown before the request is sent, so the user sees it whatever the
	 * server answers. The body is one form field, json_data, which holds {"offer": offer_id,
	 * "user": user_id}.
	 */
	private void send_oferta_conseguida() 
	{
		AlertDialog.Builder db;
		db = new AlertDialog.Builder(Activity_offer_info);
		db.setMessage(R.string.offer_info_igetit_thanks)
		.setCancelable(false)				
		.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id)
			{
				dialog.cancel();
			}
		});				      
		
		final AlertDialog Dialogo = db.create();
		Dialogo.show();
		
		// If put throws, the error is printed and whatever was already added is still posted.
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("offer", Oferta.offer_id);
			json_data.put("user", AppConfig.user_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
		
		String json_str = json_data.toString();

		ArrayList<NameValuePair> datos_post = new ArrayList<NameValuePair>();
		datos_post.add(new BasicNameValuePair("json_data", json_str));

		// Handler que recibe los mensajes del objeto L91HttpConnection
		Handler h = new Handler() 
		{
		    // Only logs the connection states (0 start, 1 error, 2 success). Nothing on screen
		    // reacts to the outcome.
		    public void handleMessage(Message message) 
		    {
		        switch (message.what) 
		        {
			        case 1: // error
			        {
			            Log.i("L91around_offers.load_around_offers_from_server", "Iniciando runOnUiThread para mostrar dialogo de error");
			            
						break;
					
			        }
			        case 0: // inicio
					{
			        	Log.d("L91around_offers.load_around_offers_from_server", "DID_START");
			        	break;
					}
			        case 2: // exito
					{
			        	Log.d("L91around_offers.load_around_offers_from_server", "DID_SUCCEED");
			            break;
					}
		        }		
		    }
		};

		// Start the connection :
		L91HttpConnection connection = new L91HttpConnection(h);
		connection.post(AppConfig_Obj.URL_Offer_IGetIt, datos_post);		
	}
	
	/**
	 * Same request as send_oferta_conseguida, with its own thanks message, posted to
	 * URL_Offer_INOTGetIt instead.
	 */
	private void send_oferta_NO_conseguida() 
	{
		AlertDialog.Builder db;
		db = new AlertDialog.Builder(Activity_offer_info);
		db.setMessage(R.string.offer_info_inotgetit_thanks)
		.setCancelable(false)				
		.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id)
			{
				dialog.cancel();
			}
		});				      
		
		final AlertDialog Dialogo = db.create();
		Dialogo.show();
		
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("offer", Oferta.offer_id);
			json_data.put("user", AppConfig.user_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
		
		String json_str = json_data.toString();

		ArrayList<NameValuePair> datos_post = new ArrayList<NameValuePair>();
		datos_post.add(new BasicNameValuePair("json_data", json_str));

		// Handler que recibe los mensajes del objeto L91HttpConnection
		Handler h = new Handler() 
		{
		    public void handleMessage(Message message) 
		    {
		        switch (message.what) 
		        {
			        case 1: // error
			        {
			            Log.i("L91around_offers.load_around_offers_from_server", "Iniciando runOnUiThread para mostrar dialogo de error");			            
						break;
					
			        }
			        case 0: // inicio
					{
			        	Log.d("L91around_offers.load_around_offers_from_server", "DID_START");
			        	break;
					}
			        case 2: // exito
					{
			        	Log.d("L91around_offers.load_around_offers_from_server", "DID_SUCCEED");
			            break;			            
					}
		        }		
		    }
		};

		// Start the connection :
		L91HttpConnection connection = new L91HttpConnection(h);
		connection.post(AppConfig_Obj.URL_Offer_INOTGetIt, datos_post);		
	}	
	
	/**
	 * Opens the place detail screen and passes the offer's marker_id under the "ID_marker" key.
	 */
	public void view_info_place() 
	{
		Intent intent = new Intent();
		Bundle bun = new Bundle();
		bun.putString("ID_marker", Oferta.marker_id); 		
		intent.setClass(Activity_offer_info.getApplicationContext(), L91Activity_place_info.class);
		intent.putExtras(bun);
		Activity_offer_info.startActivity (intent);		
	}
	
	/**
	 * Al cargar las noticias volvemos a pintar la Cabecera
	 */
    @Override
    public void IMbl_news_has_been_loaded() {
    	// Needs hc, which run() creates, so it only works after the screen has been built at least
    	// once.
    	hc.set_header(this, Activity_offer_info, null);
    }    
}
