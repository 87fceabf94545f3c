/*
 * Loads the comment list of one place from a server and shows it in the activity's comment views,
 * reusing a list cached on the place object while it is at most five minutes old. run decides
 * between the cache and the network. load_place_comments_from_server shows a progress dialog,
 * posts the request and receives the outcome through a Handler. fill_panel_comments decodes the
 * reply, stores the list and its load time on the place and calls show_data_on_screen. Every path
 * that ends a request dismisses the shared progress dialog pd and sets it to null before showing
 * results or an error dialog.
 */
package com.lornetro.comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lornetro.activities.R;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.places.L91place;
import com.lornetro.utils.L91UriComponent;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L91place_info_comments
{
	private Activity Activity_act;
	private L91place Lugar;
	private L91comments_controller c_controler;
    private AppConfig_Obj AppConfig;
    /**
     * Progress dialog shown while a request is pending, or null when none is shown; each dismissal
     * path checks it and resets it to null even when dismiss throws.
     */
    private ProgressDialog pd;
    /**
     * Static, so its value is shared by every instance. It is set when the server answers
     * NOT_LOGGED and read later by the error dialog and its button listener, which run after
     * fill_panel_comments has returned.
     */
    private static boolean NotLogged = false;
    /**
     * Page number sent as "p"; nothing in this class changes it, so requests always ask for page
     * 1.
     */
    private int Pagina_Actual = 1;
    
	/**
	 * Keeps references only; no views are touched and no request is made until run is called.
	 */
	public L91place_info_comments(Activity Activity_act, L91place Lugar, L91comments_controller c_control)
	{		
		this.c_controler = c_control;
		this.Activity_act = Activity_act;
		this.Lugar = Lugar;
		AppConfig = AppConfig_Obj.getInstance();
	}

	
    /**
     * Called from the Handler with the raw reply body. It expects a URI-encoded JSON array whose
     * element 0 is the status: on "OK", element 1 is the comment array, which is parsed and
     * stored; otherwise element 1 may be "NOT_LOGGED". A null, empty, malformed or non-OK reply
     * ends in the error dialog.
     */
    private void fill_panel_comments(String json_data_str)
    {
    	// The Thread serves only as a Runnable: runOnUiThread calls its run() on the UI thread and
    	// no separate thread starts. Dismissing first closes the progress dialog whatever the
    	// reply holds.
    	Activity_act.runOnUiThread( new Thread(new Runnable() 
        {
            public void run() 
            {
            	if ( pd != null )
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
    	
    	
    	
    	// Error en la conexion?
        boolean Hay_Error = false;
        // Reset on each reply so that a NOT_LOGGED from an earlier reply does not change the
        // message for this one.
        NotLogged = false;
        
        if ( json_data_str == null || json_data_str.equals("") )
        	Hay_Error = true;
        
        // Extraemos los datos del JSON
        if (Hay_Error == false)
        {
        	try
        	{
        		// Decodificamos los datos recibidos
                String datos_dec = L91UriComponent.decodeURIComponent(json_data_str);
                
        		JSONArray json_data = new JSONArray(datos_dec);
        		
        		// json_data.get(0) - OK, ERROR
        		if ( json_data.get(0) != JSONObject.NULL && json_data.get(0).toString().equals("OK") )
	        	{
	        		// Reached only when element 0 is the string "OK". Element 1 must then be a
	        		// JSONArray, or the cast throws and the generic catch turns it into an error.
	        		Lugar.Datos_Comments.Lista_Comentarios 
	        			= L91comments_controller.parse_JSON_list_comments( (JSONArray)json_data.get(1) );
	        		
	        		// run compares this timestamp with the current time to decide whether the
	        		// cached list is older than five minutes; it is set together with the list so
	        		// run finds both.
	        		Lugar.Datos_Comments.Lista_Comentarios_Date = new Date();
	        		
	        		show_data_on_screen();
	        	}
        		else
        		{
        			// Example: the reply ["ERROR","NOT_LOGGED"] sets NotLogged, so the dialog
        			// shows http_error_not_logged instead of http_error_connect.
        			if ( json_data.get(1) != JSONObject.NULL && json_data.get(1).toString().equals("NOT_LOGGED") )
        			{
        				NotLogged = true;
        			}
        				
        			Hay_Error = true;
        		}
        	}
        	catch (JSONException e)
        	{
        		Log.d("L91place_info_comments.fill_panel_comments", "JSONException. json_data_str= " + json_data_str);
            	e.printStackTrace();
            	Hay_Error = true;
        	}
        	catch (Exception e)
        	{
        		Log.d("L91place_info_comments.fill_panel_comments", "Exception. json_data_str= " + json_data_str);
            	e.printStackTrace();
            	Hay_Error = true;
        	}
        }
        
        // Runs for an empty reply, a non-OK status and any parse failure. The dialog is not
        // cancelable and closes only through its button.
        if (Hay_Error)
        {
            Log.i("L91place_info_comments.fill_panel_comments", "Se ha producido un error en la recepcion del JSON");
            
            Activity_act.runOnUiThread( new Thread(new Runnable() 
            {
                public void run() 
                {
                	try
                    {
                    	if ( pd != null )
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
                    	
                		int id_mensaje = R.string.http_error_connect;
                		
                		if ( NotLogged )
                			id_mensaje = R.string.http_error_not_logged;
                		
                		AlertDialog.Builder db = new AlertDialog.Builder( Activity_act );
                		db.setMessage(id_mensaje)
                		.setCancelable(false)
                		.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() 
                		{
                			public void onClick(DialogInterface dialog, int id) 
                			{
                				dialog.cancel();
                				
                				if ( NotLogged )
                					Log.i( "L91place_info_comments.fill_panel_comments", "NO LOGADO. ERROR. ESTA FUNCION SE HA DE PODER REALIZAR NO LOGADO. COMPOBAR SERVIDOR." );
                			}
                		});

                		AlertDialog Dialogo = db.create();
                		Dialogo.show();
                	}
                	catch (Exception e)
                	{
                		Log.e("L91place_info_comments.fill_panel_comments", "Error al mostrar el dialogo de error en conexion");
                	}
                }
            }));
        }
    }
    

    
    /**
     * Must be called on a thread that has a Looper, because the Handler below uses the no-argument
     * constructor and binds to the calling thread's Looper. The reply callbacks run on that
     * thread.
     */
    public void load_place_comments_from_server()
    {
    	Activity_act.runOnUiThread( new Thread(new Runnable() 
        {
            public void run() 
            {
            	try
            	{
                	if ( pd != null )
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
                	
            		// Indeterminate and cancelable. Cancelling only closes the dialog; the HTTP
            		// request keeps going and its reply is still handled.
            		pd = ProgressDialog.show( Activity_act, "", 
                    		Activity_act.getString( R.string.http_waiting_resp ), true, true, 
                            new DialogInterface.OnCancelListener() 
            		{
                    	public void onCancel(DialogInterface dialog) 
                    	{
                    		if ( dialog != null )
                    			dialog.cancel();
                    		else
                    			Log.e( "L91place_info_comments.load_place_comments_from_server", "dialog.cancel() - dialog es null !" );
                    	}
            		});
            	}
            	catch (Exception e2)
            	{
            		Log.e( "L91place_info_comments.load_place_comments_from_server", "AlertDialog.Builder db es null (e2) !!" );
            		e2.printStackTrace();
            	}
            }
        }));
    	
    	
    	
        // // //
        // POR DEFECTO SIEMPRE RECUPEMOS LA PRIMERA PAGINA DE RESULTADOS --> p=1 (Pagina_Actual)
        // // //
        
        // // // 
        // Datos POST para enviar al server
        JSONObject json_data = new JSONObject();
        
        try
        {
            // The request body is one form field, json_data, holding for example {"p":1,"l":<user
            // language>,"m":<marker id>}. A JSONException here is only printed, and the request is
            // still sent with whatever keys were added.
            json_data.put("p", Pagina_Actual);
            json_data.put("l", AppConfig.user_lang);
            json_data.put("m", Lugar.marker_id);
        }
		catch (JSONException e)
		{
			e.printStackTrace();
		}
    	
        // para convertir a String el JSONObject
        String json_str = json_data.toString();
        
        ArrayList<NameValuePair> datos_post = new ArrayList<NameValuePair>(); // Los pares nombre-valor
        datos_post.add(new BasicNameValuePair("json_data", json_str)); // Añadimos el JSON como dato
        
        // Message codes from L91HttpConnection: 0 is start (logged only), 1 is a connection
        // failure (error dialog), and 2 is success with the reply String in message.obj.
        Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
			    switch (message.what)
			    {
			        case 0: // inicio de la conexion
			        {
			        	Log.d("L91place_info_comments.load_place_comments_from_server", "DID_START");
			            break;
			        }
	
			        // A connection failure shows the generic connect error and never sets
			        // NotLogged.
			        case 1: // error en la conexion
			        {
			            Log.i("L91place_info_comments.load_place_comments_from_server", "Iniciando runOnUiThread para mostrar dialogo de error");
			            
			            Activity_act.runOnUiThread( new Thread(new Runnable() 
			            {
			                public void run() 
			                {
			                	try
			                	{
			                    	if ( pd != null )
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
			                    	
			                		AlertDialog.Builder db = new AlertDialog.Builder( Activity_act );
			                		db.setMessage(R.string.http_error_connect)
			                		.setCancelable(false)
			                		.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() 
			                		{
			                			public void onClick(DialogInterface dialog, int id) 
			                			{
			                				dialog.cancel();
			                			}
			                		});
	
			                		AlertDialog Dialogo = db.create();
			                		Dialogo.show();
			                	}
			                	catch (Exception e)
			                	{
			                		Log.e("L91place_info_comments.load_place_comments_from_server", "excepcion al mostrar eld dialogo !!");
			                		e.printStackTrace();
			                	}
			                }
			            }));
	                
			            break;
			        }
	
			        case 2: // respuesta recibida
			        {
			        	Log.d("L91place_info_comments.load_place_comments_from_server", "DID_SUCCEED");
			        	
			        	// message.obj is cast to String; fill_panel_comments treats a null or
			        	// empty value as an error.
			        	String json_data = (String) message.obj;
			        	
			        	fill_panel_comments(json_data);
	                
			            break;
			        }
	
			    }
			}
		};
	
		// Only starts the post; this method returns before any reply arrives.
		new L91HttpConnection(handler).post( AppConfig_Obj.URL_Place_Comments, datos_post );
		
    }
 
    
	
	/**
	 * Entry point that either fetches from the server or redraws the cached list. Any exception
	 * raised here, including from the request setup, dismisses the progress dialog and shows the
	 * connection error dialog.
	 */
	public void run()
	{
		boolean Call_Server = false;
		
		try
		{
			if ( Lugar.Datos_Comments.Lista_Comentarios == null )
			{
				Call_Server = true;
			}
			else
			{
				// milisegundos desde la ultima carga de la lista hasta ahora
				double MiliSecs = new Date().getTime() - Lugar.Datos_Comments.Lista_Comentarios_Date.getTime();
				// Example: a list loaded 301,000 ms ago gives 301.0 s, which is above 300, so it
				// is fetched again. At exactly 300,000 ms the cached list is still shown.
				double Secs = MiliSecs / 1000.0; // nosotros queremos segundos
				
				// si hace mas de 5 minutos que la lista de comentarios no se cargo del servidor, se ha de refrescar
				if ( Secs > 5 * 60 )
				{
					Call_Server = true;
				}
			}
			
			if ( Call_Server )
			{
				load_place_comments_from_server();
			}
			else
			{
				Log.i("L91place_info_comments.run", "Lista_Comentarios está lleno, NO hacemos la llamada al servidor");
				
				show_data_on_screen();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e( "L91place_info_comments.run", "exception en load_place_comments_from_server() !!" );
			
			try
        	{
            	if ( pd != null )
                {
                	try
                	{
                		pd.dismiss();
                		pd = null;
                	}
                	catch (Exception e2)
                	{
                		pd = null;
                	}
                }
            	
        		// Unlike the other error paths, this dialog is built and shown on the calling
        		// thread, without runOnUiThread.
        		AlertDialog.Builder db = new AlertDialog.Builder( Activity_act );
        		db.setMessage(R.string.http_error_connect)
        		.setCancelable(false)
        		.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() 
        		{
        			public void onClick(DialogInterface dialog, int id) 
        			{
        				dialog.cancel();
        			}
        		});

        		AlertDialog Dialogo = db.create();
        		Dialogo.show();
        	}
        	catch (Exception e2)
        	{
        		Log.e( "L91place_info_comments.run", "AlertDialog.Builder db es null (e2) !!" );
        		e2.printStackTrace();
        	}
		}
	}
	


	/**
	 * Requires Lista_Comentarios to be non-null; both callers reach this method only after the
	 * list is set. A non-empty list hides the no-data layout and hands the list and both views to
	 * the controller, which fills them. An empty list shows the no-data layout and hides the
	 * ListView.
	 */
	private void show_data_on_screen()
	{
		LinearLayout layout_nodata = (LinearLayout)Activity_act.findViewById(R.id.place_info_comments_no_data_layout);
		View layout_comments = Activity_act.findViewById(R.id.place_info_ly_comments);
		ListView layout_lista = (ListView)Activity_act.findViewById(R.id.place_info_comments_lv);
		
		if ( Lugar.Datos_Comments.Lista_Comentarios.size() > 0 )
		{
			layout_nodata.setVisibility(View.GONE);
			layout_lista.setVisibility(View.VISIBLE);
			
			this.c_controler.add_comments_to_panel(Activity_act, 
					Lugar.Datos_Comments.Lista_Comentarios, 
					layout_comments, 
					layout_lista);
		}
		else
		{
			layout_nodata.setVisibility(View.VISIBLE);
			layout_lista.setVisibility(View.GONE);
		}
	}

}
