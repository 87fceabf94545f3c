package com.lornetro.places;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lornetro.activities.L91Activity_place_info;
import com.lornetro.activities.L91Activity_show_image;
import com.lornetro.activities.L91AddCommentActivity;
import com.lornetro.activities.L91Launch_Activities;
import com.lornetro.activities.L91MapActivity;
import com.lornetro.activities.R;
import com.lornetro.comments.L91comment;
import com.lornetro.comments.L91comments_controller;
import com.lornetro.comments.L91comments_listview_ArrayAdapter;
import com.lornetro.comments.L91place_info_comments;
import com.lornetro.header.IL91Header_Interface;
import com.lornetro.header.L91Header_Config;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.images.L91ImageGestor;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.map.L91map_bundle_list;
import com.lornetro.offers.L91offers_controller;
import com.lornetro.offers.L91place_info_offers;
import com.lornetro.sharesocial.L91Share_Social;
import com.lornetro.utils.L91UriComponent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the place-info screen for one marker. It shows tabs for description, links and phones,
 * images, offers and comments, and uses the shared cache to avoid reading the server again within
 * 10 minutes.
 */
public class L91place_info implements IL91Header_Interface, IL91ScrollViewListener
{
	// ----------------------------------
	// --- Atributos de la clase:
	private Activity 	Activity_act	= null;
	private L91Header_Config hc;
	private ProgressDialog	pd = null;
	/**
	 * These three fields are static, so they are shared by every instance and outlive the
	 * activity. Showed_Actual makes a new screen reopen on the tab last chosen. marker_id_visible
	 * is read by the click listeners at the moment of the click.
	 */
	private static SHOW_BTNS Showed_Actual = SHOW_BTNS.DESC;
	private static String 	marker_id_visible = null;	
	private static boolean 	NotLogged = false;	
	private enum SHOW_BTNS 
	{
		DESC, LNKS_PHS, IMGS, OFFERS, COMMENTS
	}
	private L91comments_controller comments_c = null;
    private L91offers_controller offers_c = null;
    /**
     * Static cache of read places, keyed by marker_id. It is shared by all instances and lives as
     * long as the class stays loaded. Every show_* method expects an entry for its marker_id here.
     */
    static HashMap<String,L91Lugar_leido> Lista_Lugares = new HashMap<String,L91Lugar_leido>();
    private HashMap<String,L91Lugar_leido> Lista_Lugares_DEBUG = null;
    /**
     * Rows for the links-and-phones list, built lazily by show_lnks_phns_on_screen.
     */
    private ArrayList<L91place_info_links_phones_Adapter_Obj> Lista_Links_Phones_Adapter_Obj = null;	
    public final static int ACTIVITY_REQUEST_ADD_COMMENT = 0;
	// --- Gestor de Eventos
    private GoogleAnalytics mGaInstance = null;
    private Tracker 		mGaTracker = null; 
    
	// -------------------------------------------------------------------------
	// --- Añade el nuevo comentario del usuario a la lista de comentarios:
    private void add_new_user_comment_to_comments_list()
    {
    	// Precondition: New_Comment is not null. The caller checks this before calling.
    	L91comment Comentario = L91Activity_place_info.New_Comment;
    	Comentario.user_name = AppConfig_Obj.getInstance().user_name;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The timestamp uses the device's default locale and time zone and has the same pattern as
		// the server-side "created_on" values it sits among.
		Comentario.created_on = formatter.format(new Date());  
		Comentario.created_on_toshow = L91comment.getComment_Date_As_Lang(Comentario.created_on);
		// Clearing the shared comment makes sure it is inserted only once, even if run() is called
		// again.
		L91Activity_place_info.New_Comment = null;		
    	// Obtenemos los datos del lugar:
		L91Lugar_leido Datos_lugar = Lista_Lugares.get(Comentario.marker_id);
		if (Datos_lugar != null)
		{
			L91place Lugar = Datos_lugar.lugar;
			if (Lugar != null)
			if (Lugar.Datos_Comments != null)
			if (Lugar.Datos_Comments.Lista_Comentarios != null)
			{
				Activity_act.findViewById(R.id.place_info_ly_comments);
				ListView layout_lista = (ListView)(Activity_act.findViewById(R.id.place_info_comments_lv));
				// --- Manejador de lista:
				L91comments_listview_ArrayAdapter adapter = new L91comments_listview_ArrayAdapter(
						  Activity_act.getApplicationContext(),
						  R.layout.comment_listview_item,
						  R.id.ly_comments_listview_item,
						  Lugar.Datos_Comments.Lista_Comentarios);
				// Infomamos el layout de la lista:
				layout_lista.setAdapter(adapter);
				// Index 0 puts the user's new comment at the top of the list.
				adapter.insert(Comentario, 0);
			}
		}
    }
    
	// -------------------------------------------------------------------------
	// --- Metodo llamado cuando se han leido los datos del servidor e intentamos cargar la informacion:
	private void fill_with_info(
			final String json_data_str)
	{
		// The Thread object is only used as a Runnable. runOnUiThread calls its run() on the UI
		// thread and never starts a new thread. The progress dialog is dismissed first, whatever
		// the outcome of the parse.
		Activity_act.runOnUiThread(new Thread(new Runnable() {
			public void run() {
				if (pd != null)
				{
					try
					{
						pd.dismiss();
						pd = null;
					}
					catch (Exception e1)
					{
						pd = null;
					}
				}
			}
		}));
		
		// Control de errores:
		boolean Hay_Error = false;
		if (json_data_str==null || json_data_str.equals("")) Hay_Error=true;
		
		if (!Hay_Error)
		{			
			// Tratamos nuestro vector JSON:	
			try
			{
				// Decodificamos la cadena recibida:
				String datos_dec = L91UriComponent.decodeURIComponent(json_data_str);
				// The response must be a JSON array whose element 0 is the text "OK" and whose
				// element 1 is the place object. Anything else in element 0, including JSON null,
				// counts as an error.
				JSONArray json_data = new JSONArray(datos_dec);
				// --- comprobacion de errores:
				if (json_data.get(0) == JSONObject.NULL) 	Hay_Error=true;				
				else
					if (!json_data.get(0).toString().equals("OK"))	Hay_Error=true;
				// --- Procesado del vector JSON:
				if (!Hay_Error)
				{	
					// --- lugar:
					L91place lugar = L91place.get_place_from_json((JSONObject)json_data.get(1));
					// añadimos a lista de Lista_Lugares:
					L91Lugar_leido nuevo_dato = new L91Lugar_leido();
					nuevo_dato.lugar = lugar;
					nuevo_dato.read_on = new Date();	
					// Replacing the entry also resets read_on to now, which restarts the 10-minute
					// freshness window for this marker.
					if (Lista_Lugares.containsKey(lugar.marker_id))
						Lista_Lugares.remove(lugar.marker_id);
					Lista_Lugares.put(lugar.marker_id, nuevo_dato);
					// mostramos la informacion:
					show_data_on_screen(lugar.marker_id, Showed_Actual);
				}	
			} 
			catch (JSONException e) {
				// Si ha llegado hasta aqui es porque ha habido un error.
				Log.e("L91place_info.fill_with_info","JSONException. json_data_str= " + json_data_str);	
				e.printStackTrace();
				Hay_Error=true;
			}
			catch (Exception e) {
				// Si ha llegado hasta aqui es porque ha habido un error.
				Log.e("L91place_info.fill_with_info","Exception. json_data_str= " + json_data_str);	
				e.printStackTrace();
				Hay_Error=true;
			}
			// --- Si ha habido error lo mostramos:			
			if (Hay_Error)
			{
				Log.i("L91place_info.fill_with_info","Se ha producido un error en la recepcion del JSON");	
				// Creamos un dialogo y lo mostramos:
				Activity_act.runOnUiThread(new Thread(new Runnable() {
					public void run() 
					{
						try
						{
							if (pd != null)
							{
								try
								{
									pd.dismiss();
									pd = null;
								}
								catch (Exception e1)
								{
									pd = null;
								}
							}
							int strID = R.string.http_error_connect;
							// NotLogged chooses which message the error dialog shows.
							if (NotLogged)
								strID = R.string.http_error_not_logged;
							AlertDialog.Builder db = new AlertDialog.Builder(Activity_act);
							db.setMessage(strID)
							.setCancelable(false)
							.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.cancel();
									if (NotLogged)
									{
										Log.i("L91place_info.fill_with_info","NO LOGADO. ERROR. ESTA FUNCION SE HA DE PODER REALIZAR NO LOGADO. COMPOBAR SERVIDOR.");
									}
								}
							});
							AlertDialog Dialogo = db.create();
							Dialogo.show();
						}
						catch (Exception e)
						{
							Log.e("L91place_info.fill_with_info","Error al mostrar el dialogo de error en conexion");
						}
					}
				}));
			}
		}
	}
	
	// ----------------------------------------------------------------------------------
	// --- Pone el visto bueno al boton que se ha de ver y oculta los demas:
	private void set_visible_data(SHOW_BTNS Tipo)
	{
		Showed_Actual = Tipo;
		// Botones:
		Button Btn_Desc = 		(Button)(Activity_act.findViewById(R.id.place_info_btn_desc));
		Button Btn_Lnks_Phs = 	(Button)(Activity_act.findViewById(R.id.place_info_btn_lnks_phs));
		Button Btn_Images = 	(Button)(Activity_act.findViewById(R.id.place_info_btn_imgs));
		Button Btn_Offers = 	(Button)(Activity_act.findViewById(R.id.place_info_btn_offers));
		Button Btn_Map = 		(Button)(Activity_act.findViewById(R.id.place_info_btn_map));
		Button Btn_Comments = 	(Button)(Activity_act.findViewById(R.id.place_info_btn_comments));
		// Capas ocultadoras e indicadoras:
		LinearLayout Descripcion 	= 	(LinearLayout) (Activity_act.findViewById(R.id.place_info_ly_desc));
		LinearLayout Lnks_Phs 		= 	(LinearLayout) (Activity_act.findViewById(R.id.place_info_ly_lnks_phs));
		LinearLayout Images 		= 	(LinearLayout) (Activity_act.findViewById(R.id.place_info_ly_images));
		LinearLayout Offers 		= 	(LinearLayout) (Activity_act.findViewById(R.id.place_info_ly_offers));
		LinearLayout Comments 		= 	(LinearLayout) (Activity_act.findViewById(R.id.place_info_ly_comments));		
		// Each branch shows exactly one layout and selects exactly one button. The map button is
		// never selected, because it opens another activity instead of a layout.
		if (Tipo == SHOW_BTNS.DESC)
		{
			Descripcion.setVisibility(View.VISIBLE);
			Lnks_Phs.setVisibility(View.GONE);
			Images.setVisibility(View.GONE);
			Offers.setVisibility(View.GONE);
			Comments.setVisibility(View.GONE);
			// --- Cambiar imagenes/colores en botones:
			Btn_Desc.setSelected(true);
			Btn_Lnks_Phs.setSelected(false);
			Btn_Images.setSelected(false);
			Btn_Offers.setSelected(false);
			Btn_Map.setSelected(false);
			Btn_Comments.setSelected(false);
		}
		else
			if (Tipo == SHOW_BTNS.LNKS_PHS)
			{
				Descripcion.setVisibility(View.GONE);
				Lnks_Phs.setVisibility(View.VISIBLE);
				Images.setVisibility(View.GONE);
				Offers.setVisibility(View.GONE);
				Comments.setVisibility(View.GONE);
				// --- Cambiar imagenes/colores en botones:
				Btn_Desc.setSelected(false);
				Btn_Lnks_Phs.setSelected(true);
				Btn_Images.setSelected(false);
				Btn_Offers.setSelected(false);
				Btn_Map.setSelected(false);
				Btn_Comments.setSelected(false);
			}
			else
				if (Tipo == SHOW_BTNS.IMGS)
				{
					Descripcion.setVisibility(View.GONE);
					Lnks_Phs.setVisibility(View.GONE);
					Images.setVisibility(View.VISIBLE);
					Offers.setVisibility(View.GONE);
					Comments.setVisibility(View.GONE);
					// --- Cambiar imagenes/colores en botones:
					Btn_Desc.setSelected(false);
					Btn_Lnks_Phs.setSelected(false);
					Btn_Images.setSelected(true);
					Btn_Offers.setSelected(false);
					Btn_Map.setSelected(false);
					Btn_Comments.setSelected(false);					
				}
				else
					if (Tipo == SHOW_BTNS.OFFERS)
					{
						Descripcion.setVisibility(View.GONE);
						Lnks_Phs.setVisibility(View.GONE);
						Images.setVisibility(View.GONE);
						Offers.setVisibility(View.VISIBLE);
						Comments.setVisibility(View.GONE);
						// --- Cambiar imagenes/colores en botones:
						Btn_Desc.setSelected(false);
						Btn_Lnks_Phs.setSelected(false);
						Btn_Images.setSelected(false);
						Btn_Offers.setSelected(true);
						Btn_Map.setSelected(false);
						Btn_Comments.setSelected(false);
					}
					else
						if (Tipo == SHOW_BTNS.COMMENTS)
						{
							Descripcion.setVisibility(View.GONE);
							Lnks_Phs.setVisibility(View.GONE);
							Images.setVisibility(View.GONE);
							Offers.setVisibility(View.GONE);
							Comments.setVisibility(View.VISIBLE);
							// --- Cambiar imagenes/colores en botones:
							Btn_Desc.setSelected(false);
							Btn_Lnks_Phs.setSelected(false);
							Btn_Images.setSelected(false);
							Btn_Offers.setSelected(false);
							Btn_Map.setSelected(false);
							Btn_Comments.setSelected(true);						
						}
	}
	
	// ----------------------------------------------------------------------------------
	// --- Mostramos los datos de un lugar:
	private void show_data_on_screen(String marker_id, SHOW_BTNS What_show)
	{
		// Obtenemos los datos del lugar:
		L91Lugar_leido Datos_lugar = Lista_Lugares.get(marker_id);
		// Nothing is shown until marker_id has an entry in Lista_Lugares.
		if (Datos_lugar == null) return;
		L91place lugar = Datos_lugar.lugar;
		// Ocultamos las capas:
		set_visible_data(What_show);
		// Mostramos el nombre del lugar:
		// --- Titulo:
		TextView Titulo = (TextView)(Activity_act.findViewById(R.id.place_info_title));
		Titulo.setText(lugar.geo.title);

		// Offers relies on the set_visible_data call above, since show_offers_on_screen does not
		// call it itself.
		if (What_show == SHOW_BTNS.DESC)
			show_desc_on_screen(marker_id);
		else
			if (What_show == SHOW_BTNS.LNKS_PHS)
				show_lnks_phns_on_screen(marker_id);
			else
				if (What_show == SHOW_BTNS.IMGS)
					show_images_on_screen(marker_id);
				else
					if (What_show == SHOW_BTNS.OFFERS)
						show_offers_on_screen(marker_id);
					else
						if (What_show == SHOW_BTNS.COMMENTS)
							show_comments_on_screen(marker_id);						
	}
		
	// ----------------------------------------------------------------------------------
	// --- Mostrar la activity de añadir comentario:
	private void show_add_comment_activity(String marker_id)
	{		
		// A null l91_segkey means there is no session, so a login prompt is shown instead of the
		// comment form.
		if (AppConfig_Obj.getInstance().l91_segkey==null)
		{
			// No esta logado. Se le presenta un dialogo para que inicie sesion
			AlertDialog.Builder db = new AlertDialog.Builder(Activity_act);
			db.setMessage(R.string.http_error_not_logged)
			.setCancelable(false)
			.setPositiveButton(R.string.btn_login, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();		
					// Mostrar la activity de login:
					L91Launch_Activities launch_acts = new L91Launch_Activities();
					launch_acts.launch_login(Activity_act);
				}
			});
			db.setNegativeButton(R.string.btn_close, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			AlertDialog Dialogo = db.create();
			Dialogo.show();
		}
		else
		{
			L91Lugar_leido Datos_lugar = Lista_Lugares.get(marker_id);
			L91place lugar = (Datos_lugar == null) ? null : Datos_lugar.lugar;
			if (lugar !=null)
			{
				// Debemos de obtener el objeto intent:
				Intent intent = new Intent();
				// Creamos ahora el bundle que se utilizara para pasar todos los datos necesarios:
				Bundle bun = new Bundle();
				String datos_json = marker_id;
				bun.putString("Marker_id", datos_json);
				// Titles longer than 30 characters are cut to their first 30 and "..." is added.
				// For example, a 42-character title becomes 33 characters.
				bun.putString("Page_Title",  (lugar.geo.title.length()>30?lugar.geo.title.substring(0,30) + "...":lugar.geo.title));
				// --- Anadimos el context y la clase que recibira el objeto intent:
				intent.setClass(Activity_act.getApplicationContext(), L91AddCommentActivity.class);
				// --- Anadimos el Bundle:
				intent.putExtras(bun);
				// The new comment comes back through L91Activity_place_info.New_Comment and is
				// picked up by run() when the comments tab is restored.
				Activity_act.startActivityForResult(intent, ACTIVITY_REQUEST_ADD_COMMENT);
			}
			else
				Log.e("L91place_info.show_add_comment_activity", "lugar es null !!");			
		}
	}	
	
	// ----------------------------------------------------------------------------------
	// --- Mostrar comentarios:
	private void show_comments_on_screen(String marker_id)
	{		
		set_visible_data(SHOW_BTNS.COMMENTS);		
		L91Lugar_leido Datos_lugar = Lista_Lugares.get(marker_id);
		L91place lugar = Datos_lugar.lugar;
		L91place_info_comments obj_comments = new L91place_info_comments(Activity_act, lugar, comments_c);
		obj_comments.run();
	}		
	
	// ----------------------------------------------------------------------------------
	// --- Mostrar descripcion y direccion:
	private void show_desc_on_screen(String marker_id)
	{
		// Obtenemos los datos del lugar:
		L91Lugar_leido Datos_lugar = Lista_Lugares.get(marker_id);
		L91place lugar = Datos_lugar.lugar;
		// Mostramos la capa visible correspondiente:
		set_visible_data(SHOW_BTNS.DESC);
		// Mostrar direccion:
		TextView Direccion = (TextView)(Activity_act.findViewById(R.id.place_info_desc_adr_text));
		// The literal text "null" is treated the same as a missing address, next to null and
		// empty.
		if ((lugar.adr.full_address==null) || (lugar.adr.full_address.equals("")) || (lugar.adr.full_address.equals("null"))) 
			Direccion.setText(Activity_act.getString(R.string.place_info_adr_not_found));
		else
			Direccion.setText(lugar.adr.full_address);
		// --- Descripcion:
		TextView Descripcion = (TextView)(Activity_act.findViewById(R.id.place_info_desc));
		// -- hacer que los enlaces se puedan pulsar:
		Descripcion.setMovementMethod(LinkMovementMethod.getInstance());		
		// The description is rendered as HTML. The LinkMovementMethod set above makes the links in
		// it tappable.
		if ((lugar.descripcion==null) || (lugar.descripcion.equals("")) || (lugar.descripcion.equals("null"))) 
			Descripcion.setText(Activity_act.getString(R.string.place_info_desc_not_found));
		else
			Descripcion.setText(Html.fromHtml(lugar.descripcion));
	}
	
	// ----------------------------------------------------------------------------------
	// --- Mostramos los datos de las imagenes:
	private void show_images_on_screen(String marker_id)
	{
		// Obtenemos los datos del lugar:
		L91Lugar_leido Datos_lugar = Lista_Lugares.get(marker_id);
		L91place lugar = Datos_lugar.lugar;
		// Mostramos la capa visible correspondiente:
		set_visible_data(SHOW_BTNS.IMGS);
		// Rellenar con las imagenes:
		ListView gridview = (ListView)(Activity_act.findViewById(R.id.place_info_imgs_gv_ly));
		// --- Manejador de lista con botones y scroll:
		L91place_info_img_gridview_Adapter adapter = new L91place_info_img_gridview_Adapter(
		  Activity_act.getApplicationContext(),
		  R.layout.place_info_imgs_item,
		  R.id.ly_place_info_imgs_item,
		  lugar.Lista_imgs);
		// Infomamos el layout de la lista:
		gridview.setAdapter(adapter);	
		// ----- Metodo liberador del evento de click en una imagen de la lista:
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Each row's tag is expected to hold its L91place_img. A null tag ends in the
					// null branch of show_image_screen_from_listview.
					L91place_img Place_Imagen = (L91place_img)arg1.getTag();
				    // Y mostrar la imagen:
					show_image_screen_from_listview(Place_Imagen);	
				}
		});
	}
	
	// ----------------------------------------------------------------------------------
	// --- Mostrar los datos, link y telefono:
	private void show_lnks_phns_on_screen(String marker_id)
	{
		// Obtenemos los datos del lugar:
		L91Lugar_leido Datos_lugar = Lista_Lugares.get(marker_id);
		L91place lugar = Datos_lugar.lugar;
		// Mostramos la capa visible correspondiente:
		set_visible_data(SHOW_BTNS.LNKS_PHS);		
		// --- Rellenamos la lista con los datos:
		if (Lista_Links_Phones_Adapter_Obj == null)
		{
			Lista_Links_Phones_Adapter_Obj = new ArrayList<L91place_info_links_phones_Adapter_Obj>();
			if ((lugar.adr.full_address!=null) && (!lugar.adr.full_address.equals("")) && (!lugar.adr.full_address.equals("null")))
			{
				L91place_info_links_phones_Adapter_Obj Obj_Actual = new L91place_info_links_phones_Adapter_Obj();
				Obj_Actual.Tipo_dato = L91place_info_links_phones_Adapter_Obj.TIPO.ADDRESS;
				Obj_Actual.Full_Address = lugar.adr.full_address;
				// --- Insertar:
				Lista_Links_Phones_Adapter_Obj.add(Obj_Actual);
			}
			L91place_info_links_phones_Adapter_Obj Obj_Actual = new L91place_info_links_phones_Adapter_Obj();
			Obj_Actual.Tipo_dato = L91place_info_links_phones_Adapter_Obj.TIPO.TITLE_LINKS;
			// --- Insertar:
			Lista_Links_Phones_Adapter_Obj.add(Obj_Actual);
			for (int i=0;i<lugar.Lista_links.size();i++)
			{
				L91place_link Act_Link = lugar.Lista_links.get(i);
				Obj_Actual = new L91place_info_links_phones_Adapter_Obj();
				Obj_Actual.Tipo_dato = L91place_info_links_phones_Adapter_Obj.TIPO.LINKS;
				Obj_Actual.link = Act_Link;
				// --- Insertar:
				Lista_Links_Phones_Adapter_Obj.add(Obj_Actual);
			}
			// --- TITULO TELEFONOS:
			Obj_Actual = new L91place_info_links_phones_Adapter_Obj();
			Obj_Actual.Tipo_dato = L91place_info_links_phones_Adapter_Obj.TIPO.TITLE_PHONES;
			// ---INSERTAR
			Lista_Links_Phones_Adapter_Obj.add(Obj_Actual);
			// --- TELEFONOS:
			for (int i=0;i<lugar.Lista_phones.size();i++)
			{
				L91place_phone Act_Phone = lugar.Lista_phones.get(i);
				Obj_Actual = new L91place_info_links_phones_Adapter_Obj();
				Obj_Actual.Tipo_dato = L91place_info_links_phones_Adapter_Obj.TIPO.PHONES;
				Obj_Actual.phone = Act_Phone;
				// --- Insertar:
				Lista_Links_Phones_Adapter_Obj.add(Obj_Actual);
			}
		}
		// --- Mostramos la lista con los enlaces y telefonos:
		ListView ly_lista = (ListView)(Activity_act.findViewById(R.id.place_info_ly_lnks_phs_listview));
				
		// --- Manejador de lista con botones y scroll:
		L91place_info_links_phones_listview_Adapter adapter_links_phones = new L91place_info_links_phones_listview_Adapter(
		  Activity_act,
		  R.layout.place_info_links_item,
		  R.id.ly_place_info_links_item,
		  Lista_Links_Phones_Adapter_Obj);
		
		// Infomamos el layout de la lista:
		ly_lista.setAdapter(adapter_links_phones);
	}
	
	// ----------------------------------------------------------------------------------
	// --- Mostrar la imagen seleccionada:
	private void show_image_screen_from_listview(L91place_img Place_Image)
	{
		if (Place_Image != null)
		{
			// Debemos de obtener el objeto intent:
			Intent intent = new Intent();
			// Creamos ahora el bundle que se utilizara para pasar todos los datos necesarios:
			Bundle bun = new Bundle();
			bun.putString("ID_Imagen", Place_Image.image_id);
			// utilizaremos el tamaño mas idoneo:
			String show_size = "100x100";
			int show_size_int = 100;
			// Picks the binary with the largest width, taken from the number before the 'x'. For
			// example, sizes "100x100", "320x240" and "640x480" give "640x480". Entries with a
			// null size or exactly "100x100" are skipped. A size that does not parse is logged and
			// skipped. When widths tie, the first one found is kept.
			for (int i=0;i<Place_Image.Lista_binarys.size();i++)
			{
				try
				{
					L91place_img_binary binary = Place_Image.Lista_binarys.get(i);
					// nos quedamos con el binario de mayor tamaño:
					if ((binary.size!=null) && (!binary.size.equals("100x100")))
					{
						int size_bin = Integer.parseInt(binary.size.split("x")[0]);
						if (size_bin>show_size_int)
						{
							show_size = binary.size; 
							show_size_int = size_bin;
						}
					}
				}
				catch (Exception e)
				{
					Log.e("L91place_info.show_image_screen_from_listview","Fallo al parsear un binary");
				}
			}
			bun.putString("Show_Size", show_size);
			// --- Anadimos el context y la clase que recibira el objeto intent:
			intent.setClass(Activity_act.getApplicationContext(), L91Activity_show_image.class);
			// --- Anadimos el Bundle:
			intent.putExtras(bun);
			Activity_act.startActivity(intent);
		}
		else
			Log.e("L91place_info.show_image_screen_from_listview", "Place_Image es null !!");			
	}
	
	// ---------------------------------------------------------------------------------
	// --- Mostrar mapa:
	private void show_map_activity(String marker_id)
	{
		// Without a cache entry for marker_id there is no place to show.
		L91Lugar_leido Datos_lugar = Lista_Lugares.get(marker_id);
		L91place lugar = (Datos_lugar == null) ? null : Datos_lugar.lugar;
		if (lugar !=null)
		{
			// Debemos de obtener el objeto intent:
			Intent intent = new Intent();
			// Creamos ahora el bundle que se utilizara para pasar todos los datos necesarios:
			Bundle bun = new Bundle();
			// Los datos del lugar que vamos a mostrar en el mapa:
			L91map_bundle_list bundle_obj = new L91map_bundle_list(Activity_act);
			bundle_obj.Add_New_Place(lugar);
			String datos_json = bundle_obj.get_data_To_Bundle();
			bun.putString("Places_Json", datos_json);
			bun.putString("Page_Title", (lugar.geo.title.length()>30?lugar.geo.title.substring(0,30) + "...":lugar.geo.title));
			// --- Anadimos el context y la clase que recibira el objeto intent:
			intent.setClass(Activity_act.getApplicationContext(), L91MapActivity.class);
			// --- Anadimos el Bundle:
			intent.putExtras(bun);
			Activity_act.startActivity(intent);
		}
		else
			Log.e("L91place_info.show_map_activity", "lugar es null !!");
	}	
	
	// ----------------------------------------------------------------------------------
	// --- Mostrar las ofetas existentes:
	private void show_offers_on_screen(String marker_id)
	{
		// Obtenemos los datos del lugar:
		L91Lugar_leido Datos_lugar = Lista_Lugares.get(marker_id);
		L91place lugar = Datos_lugar.lugar;
		L91place_info_offers obj_offers = new L91place_info_offers(Activity_act, lugar, offers_c);
		obj_offers.run();
	}	
	
	// -------------------------------------------------------------------------
	// --- Metodos liberadores de los eventos de click en los botones:

	private View.OnClickListener Btn_Listener_Add_Comment = new View.OnClickListener() {
		public void onClick(final View v) {
			// Every listener reads marker_id_visible at click time, so it acts on the place shown
			// most recently.
			show_add_comment_activity(marker_id_visible);
		}		
	};
	
	private View.OnClickListener Btn_Listener_Descripcion = new View.OnClickListener() {
		public void onClick(final View v) {
			show_data_on_screen(marker_id_visible, SHOW_BTNS.DESC);	
		}
	};
	
	private View.OnClickListener Btn_Listener_Lnks_phs = new View.OnClickListener() {
		public void onClick(final View v) {
			show_data_on_screen(marker_id_visible, SHOW_BTNS.LNKS_PHS);	
		}		
	};
	
	private View.OnClickListener Btn_Listener_Comments = new View.OnClickListener() {
		public void onClick(final View v) {
			show_data_on_screen(marker_id_visible, SHOW_BTNS.COMMENTS);	
		}		
	};	
	
	private View.OnClickListener Btn_Listener_Images = new View.OnClickListener() {
		public void onClick(final View v) {
			show_data_on_screen(marker_id_visible, SHOW_BTNS.IMGS);	
		}		
	};	
	
	private View.OnClickListener Btn_Listener_Map = new View.OnClickListener() {
		public void onClick(final View v) {
			show_map_activity(marker_id_visible);
		}		
	};	
	
	private View.OnClickListener Btn_Listener_Offers = new View.OnClickListener() {
		public void onClick(final View v) {
			// --- Ocultamos todos los layouts y mostramos el elegido:
			show_data_on_screen(marker_id_visible, SHOW_BTNS.OFFERS);
		}		
	};	
	
	private View.OnClickListener Btn_Listener_Share_General = new View.OnClickListener() {
		public void onClick(final View v) {
			// Obtenemos los datos del lugar:
			L91Lugar_leido Datos_lugar = Lista_Lugares.get(marker_id_visible);
			if (Datos_lugar != null)
			{
				// Obtenemos los datos del lugar:
				L91place lugar = Datos_lugar.lugar;
				L91Share_Social share = new L91Share_Social();
				// "#ID_MARKER#" in the share URL template is replaced with the visible marker id.
				share.Share_General(AppConfig_Obj.URL_Share_Place.replace("#ID_MARKER#", String.valueOf(marker_id_visible)), lugar.geo.title, Activity_act);
			}
		}		
	};	
	
	private View.OnClickListener Btn_Listener_Share_Twitter = new View.OnClickListener() {
		public void onClick(final View v) {
			// Obtenemos los datos del lugar:
			L91Lugar_leido Datos_lugar = Lista_Lugares.get(marker_id_visible);
			if (Datos_lugar != null)
			{
				// Obtenemos los datos del lugar:
				L91place lugar = Datos_lugar.lugar;
				L91Share_Social share = new L91Share_Social();
				share.Share_On_Twitter(AppConfig_Obj.URL_Share_Place.replace("#ID_MARKER#", String.valueOf(marker_id_visible)), lugar.geo.title, Activity_act);
			}
		}		
	};	
	
	private View.OnClickListener Btn_Listener_Share_Facebook = new View.OnClickListener() {
		public void onClick(final View v) {
			// Obtenemos los datos del lugar:
			L91Lugar_leido Datos_lugar = Lista_Lugares.get(marker_id_visible);
			if (Datos_lugar != null)
			{
				// Obtenemos los datos del lugar:
				L91place lugar = Datos_lugar.lugar;
				L91Share_Social share = new L91Share_Social();
				share.Share_On_Facebook(AppConfig_Obj.URL_Share_Place.replace("#ID_MARKER#", String.valueOf(marker_id_visible)), lugar.geo.title, Activity_act);
			}	
		}		
	};	
	
	// -------------------------------------------------------------------------
	// --- Constructor de la clase
	public L91place_info(Activity Activity_act, L91offers_controller offers_c, L91comments_controller comments_c)
	{
		super();
		this.offers_c = offers_c;
		this.comments_c = comments_c;
		this.Activity_act = Activity_act;
	}

	// -------------------------------------------------------------------------
	// --- Muestra la pantalla con la informacion del lugar al usuario.
	public void run(String marker_id)
	{			
		// Comprobamos si hemos de eliminar esta Activity:
		if (AppConfig_Obj.getInstance().Has_To_Exit_App)
		{
			Log.i("L91place_info.run","Has_To_Exit_App es true - Cerramos activity !!");
			Activity_act.finish();
		}
		else
		{
			// The image manager and header are pointed at the current activity each run, because
			// this object may outlive the activity it was built with.
			L91ImageGestor.setActual_Activity(Activity_act);
			if (hc!=null) 
				hc.set_Activity(Activity_act);
			// Indicamos que el usuario esta logado:
			NotLogged = false;
			// Recojemos/reconstruimos todos los datos.
			Lista_Lugares_DEBUG = Lista_Lugares;			
			AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();
			// --- Header
			if (hc == null)
				hc = new L91Header_Config(false);			
			// --- Marker id que se esta visualizando:
			marker_id_visible = marker_id;
			// Aplicar la template:
			Log.v("L91place_info.run","Iniciando pantalla de mostar info de un lugar");
			// setContentView must come before every findViewById below. It creates fresh views, so
			// all listeners are bound again on each run.
			Activity_act.setContentView(R.layout.place_info);
			// --- Titulo
			Activity_act.setTitle(R.string.title_place_info);
			// --- Añadir noticias de entrada al header:
			hc.set_header(this, Activity_act, null);
			// --- Se muestra el boton pulsado por el usuario:
			set_visible_data(Showed_Actual);
			// --- Se comprueba si se tiene nuevo comentario:
			if (Showed_Actual == SHOW_BTNS.COMMENTS)
				if (L91Activity_place_info.New_Comment!=null)
				if (L91Activity_place_info.New_Comment.marker_id.equals(marker_id))
					add_new_user_comment_to_comments_list();
			// --- Obtener y gestionar controles con el fin de mostrar la informacion:
			TextView Titulo = (TextView)(Activity_act.findViewById(R.id.place_info_title));
			if (Titulo==null) Log.e("L91place_info.run", "Titulo es null !!");
			Titulo.setText("");
			TextView Direccion = (TextView)(Activity_act.findViewById(R.id.place_info_desc_adr_text));
			if (Direccion==null) Log.e("L91place_info.run", "Direccion es null !!");
			Direccion.setText("");
			TextView Descripcion = (TextView)(Activity_act.findViewById(R.id.place_info_desc));
			if (Descripcion==null) Log.e("L91place_info.run", "Descripcion es null !!");
			Descripcion.setText("");
			// --- botones:
			Button Btn_Descripcion = (Button)(Activity_act.findViewById(R.id.place_info_btn_desc));
			if (Btn_Descripcion==null) Log.e("L91place_info.run", "Btn_Actualizar es null !!");
			Btn_Descripcion.setOnClickListener(Btn_Listener_Descripcion);
			Button Btn_Lnks_Phs  = (Button)(Activity_act.findViewById(R.id.place_info_btn_lnks_phs));
			if (Btn_Lnks_Phs==null) Log.e("L91place_info.run", "Btn_Lnks_Phs es null !!");
			Btn_Lnks_Phs.setOnClickListener(Btn_Listener_Lnks_phs);
			Button Btn_Images  = (Button)(Activity_act.findViewById(R.id.place_info_btn_imgs));
			if (Btn_Images==null) Log.e("L91place_info.run", "Btn_Images es null !!");
			Btn_Images.setOnClickListener(Btn_Listener_Images);
			Button Btn_Offers  = (Button)(Activity_act.findViewById(R.id.place_info_btn_offers));
			if (Btn_Offers==null) Log.e("L91place_info.run", "Btn_Offers es null !!");
			Btn_Offers.setOnClickListener(Btn_Listener_Offers);
			Button Btn_Map  = (Button)(Activity_act.findViewById(R.id.place_info_btn_map));
			if (Btn_Map==null) Log.e("L91place_info.run", "Btn_Map es null !!");
			Btn_Map.setOnClickListener(Btn_Listener_Map);	
			Button Btn_Comments  = (Button)(Activity_act.findViewById(R.id.place_info_btn_comments));
			if (Btn_Comments==null) Log.e("L91place_info.run", "Btn_Comments es null !!");
			Btn_Comments.setOnClickListener(Btn_Listener_Comments);
			// ---- boton de añadir comentario:
			LinearLayout Btn_Add_Comments  = (LinearLayout)(Activity_act.findViewById(R.id.place_info_comment_ly_comments_ly_add_comment));
			if (Btn_Add_Comments==null) Log.e("L91place_info.run", "Btn_Add_Comments es null !!");
			Btn_Add_Comments.setOnClickListener(Btn_Listener_Add_Comment);	
			// ---- Botones de compartir:
			Button Btn_Share =  (Button)(Activity_act.findViewById(R.id.place_info_btn_share_general));
			if (Btn_Share==null) Log.e("L91place_info.run", "Btn_Share es null !!");
			Btn_Share.setOnClickListener(Btn_Listener_Share_General);
			Button Btn_Twitter =  (Button)(Activity_act.findViewById(R.id.place_info_btn_share_twitter));
			if (Btn_Twitter==null) Log.e("L91place_info.run", "Btn_Twitter es null !!");
			Btn_Twitter.setOnClickListener(Btn_Listener_Share_Twitter);			
			Button Btn_Facebook =  (Button)(Activity_act.findViewById(R.id.place_info_btn_share_Facebook));
			if (Btn_Facebook==null) Log.e("L91place_info.run", "Btn_Facebook es null !!");
			Btn_Facebook.setOnClickListener(Btn_Listener_Share_Facebook);
			// --- Instalamos el Scroll del head:
			L91ObservableScrollView HSV_Botonera = (L91ObservableScrollView)(Activity_act.findViewById(R.id.place_info_ly_buttons_hsv));
			HSV_Botonera.setScrollViewListener(this);
			// --- Trackear pantalla:
			mGaInstance = GoogleAnalytics.getInstance(Activity_act);
			mGaTracker  = mGaInstance.getTracker(AppConfig_Obj.ga_Tracker_Id_L91);
			// Screen path sent to Analytics: "/android/<code name>/place-info/<marker>", plus
			// "/<user_id>" only when a user id is set. For example, marker "57" and user "8" end
			// in "/place-info/57/8".
			mGaTracker.sendView("/android/" + AppConfig_Obj.App_CodeName + "/place-info/" + marker_id + (AppConfig.user_id!=null?"/" + AppConfig.user_id:""));
			// --- Leer datos y mostrarlos en pantalla:
			if (Lista_Lugares.containsKey(marker_id))
			{
				// obtenemos los datos de memoria:						
				L91Lugar_leido ll = Lista_Lugares.get(marker_id);
				// leemos la informacion solo si su impacto tiene mas de 10 MINUTOS:
				if (((new Date().getTime() - ll.read_on.getTime()) / 1000.0) > 600.0)
					read_info_then_show();
				else
					show_data_on_screen(marker_id_visible, Showed_Actual);
			}
			else		
				read_info_then_show();
		}
	}
    /**
     * Shows a cancelable progress dialog and posts the request. Cancelling only closes the dialog.
     * The request keeps running, and a late answer still fills the screen.
     */
    public void read_info_then_show()
    {
    	// ------------------------------------------------------
		// --- Leer los datos del servidor y mostrarlos
		// Muestra dialogo modal. Mientras se lee del servidor:
		pd = ProgressDialog.show(
		    	Activity_act, "", Activity_act.getString(R.string.http_waiting_resp), true, true,
		        new DialogInterface.OnCancelListener() 
		        {
					public void onCancel(DialogInterface dialog) {
				        if (dialog != null)
				        	dialog.cancel();
				        else
				        	Log.e("L91loginscreen.OnClickListener", "dialog.cancel() - dialog es null !");
					}
				}); 
        // Construir variables del post:
        JSONObject json_data = new JSONObject();
        try {
        	// The marker sent is the static marker_id_visible at the moment of the call, posted as
        	// the form field json_data holding {"m": marker_id}.
        	json_data.put("m", marker_id_visible);
        } catch (JSONException e1) {
			e1.printStackTrace();
		}
        //Definimos la cadena
        String json_str = json_data.toString();
        
        // Insertar los datos post:
        ArrayList<NameValuePair> Datos_post = new ArrayList<NameValuePair>();
        Datos_post.add(new BasicNameValuePair("json_data", json_str));
        // Definir el manejador:
   	    Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				boolean Hay_Error = false;
				
				// Obtenemos los datos de la respuesta (0: inicio, 1: error, 2: exito):
				switch (message.what) {
					case 0:
						Log.d("L91around_offers.load_around_offers_from_server","DID_START");
						break;
					case 1:
						Hay_Error = true;
						break;
					case 2:
						Log.d("L91around_offers.load_around_offers_from_server","DID_SUCCEED");
						String json_data_str = (String) message.obj;
						// A success message whose text has 4 characters or fewer, for example
						// "[]", is treated as a connection error, not handed to the parser.
						// message.obj must be a String here.
						if (json_data_str.length()>4)
							fill_with_info(json_data_str);
						else
							Hay_Error=true;
						break;
				}
				// --- Si ha habido error lo mostramos:			
				if (Hay_Error)
				{
					Log.i("L91around_offers.load_around_offers_from_server","Iniciando runOnUiThread para mostrar dialogo de error");	
					// Creamos un dialogo y lo mostramos:
					Activity_act.runOnUiThread(new Thread(new Runnable() {
						public void run() 
						{
							try
							{
								// The progress dialog is dismissed before the error dialog is
								// shown, so the two never overlap.
								if (pd != null)
								{
									try
									{
										pd.dismiss();
										pd = null;
									}
									catch (Exception e1)
									{
										pd = null;
									}
								}
								AlertDialog.Builder db = new AlertDialog.Builder(Activity_act);
								db.setMessage(R.string.http_error_connect)
								.setCancelable(false)
								.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {
										dialog.cancel();
									}
								});
								AlertDialog Dialogo = db.create();
								Dialogo.show();
							}
							catch (Exception e)
							{
								Log.e("L91around_offers.load_around_offers_from_server","excepcion al mostrar el dialogo !!");	
								e.printStackTrace();
							}
						}
					}));
				}
			}
		};
		// Enviar peticion POST: 
		// Iniciamos la conexion, lanzando la peticion:
		L91HttpConnection connection = new L91HttpConnection(handler);
		connection.post(AppConfig_Obj.URL_Place_Info, Datos_post);
    }
	/**
	 * Rebuilds the header once its news has loaded.
	 */
	public void IMbl_news_has_been_loaded() {
		hc.set_header(this, Activity_act, null);
	}
	/**
	 * A cached place and the time it was read, which the 10-minute freshness check uses.
	 */
	class L91Lugar_leido
	{
		public L91place lugar = null;
		public Date 	read_on = null;
	}
	/**
	 * Shows the scroll arrows for the button bar. maxScrollX is content width minus display width;
	 * for example, 900 px of content on a 720 px display gives 180. At x 0 only the next arrow
	 * shows, and at x 180 only the previous arrow shows. If the content fits (0 or less), both
	 * arrows are hidden.
	 */
	public void onScrollChanged(L91ObservableScrollView scrollView,
			int x, int y, int oldx, int oldy) {
		// -- calculo de scroll --
		int MW = scrollView.getChildAt(0).getMeasuredWidth();
		int WW = Activity_act.getWindowManager().getDefaultDisplay().getWidth();
		int maxScrollX = MW - WW;
		ImageView Arrow_Prev = (ImageView)(Activity_act.findViewById(R.id.place_info_ly_buttons_hsv_arrow_previous));
		ImageView Arrow_Next = (ImageView)(Activity_act.findViewById(R.id.place_info_ly_buttons_hsv_arrow_next));
		if (maxScrollX<=0)
		{
			Arrow_Prev.setVisibility(View.GONE);
			Arrow_Next.setVisibility(View.GONE);
		}
		else
			if (x==0) 
			{
				Arrow_Prev.setVisibility(View.GONE);
				Arrow_Next.setVisibility(View.VISIBLE);
			}
			else
				if (x==maxScrollX) 
				{
					Arrow_Prev.setVisibility(View.VISIBLE);
					Arrow_Next.setVisibility(View.GONE);
				}
				else 
				{
					Arrow_Prev.setVisibility(View.VISIBLE);
					Arrow_Next.setVisibility(View.VISIBLE);
				}
			
	}
}
