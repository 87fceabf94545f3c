/*
 * Logs the user out, but only when a security key is present; run calls do_logout synchronously on
 * the caller's thread. do_logout sends a GET to the logout URL and accepts a JSON array whose
 * first element is "OK". It saves the received cookies only on that success. Whatever the server
 * answers or throws, it then clears the user in the shared AppConfig_Obj, persists that state and
 * sets Actual_Page and UnLogged_Just_Now, so the local logout always happens.
 */
package com.lornetro.latitud91;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.lornetro.http.L91HttpConnection;
import com.lornetro.ssl.L91HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L91logout  {
		
	private AppConfig_Obj AppConfig;
	private ProgressDialog pd;
	private Activity L91Activity;

	public L91logout(){
    	AppConfig		= AppConfig_Obj.getInstance();
   	 }
    
	/**
	 * With no segkey there is no request and no local clearing; the activity is kept for the
	 * persistence write.
	 */
	public void run(Activity L91Activity) { 
		this.L91Activity=L91Activity;
		if ( AppConfig.l91_segkey != null ) {
			Log.i("L91logout.run","Vamos a poner mensaje de saliendo...");
			
			Log.i("L91logout.onClick (Login_Btn_Listener)","Iniciando nuevo thread");
		    	
			do_logout();
			AppConfig.Actual_Page = "PLACES_LAST";
	    } 
	}
	
	private void do_logout() {
		Log.v("L91logout.do_logout","Iniciando funcion");
		boolean Hay_Error = false;

		try {
	        HttpGet httget = new HttpGet(AppConfig_Obj.URL_Logout);
		    httget.setHeader("User-Agent", "MapGuide AppAndroid/1.0");
		
		    DefaultHttpClient 	httpclient 	= L91HttpUtils.getL91HttpClient();
		    HttpContext 		context		= new BasicHttpContext();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), L91HttpConnection.MaxTimeOut); 
			//Poner las cookies activas en el objeto contexto
			L91HttpUtils.Poner_Cookies_A_Enviar(httpclient,context);
			//Realizar la conexion
		    HttpResponse    response 	= httpclient.execute(httget);
			HttpEntity      entity  	= response.getEntity();
			int StatusCode = response.getStatusLine().getStatusCode();
			long Longitud = entity.getContentLength();
			
			// Same checks as the login request: a non-200 status or a declared length of zero
			// counts as an error.
			if ( (StatusCode != 200 ) || (Longitud == 0) ) {
				Hay_Error = true;
			}
			if (!Hay_Error) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				entity.writeTo(baos);
				String texto_html = baos.toString("utf-8");
				Log.v("L91logout.do_logout",texto_html);
				if (!texto_html.equals("")) {
					try {
						JSONArray json_data = new JSONArray(texto_html);
						// The success branch is empty; Hay_Error here only decides whether cookies
						// are saved.
						if ( (json_data.get(0) != JSONObject.NULL ) && (json_data.get(0).toString().equals("OK"))) {
							
						} else {
							Hay_Error = true;
						}
					} catch (JSONException e1) {
						Hay_Error = true;
					}
				}else{
					Hay_Error = true;
				}
			}
			if (!Hay_Error) {
				L91HttpUtils.Guardar_Cookies_Recibidas(httpclient);
			} 
		} catch (MalformedURLException e1) {
			String Mensaje;
			if ( e1.getMessage() == null ) {
				Mensaje = error_chains.CATCH_WITHOUT_MESSAGE;
			} else {
				Mensaje = e1.getMessage();				
			}
			Log.e("L91logout.do_logout",Mensaje);
			e1.printStackTrace();
		} catch (IOException e1) {
			String Mensaje;
			if ( e1.getMessage() == null ) {
				Mensaje = error_chains.CATCH_WITHOUT_MESSAGE;
			} else {
				Mensaje = e1.getMessage();				
			}
			Log.e("L91logout.do_logout",Mensaje);
			e1.printStackTrace();
		} catch (Exception e1) {
			Log.e("L91logout.do_logout", e1.getMessage() == null ? error_chains.CATCH_WITHOUT_MESSAGE : e1.getMessage() );
			e1.printStackTrace();
		} 
		 
		// Placed after all the catches, so the local state is cleared and written even when the
		// request failed.
		AppConfig.setUser_As_Unlogged();
		AppConfig_Obj_Serialize.write_persistent_data(L91Activity,AppConfig);
		
		AppConfig.Actual_Page = "PLACES_LAST";		
		AppConfig.UnLogged_Just_Now = true;
	}	

}
