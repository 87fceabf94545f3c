/*
 * Runs the login screen of L91Activity_login and the login request behind it. run builds the
 * layout, restores any remembered credentials and wires the listeners. The login button reads the
 * fields, shows a cancelable progress dialog and calls do_login on a new thread. do_login posts
 * the user and password as a UTF-8 form and reads a JSON array reply whose first element is "OK"
 * on success. On success it copies the session, key and user data into the shared AppConfig_Obj
 * singleton, saves cookies, persists the config when asked to and calls login_done; on failure it
 * shows an alert on the UI thread chosen from Login_Error_ID.
 */
package com.lornetro.latitud91;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lornetro.activities.L91Activity_how_works;
import com.lornetro.activities.L91Activity_info_prof;
import com.lornetro.activities.L91Activity_login;
import com.lornetro.activities.L91Activity_register;
import com.lornetro.activities.R;
import com.lornetro.header.L91Header_Config;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.ssl.L91HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L91loginscreen implements Runnable  {
	/**
	 * Static, so the constructor's assignment replaces it for every instance; all listeners and
	 * do_login reach views through whichever activity was passed last.
	 */
	private static L91Activity_login L91Activity = null;
		
	/**
	 * Nombre, Password and Remember_user are static and are written by the login click before the
	 * worker thread starts, which is how do_login receives its input.
	 */
	private static String Nombre;
	private static String Password;
	private static boolean Remember_user = false;
		
	/**
	 * Error codes the server can send as the second array element; the failure dialog compares
	 * Login_Error_ID against them to pick its message.
	 */
	private static String login_Error_USER_REGISTER_IN_PHASE1 = "USER_REGISTER_IN_PHASE1";
	private static String login_Error_USER_NOT_REGISTERED = "USER_NOT_REGISTERED";
	/**
	 * Reset to null at the start of each do_login and set only when the server answers non-OK with
	 * a non-null second element, so null means a connection or format failure.
	 */
	private static String Login_Error_ID = null;
	
	private AppConfig_Obj AppConfig;	
	private Button Login_Btn = null;
	/**
	 * Created by the login click; dismissed and nulled in do_login's finally block, or before the
	 * empty-fields alert.
	 */
	private ProgressDialog pd;
	public static Toast toast_inicial = null;
		
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	/**
	 * The whole input type is replaced, so checking drops the password variation and shows the
	 * text, and unchecking puts the masking back.
	 */
	private OnCheckedChangeListener Chk_Show_Passwd_Listener =  new OnCheckedChangeListener() {
			@Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            EditText password_edittxt = (EditText) L91Activity.findViewById(R.id.login_password);
	            if (isChecked) {
	            	password_edittxt.setInputType(InputType.TYPE_CLASS_TEXT);
	            } else {
	            	password_edittxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	            }
	        }
	    };
	    
	/**
	 * Opens L91Activity_info_prof with an empty extras bundle; the other navigation listeners work
	 * the same way for their own activities.
	 */
	private OnClickListener Btn_Info_Prof_Listener =  new OnClickListener() {
		public void onClick(View v) {
	    	Intent intent = new Intent();
	    	Bundle    bun = new Bundle();
	    	intent.setClass(L91Activity.getApplicationContext(), L91Activity_info_prof.class);
	    	intent.putExtras(bun);
	    	L91Activity.startActivity(intent);
	    }
	};
	private OnClickListener Btn_How_WorksListener =  new OnClickListener() {
		public void onClick(View v) {
	    	Intent intent = new Intent();
	    	Bundle    bun = new Bundle();
	    	intent.setClass(L91Activity.getApplicationContext(), L91Activity_how_works.class);
	    	intent.putExtras(bun);
	    	L91Activity.startActivity(intent);
	    }
	};
	/**
	 * Reads and trims both fields and the remember checkbox into the static fields, then either
	 * alerts or starts the request.
	 */
	private OnClickListener Btn_Login_Listener =  new OnClickListener() {
		public void onClick(View v) {
			
			Nombre   = null;
			Password = null;
		
			EditText Text_User = (EditText) L91Activity.findViewById(R.id.login_username);
			Nombre   = Text_User.getText().toString().trim();
		
			EditText Text_Pasword = (EditText) L91Activity.findViewById(R.id.login_password);
			Password   = Text_Pasword.getText().toString().trim();
		
			CheckBox CB_Remember= (CheckBox) L91Activity.findViewById(R.id.login_check_remember);  
			Remember_user = CB_Remember.isChecked(); 
			
			// Fields are compared after trimming, so an input of only spaces, such as "   ", also
			// counts as empty and gets the alert without any request being sent.
			if (Nombre.equals("") || Password.equals("")) {
				if (pd != null) {
					try {
						pd.dismiss();
						pd = null;
					} catch (Exception e) {
						pd = null;
					}
				}
			    AlertDialog.Builder db=new AlertDialog.Builder(L91Activity);
			    db.setMessage(R.string.login_alert_empty_fields).setCancelable(false)
			       .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                   dialog.cancel();
			           }
			       });
				AlertDialog Dialogo= db.create();
			    Dialogo.show();
			} else {
				// The two true flags make the dialog indeterminate and cancelable; cancelling
				// closes only the dialog, while the worker thread keeps running and may still call
				// login_done.
				pd = ProgressDialog.show(L91Activity, "", L91Activity.getString(R.string.login_login_msg), true, true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (dialog != null) {
								dialog.cancel();
							} else {
								Log.e("L91loginscreen.OnClickListener", "dialog.cancel() - dialog es null !");
							}
						}
					}
				);
					
				Log.i("L91loginscreen.onClick (Login_Btn_Listener)","Iniciando nuevo thread");
				// The HTTP call blocks, so it runs off the UI thread; do_login itself goes back to
				// the UI thread only to show the error dialog.
				Thread thread_login = new Thread(new Runnable(){
					public void run() {
						do_login();
						}
					});
				thread_login.start();
			}
		}
	};
	private OnClickListener Btn_Register_Listener =  new OnClickListener() {
		public void onClick(View v) {
	    	Intent intent = new Intent();
	    	Bundle    bun = new Bundle();
	    	intent.setClass(L91Activity.getApplicationContext(), L91Activity_register.class);
	    	intent.putExtras(bun);
	    	L91Activity.startActivity(intent); 
	    }
	};

	/**
	 * Returning true on Enter consumes the key, so no newline reaches the password field; focus
	 * moves to the register button instead.
	 */
	private OnKeyListener EditText_Password_OnKey_Listener = new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // If the event is a key-down event on the enter keyboard button
	    	boolean processed= false;
	    	
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            	Button Register_Btn = (Button) L91Activity.findViewById(R.id.login_btn_registrarse);
            	Register_Btn.requestFocus();
            	processed = true;
            }
            return(processed);
        }
	};

	/**
	 * Enter in the user field moves focus to the password field and is consumed in the same way.
	 */
	private OnKeyListener EditText_User_OnKey_Listener = new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // If the event is a key-down event on the enter keyboard button
	    	boolean processed = false;
	    	
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            
            	EditText Text_Pasword = (EditText) L91Activity.findViewById(R.id.login_password);
            	Text_Pasword.requestFocus();
            	processed = true;
            }
            return(processed);
        }
	};

    public L91loginscreen(L91Activity_login L91Activity ) {
    	this.L91Activity = L91Activity;
    	AppConfig		= AppConfig_Obj.getInstance();
   	 }
    
	/**
	 * Runs on the worker thread. Hay_Error collects every failure: a bad status, an empty body,
	 * JSON that is not an array, a non-OK reply, missing keys or any exception. Only when it stays
	 * false are cookies saved and login_done called.
	 */
	private void do_login() {
		Log.v("L91loginscreen.do_login","Iniciando funcion");
		boolean Hay_Error = false;
		
		try {
			Login_Error_ID = null;
	        HttpPost httpost = new HttpPost(AppConfig_Obj.URL_Login);
		    httpost.setHeader("User-Agent", "MapGuide AppAndroid/1.0");
		    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		    nvps.add(new BasicNameValuePair("user", Nombre));
		    nvps.add(new BasicNameValuePair("pass", Password));
		    // Sends the form fields user and pass, encoded as UTF-8.
		    httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		    
		    DefaultHttpClient 	httpclient 	= L91HttpUtils.getL91HttpClient();
		    HttpContext 		context		= new BasicHttpContext();
			// Sets only the connection timeout on the client's parameters; the time spent reading
			// the reply is not limited here.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), L91HttpConnection.MaxTimeOut); 
			//Poner las cookies activas en el objeto contexto
			L91HttpUtils.Poner_Cookies_A_Enviar(httpclient,context);
			//Realizar la conexion
		    HttpResponse    response 	= httpclient.execute(httpost);
			HttpEntity      entity  	= response.getEntity();
			int StatusCode = response.getStatusLine().getStatusCode();
			long Longitud = entity.getContentLength();
			
			// getContentLength is -1 when the length is unknown, so only a declared length of zero
			// is rejected at this point; an empty body read later is caught by the empty-string
			// check.
			if ( (StatusCode != 200 ) || (Longitud == 0) ) {
				Hay_Error = true;
			}
			if (!Hay_Error) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				entity.writeTo(baos);
				String texto_html = baos.toString("utf-8");
				//La respuesta lleva la sesion y la clave, no se escribe en el log
				Log.v("L91loginscreen.do_login","Respuesta recibida: " + texto_html.length() + " caracteres");
				
				if (!texto_html.equals("")) {
					try {
						JSONArray json_data = new JSONArray(texto_html);
						// Success needs element 0 to be the string "OK", as in ["OK",{...}]; any
						// other first value takes the error branch.
						if ( (json_data.get(0) != JSONObject.NULL ) && (json_data.get(0).toString().equals("OK"))) {
							// When the user does not want to be remembered, the saved state is
							// cleared and written first, and only then are the credentials filled
							// in memory. The stored file then holds an unlogged user while this
							// session still has its data.
							if (!Remember_user) {
								Log.v("L91loginscreen.do_login","usuario NO quiere ser recordado, vaciamos persistencia");
								AppConfig.setUser_As_Unlogged();
								AppConfig_Obj_Serialize.write_persistent_data(L91Activity,AppConfig);
							}
							AppConfig.user_login_name = Nombre;
							AppConfig.user_login_password = Password;
							AppConfig.Remember_user = Remember_user;
							// Element 1 must be an object holding all five keys; a missing key
							// throws JSONException, and a non-object makes the cast fail into the
							// generic catch. Both end as an error.
							JSONObject datos = (JSONObject) json_data.get(1);
							AppConfig.l91_session 			= datos.getString("l91_session");
							AppConfig.l91_segkey 			= datos.getString("segkey");
							AppConfig.user_name 			= datos.getString("user_name");
							AppConfig.user_id 				= datos.getString("user_id");
							AppConfig.user_type				= datos.getString("u_type");
					    	
						} else {
							Hay_Error = true;
							// For a reply such as ["ERROR","USER_NOT_REGISTERED"], the code is
							// kept for the dialog. A one-element array throws here and gives the
							// plain connection message.
							if ( json_data.get(1) != JSONObject.NULL  ) {
								Login_Error_ID = json_data.get(1).toString();
							} 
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
			// Writing after the fields are filled means the persisted config includes the new
			// session and credentials.
			if (!Hay_Error && Remember_user) {
				Log.v("L91loginscreen.do_login","usuario SI quiere ser recordado, guardamos persistencia");
				AppConfig_Obj_Serialize.write_persistent_data(L91Activity,AppConfig);
			}
	 		 
		} catch (MalformedURLException e1) {
			String Mensaje;
			// getMessage can return null, so a fixed text is logged in its place; the two catches
			// below do the same.
			if ( e1.getMessage() == null ) {
				Mensaje = error_chains.CATCH_WITHOUT_MESSAGE;
			} else {
				Mensaje = e1.getMessage();				
			}
			Hay_Error = true;
			Log.e("L91loginscreen.do_login",Mensaje);
			e1.printStackTrace();
		} catch (IOException e1) {
			String Mensaje;
			if ( e1.getMessage() == null ) {
				Mensaje = error_chains.CATCH_WITHOUT_MESSAGE;
			} else {
				Mensaje = e1.getMessage();				
			}
			Hay_Error = true;
			Log.e("L91loginscreen.do_login",Mensaje);
			e1.printStackTrace();
		} catch (Exception e1) {
			String Mensaje = null;
			if ( e1.getMessage() == null ) {
				Mensaje = error_chains.CATCH_WITHOUT_MESSAGE;
			} else {
				Mensaje = e1.getMessage();				
			}
			Hay_Error = true;
			Log.e("L91loginscreen.do_login",Mensaje);
			e1.printStackTrace();
		} finally {
			 // Runs on every path, so the progress dialog is gone before either the error dialog
			 // or login_done.
			 if (pd != null) {
				try {
						pd.dismiss();
						pd = null;
				} catch (Exception e) {
					pd = null;
				}
			}
		}
		 
		if (Hay_Error) {
			Log.i("L91loginscreen.do_login","Iniciando runOnUiThread para mostrar dialogo");
			// The alert touches views, so it is posted to the UI thread instead of being shown
			// from the worker.
			L91Activity.runOnUiThread(new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The connect-error message is the default, so a server code other than
						// the two known ones also shows it.
						int id_mensaje = R.string.login_alert_error_connect;
						if ( Login_Error_ID == null ) {
							id_mensaje = R.string.login_alert_error_connect;
						} else if ( Login_Error_ID.equals(login_Error_USER_NOT_REGISTERED ))  {
							id_mensaje = R.string.login_alert_error_user_not_reg;
						} else if ( Login_Error_ID.equals(login_Error_USER_REGISTER_IN_PHASE1) )  {
							id_mensaje = R.string.login_alert_error_user_reg_phase1;
						}
						
						Log.i("L91loginscreen.do_login" , "Se ha producido un error al intentar la conexion");
				        AlertDialog.Builder db=new AlertDialog.Builder(L91Activity);
				        db.setMessage(id_mensaje).setCancelable(false)
				           .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				            	   dialog.cancel();
				               }
				           });
				 
				        AlertDialog Dialogo= db.create();
				        Dialogo.show();
			        } catch (Exception e) {
			        	Log.e("L91loginscreen.do_login" , "Error al mostrar el dialogo de error en conexion");
			        	e.printStackTrace();
			        }
				}
			}));
		
		} else {
			// Called directly on the worker thread, unlike the error path.
			L91Activity.login_done();
		}
	}	

	/**
	 * Only builds the screen; since it touches views, it must execute on the UI thread.
	 */
	@Override
	public void run() { 
		show_login_screen();
	}

	/**
	 * Clears the logged-in user before building the layout, so no session remains active while the
	 * login form is shown; the remembered-user fields read below then fill the form.
	 */
	private void show_login_screen() {
		//borramos los datos de usuario para que no quede ninguno logged
		AppConfig.setUser_As_Unlogged();
		L91Activity.setContentView(R.layout.login);
		//fijamos su titulo
		L91Activity.setTitle(R.string.title_login);
		L91Header_Config.SetTitle_Colors_Of_Page_static(L91Activity);
		Login_Btn = (Button) L91Activity.findViewById(R.id.login_btn_login);
		Login_Btn.setOnClickListener(Btn_Login_Listener);
		
		CheckBox CB_Remember= (CheckBox) L91Activity.findViewById(R.id.login_check_remember);  
		// The checkbox starts from the saved preference, so a remembered user stays remembered
		// unless they untick it.
		CB_Remember.setChecked(AppConfig.Remember_user);

		CheckBox CB_Show_passwd= (CheckBox) L91Activity.findViewById(R.id.login_check_show_passwd);  
	    CB_Show_passwd.setOnCheckedChangeListener(Chk_Show_Passwd_Listener);
		EditText Text_User = (EditText) L91Activity.findViewById(R.id.login_username);
		if ( AppConfig.Remember_user ) {
			Text_User.setText(AppConfig.user_login_name);
		}
		Text_User.setOnKeyListener(EditText_User_OnKey_Listener);
		
		EditText Text_Pasword = (EditText) L91Activity.findViewById(R.id.login_password);
		Text_Pasword.setOnKeyListener(EditText_Password_OnKey_Listener);
		if ( AppConfig.Remember_user ) {
			// Forces masked input before putting the saved password in, so it never appears in
			// plain text.
			Text_Pasword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			Text_Pasword.setText(AppConfig.user_login_password);
		}
		Button HowWorks_Btn = (Button) L91Activity.findViewById(R.id.login_btn_howworks);
		HowWorks_Btn.setOnClickListener(Btn_How_WorksListener);
		
		Button InfoProfs_Btn = (Button) L91Activity.findViewById(R.id.login_btn_infoprof);
		InfoProfs_Btn.setOnClickListener(Btn_Info_Prof_Listener);

		Button Register_Btn = (Button) L91Activity.findViewById(R.id.login_btn_registrarse);
		Register_Btn.setOnClickListener(Btn_Register_Listener);

		//Se hace el texto un link a la pagina de contraseña olvidada
		TextView TV_Pasword_Forgot = (TextView) L91Activity.findViewById(R.id.login_passwd_forgot);
		if (TV_Pasword_Forgot == null) {
			Log.e("L91loginscreen.run" , "TV_Pasword_Forgot es null !!");
		}
		// The movement method makes the anchor inside the HTML text clickable.
		TV_Pasword_Forgot.setMovementMethod(LinkMovementMethod.getInstance());
		TV_Pasword_Forgot.setText(Html.fromHtml("<a href=\"http://www.app-portal.example/?register+forgotpasswd&m=i&t=u\">"+L91Activity.getString(R.string.login_password_forgot) + "</a>"));
		
		
		// The keyboard is hidden only when both saved credentials are present, because the user
		// can then press login without typing.
		if (AppConfig.Remember_user && (AppConfig.user_login_password != null) && (AppConfig.user_login_name != null)) {
			L91Activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		
	     //analytics
		mGaInstance = GoogleAnalytics.getInstance( L91Activity );
		// Records a page view for the login screen under the app's code name.
		mGaTracker = mGaInstance.getTracker( AppConfig_Obj.ga_Tracker_Id_L91 );
		mGaTracker.sendView("/android/"+AppConfig_Obj.App_CodeName+"/login");
	}
}
