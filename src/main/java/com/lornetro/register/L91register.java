package com.lornetro.register;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lornetro.activities.L91Activity_info_prof;
import com.lornetro.activities.L91Activity_register;
import com.lornetro.activities.R;
import com.lornetro.header.L91Header_Config;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.latitud91.error_chains;
import com.lornetro.ssl.L91HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the registration screen: run() builds the form and wires its listeners, and do_register()
 * posts the form to the server on a worker thread. run() calls setContentView and touches views,
 * so it must be executed on the UI thread.
 */
public class L91register  implements Runnable{

	//	Variables para el activity
	private L91Activity_register L91Activity_reg=null;
	private Button Login_Btn = null;	
	/**
	 * Static, so every instance shares it. It is reset at the start of each do_register() and read
	 * later by the error dialog on the UI thread. A null value means no server error code was
	 * obtained.
	 */
	private static String Register_Error_ID = null;
	private ProgressDialog pd;
	
	/**
	 * Static fields filled on the UI thread by the register click and read by do_register() on the
	 * worker thread. A second registration started before the first ends overwrites them.
	 */
	private static String Email = null;
	private static String Nombre = null;
	private static String Password = null;
	private static boolean Remember_user = false;
	
	//	Cadenas para recojer los errores y saber cual mostrar al usuario
	private static String register_E_CAPTCHA_MISMATCH = "CAPTCHA_MISMATCH";
	/**
	 * Compared with equals() against the second element of the server's JSON reply, so each value
	 * must match the server text exactly, including case.
	 */
	private static String register_E_EMPTY_EMAIL = "EMPTY_EMAIL";
	private static String register_E_EMPTY_PASSWD = "EMPTY_PASSWD";
	private static String register_E_EMPTY_USERNAME = "EMPTY_USERNAME";
	private static String register_E_INVALID_EMAIL = "INVALID_EMAIL";
	private static String register_E_INVALID_MARKER = "INVALID_MARKER";
	private static String register_E_INVALID_USER_LANG = "INVALID_USER_LANG";
	private static String register_E_INVALID_USERNAME = "INVALID_USERNAME";
	private static String register_E_INVALID_WEB_LANG = "INVALID_WEB_LANG";
	private static String register_E_NONE_LANG_SELECTED = "NONE_LANG_SELECTED";
	private static String register_E_PASWD_MISMATCH = "PASWD_MISMATCH";
	private static String register_E_USER_LANG_LIST = "USER_LANG_LIST";
	private static String register_E_TOS_NOT_AGREE = "TOS_NOT_AGREE";
	private static String register_W_EMAIL_USED = "EMAIL_USED";
	private static String register_W_NAME_USED = "NAME_USED";
	
	
	private AppConfig_Obj AppConfig = AppConfig_Obj.getInstance();
	
	//	Usaremos Google Analytics para hacer el seguimiento
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
		
	
	//	*********************************************************
	//	*********************************************************
	//	Funcion constructor
	//	*********************************************************
	//	*********************************************************
	
	public L91register(L91Activity_register L91Activity_reg){
		this.L91Activity_reg = L91Activity_reg;
	}	
	
	
	//	*********************************************************
	//	*********************************************************
	///	Funcion para mostrar el password en los editText
	//	*********************************************************
	//	*********************************************************
	
	private CompoundButton.OnCheckedChangeListener Chk_Show_Passwd_Listener = new CompoundButton.OnCheckedChangeListener() {
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	
	    	EditText password_edittxt = (EditText) L91Activity_reg.findViewById(R.id.register_password); 
	    	
	    	// TYPE_CLASS_TEXT without the password variation shows the characters; adding
	    	// TYPE_TEXT_VARIATION_PASSWORD masks them again.
	    	if (isChecked==true) {
	    		password_edittxt.setInputType(InputType.TYPE_CLASS_TEXT);
	    	} else {
	    		password_edittxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    	}
	    }
	};
	
	

	//	*********************************************************
	//	*********************************************************
	//	Funcion para dar informacion sobre el perfil
	//	*********************************************************
	//	*********************************************************
	
	private View.OnClickListener Btn_Info_Prof_Listener = new View.OnClickListener()
	{
		public void onClick(View v) {
			
			AlertDialog.Builder db = new AlertDialog.Builder(L91Activity_reg);
			db.setMessage(R.string.register_infor_prof_not_mbl)
			  .setCancelable(false)
			  .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();			// Cancelamos el dialogo
						Intent intent = new Intent();
						Bundle bun = new Bundle();
			            intent.setClass(L91Activity_reg.getApplicationContext(), L91Activity_info_prof.class);
			            intent.putExtras(bun);
			            L91Activity_reg.startActivity(intent);
				  }
			  });
			
			AlertDialog Dialogo = db.create();
			Dialogo.show();
		}
	};


	//	*********************************************************
	//	*********************************************************
	//	Funcion para comprobar los datos introducidos antes
	//	de comunicar al servidor
	//	*********************************************************
	//	*********************************************************
	
	private View.OnClickListener Btn_Register_Listener = new View.OnClickListener()
	{
		public void onClick(View v) {
			
			// Limpiamos las variables con los datos del registro
			
			Email = null;
			Nombre = null;
			Password = null;
			
			// Si no ha pulsado el aceptar los terminos de servicio , no permitir el avance

			CheckBox CB_Accept_Tos = (CheckBox) L91Activity_reg.findViewById(R.id.register_accept_tos);
	    	boolean Accepted = CB_Accept_Tos.isChecked();
	    	
			// Nothing is read from the fields and no request is made until the terms checkbox is
			// ticked. That is why tos_agree can be sent as a fixed "on" later.
			if(Accepted==false){
				
				//	Si no ha pulsado el boton , le debemos avisar de que tiene que aceptar los terminos de servicio
				
				AlertDialog.Builder db = new AlertDialog.Builder(L91Activity_reg);
				db.setMessage(R.string.register_tos_not_accepted)
				  .setCancelable(false)
				  .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();			// Cancelamos el dialogo
					  }
				  });
				
				AlertDialog Dialogo = db.create();
				Dialogo.show();
				
			} else {
				// Si ha aceptado las condiciones de uso , tenemos que comprobar el resto de datos introducidos.
				
				// Recogemos las variables para poder utilizarlas:
				
				EditText email_edttxt = (EditText) L91Activity_reg.findViewById(R.id.register_email);
				Email = email_edttxt.getText().toString().trim();
				
				EditText username_edttxt = (EditText) L91Activity_reg.findViewById(R.id.register_username);
				Nombre = username_edttxt.getText().toString().trim();	// Cogemos el nombre sin espacios al principio o al final
				
				EditText password_edttxt = (EditText) L91Activity_reg.findViewById(R.id.register_password);
				// The password is trimmed too, so leading and trailing spaces are never sent. For
				// example, "  abc " is sent as "abc".
				Password = password_edttxt.getText().toString().trim();	// Cogemos la password sin espacios al principio o al final

				Remember_user  = true;
				
				// Comprobaremos que se han introducido todos los datos necesarios:
				if(Nombre.equals("")==true || Password.equals("")==true || Email.equals("")==true){
					
					//	Muestra un mensaje al usuario indicando que no ha rellenado correctamente todos los campos
					if(pd!=null){try{pd.dismiss();pd=null;}catch(Exception e){pd=null;}}
					AlertDialog.Builder db = new AlertDialog.Builder(L91Activity_reg);
					db.setMessage(R.string.register_alert_empty_fields)
					  .setCancelable(false)
					  .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();			// Cancelamos el dialogo
						  }
					  });
					
					AlertDialog Dialogo = db.create();
					Dialogo.show();
					
				} else {
					// Todos los datos estan rellenos: pedimos confirmacion antes de registrar
					
					//	*********************************************************
					//	Hacemos un dialogo para asegurarnos de que ha introducido bien el mail
					//	*********************************************************
					
					String Texto_Ask = L91Activity_reg.getString(R.string.register_ask_mail_is_ok) + "\n\n" + Email;
					
					AlertDialog.Builder db = new AlertDialog.Builder(L91Activity_reg);
					db.setMessage(Texto_Ask)
					  .setCancelable(false)
					  .setPositiveButton(L91Activity_reg.getString(R.string.register_ask_mail_is_ok_yes), new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();		//	Quitamos el dialogo
								//	Muestra el diálogo de progreso mientras se ejecuta la consulta
								pd = ProgressDialog.show(L91Activity_reg, "", L91Activity_reg.getString(R.string.register_reg_msg), true, true,new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
												if(dialog!=null){ dialog.cancel(); } else {Log.e("L91register.OnClickListener", "dialog.cancel() - dialog es null !");}
									}
								});
								Log.i("L91register.onClick (Register_Btn_Listener)", "Iniciando nuevo thread");
								// The HTTP request runs on a separate thread because network calls
								// are not allowed on the Android main thread. Every dialog it
								// needs is posted back with runOnUiThread.
								Thread thread = new Thread(new Runnable(){public void run() { do_register(); }}); 						//	El registro se hace fuera del hilo principal
								thread.start();
						  }
					  });
					db.setNegativeButton(L91Activity_reg.getString(R.string.register_ask_mail_is_ok_no), new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
						  }
					  });
					AlertDialog alert = db.create();
					
					alert.show();

				}
				
			}
		}
	};
	
	//	*********************************************************
	//	*********************************************************
	//	Funcion que se encarga del registro
	//	*********************************************************
	//	*********************************************************
	
	private void do_register() {
	    Log.v("L91register.do_register","Iniciando funcion");

		boolean Hay_Error = false;
		
		
		
		try {

			// Reset before the request, so a failure that never reaches the JSON parsing shows the
			// generic connection message instead of an older server code.
			Register_Error_ID = null;
				
	       
	    	String URL_Server_String = AppConfig_Obj.URL_Register;

	    	//	Iniciamos el comando HttpPost que va a enviar la informacion al servidor
	    	HttpPost httpost = new HttpPost(URL_Server_String);
			httpost.setHeader("User-Agent", L91HttpConnection.L91_USER_AGENT);

	    	// Parametros que se van a pasar al servidor
			List<NameValuePair> nvps = new ArrayList <NameValuePair>();
	        nvps.add(new BasicNameValuePair("user", Nombre));
	        // The form asks for the password only once, so the same value goes in both fields and
	        // the server's confirmation check always sees a match.
	        nvps.add(new BasicNameValuePair("password1", Password));
	        nvps.add(new BasicNameValuePair("password2", Password));
	        nvps.add(new BasicNameValuePair("email", Email));
	        nvps.add(new BasicNameValuePair("tos_agree", "on"));

	        // Form-encoded as UTF-8 so non-ASCII names and emails reach the server unchanged.
	        httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			DefaultHttpClient httpclient = L91HttpUtils.getL91HttpClient();				// Cogemos la instancia del http Client 
			HttpContext context = new BasicHttpContext();
			// 30000 ms is 30 seconds, and it only bounds opening the connection. This sets it on
			// the client returned by L91HttpUtils, so it also applies to any other request made
			// with that client.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), L91HttpConnection.MaxTimeOut);	// Fijamos a 30000 mls el tiempo de espera para la conexion
			
			//	Ponemos las cookies en el cliente http para que usen esas y no creen una nueva
			L91HttpUtils.Poner_Cookies_A_Enviar(httpclient, context);
			
			
			HttpResponse response = httpclient.execute(httpost);					//	Recibir la respuesta del servidor				
			HttpEntity entity = response.getEntity();
			
			int StatusCode = response.getStatusLine().getStatusCode(); 
			long Longitud = entity.getContentLength();
			
		    // Only an exact 200 with a body is accepted. getContentLength() returns -1 when the
		    // length is unknown (for example with chunked transfer), and that case still continues
		    // to read the body.
		    if (StatusCode != HttpStatus.SC_OK || Longitud == 0) {
		    	Hay_Error = true;
		    }	

			if(Hay_Error==false) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				entity.writeTo(baos);
				String texto_html = baos.toString("utf-8");
				
				Log.v("L91register.do_register",texto_html);
				
				// A body that is empty once decoded is treated as a failure with no error code,
				// which leads to the connection message.
				if (texto_html.equals("")==false){
					
					//	JSONARRAY:		[]
					//			  [0] --> Exito ("OK" o "ERROR")
					//			  [1] --> Mensaje de error
					try {
						// Expected reply: a JSON array, with "OK" or "ERROR" at index 0 and the
						// error code at index 1. Non-JSON text, or an empty array, throws
						// JSONException and is handled as a failure with no code.
						JSONArray json_data = new JSONArray(texto_html);
						
						// Only the exact string "OK" counts as success. A JSON null or any other
						// value takes the error branch.
						if (json_data.get(0)!=JSONObject.NULL && json_data.get(0).toString().equals("OK")==true){
							// NOS HEMOS REGISTRADO CORRECTAMENTE
							
							if(pd!=null){try{pd.dismiss();pd=null;}catch(Exception e){pd=null;}}
			            	L91Activity_reg.runOnUiThread(new Thread(new Runnable(){
			            		public void run() {
		            				Log.i("L91register.do_register", "Registro OK- Informamos para mirar el correo");
		            				AlertDialog.Builder db = new AlertDialog.Builder(L91Activity_reg);
		            				db.setMessage(R.string.register_ok_read_mail)
		            				  .setCancelable(false)
		            				  .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
		            					  public void onClick(DialogInterface dialog, int id) {
		            							dialog.cancel();			// Cancelamos el dialogo
		            							Log.i("L91register.do_register","REGISTRO - MAIL ENVIADO. Salimos. Finalizamos activity...");
		            							// Set before finish() so the app knows the next
		            							// screen is the login page.
		            							AppConfig_Obj.getInstance().Actual_Page="PAGE_LOGIN";		// Decimos que ahora estamos en el Login
		            							L91Activity_reg.finish();	
		            					  }
		            				  });
		            				AlertDialog Dialogo = db.create();
		            				Dialogo.show();
			            		}       
			            	}));                 
							
						} else {
							//  No hemos podido registrarnos-
							Hay_Error=true;
							// A reply such as ["ERROR"] with no second element throws
							// JSONException here. That exception is caught below, and the error
							// code stays null.
							if(json_data.get(1)!=JSONObject.NULL) {
								Register_Error_ID = json_data.get(1).toString();	
							}
						}
						
					} catch (JSONException e){
						Hay_Error=true;
					}
					
				} else { 
	
					Hay_Error=true;
					
				}
	
			}

			// Cookies are stored only after a successful registration. On any failure the
			// previously stored cookies are kept.
			if(Hay_Error == false) {
			
				
				//	Guardamos las cookies recibidas del servidor
				L91HttpUtils.Guardar_Cookies_Recibidas(httpclient);
			
			}


		} catch (MalformedURLException e) {
			String Mensaje = e.getMessage()==null ? error_chains.CATCH_WITHOUT_MESSAGE : e.getMessage();
			Hay_Error=true;
			Log.e("L91register.do_register", Mensaje);
			e.printStackTrace();
		} catch (IOException e) {
			String Mensaje = e.getMessage()==null ? error_chains.CATCH_WITHOUT_MESSAGE : e.getMessage();
			Hay_Error=true;
			Log.e("L91register.do_register", Mensaje);
			e.printStackTrace();
		} catch (Exception e) {
			String Mensaje = e.getMessage()==null ? error_chains.CATCH_WITHOUT_MESSAGE : e.getMessage();
			Hay_Error=true;
			Log.e("L91register.do_register", Mensaje);
			e.printStackTrace();
		} finally {
			// Runs on success, failure and exceptions alike, so the progress dialog is always
			// closed. pd is nulled to stop a second dismiss.
			if(pd!=null){try{pd.dismiss();pd=null;}catch(Exception e){pd=null;}}
		}


		
		if(Hay_Error==true) {
            Log.i("L91register.do_register","Iniciando runOnUiThread para mostrar dialogo");	// Ejecutamos en el runOnUiThread para que "comparta" con el principal y así pueda mostrar el dialogo error
            // AlertDialog must be built on the UI thread. The Thread object is only passed as a
            // Runnable and is never started.
            L91Activity_reg.runOnUiThread(new Thread(new Runnable(){
                public void run() {


                	//	Recogemos el error que nos ha producido y lo evaluaremos
                	int id_mensaje = R.string.register_alert_error_connect;
                	
                	// A null code covers connection, HTTP and parse failures. Codes that do not
                	// match any branch below, such as EMPTY_EMAIL, also keep the default
                	// connection message.
                	if(Register_Error_ID==null){
                		id_mensaje = R.string.register_alert_error_connect;			// Error al comunicar con el servidor
                	} else {
                		if(Register_Error_ID.equals(register_E_CAPTCHA_MISMATCH)==true){
                			id_mensaje = R.string.register_alert_error_captcha_mismatch;					
                		} else if(Register_Error_ID.equals(register_E_EMPTY_PASSWD)==true){
                			id_mensaje = R.string.register_alert_error_empty_password;					
                		} else if(Register_Error_ID.equals(register_E_EMPTY_USERNAME)==true){
                			id_mensaje = R.string.register_alert_error_empty_username;					
                		} else if(Register_Error_ID.equals(register_E_INVALID_EMAIL)==true){
                			id_mensaje = R.string.register_alert_error_invalid_email;					
                		} else if(Register_Error_ID.equals(register_E_INVALID_MARKER)==true){
                			id_mensaje = R.string.register_alert_error_invalid_marker;					
                		} else if(Register_Error_ID.equals(register_E_INVALID_USER_LANG)==true){
                			id_mensaje = R.string.register_alert_error_invalid_user_lang;					
                		} else if(Register_Error_ID.equals(register_E_INVALID_USERNAME)==true){
                			id_mensaje = R.string.register_alert_error_invalid_username;					
                		} else if(Register_Error_ID.equals(register_E_INVALID_WEB_LANG)==true){
                			id_mensaje = R.string.register_alert_error_invalid_weblang;					
                		} else if(Register_Error_ID.equals(register_E_NONE_LANG_SELECTED)==true){
                			id_mensaje = R.string.register_alert_error_none_lang_sel;					
                		} else if(Register_Error_ID.equals(register_E_PASWD_MISMATCH)==true){
                			id_mensaje = R.string.register_alert_error_passwd_mismatch;					
                		} else if(Register_Error_ID.equals(register_E_USER_LANG_LIST)==true){
                			id_mensaje = R.string.register_alert_error_user_lang_list;					
                		} else if(Register_Error_ID.equals(register_E_TOS_NOT_AGREE)==true){
                			id_mensaje = R.string.register_alert_error_tos_not_agree;					
                		} else if(Register_Error_ID.equals(register_W_EMAIL_USED)==true){
                			id_mensaje = R.string.register_alert_error_mail_used;					
                		} else if(Register_Error_ID.equals(register_W_NAME_USED)==true){
                			id_mensaje = R.string.register_alert_error_name_used;					
                		}
                	}
                	
                	
                	
                //	Creamos un dialogo para avisar que se ha producido un error en la conexion
                	try {
	                    Log.i("L91register.do_register","Se ha producido un error al intentar la conexion");	
                		AlertDialog.Builder db = new AlertDialog.Builder(L91Activity_reg);
	        			db.setMessage(id_mensaje)
	        			  .setCancelable(false)
	        			  .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
	        				  public void onClick(DialogInterface dialog, int id) {
	        						dialog.cancel();			// Cancelamos el dialogo y no hacemos nada mas
	        				  }
	        			  });
	        			
	        			AlertDialog Dialogo = db.create();
	        			Dialogo.show();
                		
                	} catch (Exception e) {
                		Log.e("L91register.do_register","Error al mostrar el dialogo de error en conexion");	
                		e.printStackTrace();
                	}

                }       
            }));                 
		}           

		else {
			Log.e("L91register.do_register", "FALTAAAAAAAAAAAA");
		}

	}
	
	//	*********************************************************
	//	*********************************************************
	//	Funcion principal usada en el Thread
	//	*********************************************************
	//	*********************************************************
	
	public void run(){
		
		// Ponemos el formulario para el registro
		L91Activity_reg.setContentView(R.layout.register);
		L91Activity_reg.setTitle(R.string.title_register);
		
		//	Fijamos los colores preestablecidos al TitleBar y al layout activity
		L91Header_Config.SetTitle_Colors_Of_Page_static(L91Activity_reg);
		

		//	Ponemos listener del botón que realizara el registro
		Button Reg_Btn = (Button) L91Activity_reg.findViewById(R.id.register_btn_register);
		Reg_Btn.setOnClickListener(Btn_Register_Listener);
		

		//	Ponemos listener del botón que informará sobre el perfil
		Button Reg_InfoProf = (Button) L91Activity_reg.findViewById(R.id.register_btn_infoprof);
		Reg_InfoProf.setOnClickListener(Btn_Info_Prof_Listener);
		String texto = L91Activity_reg.getString(R.string.register_btn_infoprof);
		Reg_InfoProf.setMovementMethod(LinkMovementMethod.getInstance());			// Para que el link se pueda pulsar
		// The string resource holds HTML markup. Html.fromHtml turns it into styled text so the
		// link inside it renders and can be clicked.
		CharSequence styledText = Html.fromHtml(texto);
		Reg_InfoProf.setText(styledText);
								
								
		//	Inicializamos los campos editText y ponemos el password como tal
		EditText email_edttxt = (EditText) L91Activity_reg.findViewById(R.id.register_email);
		email_edttxt.setText("");
		EditText username_edttxt = (EditText) L91Activity_reg.findViewById(R.id.register_username);
		username_edttxt.setText("");
		EditText password_edttxt = (EditText) L91Activity_reg.findViewById(R.id.register_password);
		password_edttxt.setText("");
		CheckBox CB_Show_passwd = (CheckBox) L91Activity_reg.findViewById(R.id.register_check_show_passwd);
		// Listener is set before setChecked(false). If the box was checked, the change then fires
		// and masks the password.
		CB_Show_passwd.setOnCheckedChangeListener(Chk_Show_Passwd_Listener);					// No es el valor por defecto , si lo hacemos así prevalece el evento
		CB_Show_passwd.setChecked(false);
		// Set explicitly because setChecked(false) fires no event when the box is already
		// unchecked, and the field must start masked either way.
		password_edttxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


		//	Ponemos el link para los terminos de servicio
		TextView TV_tos = (TextView) L91Activity_reg.findViewById(R.id.register_accept_tos_2);
		String texto_tos = L91Activity_reg.getString(R.string.register_accept_tos_2);
		TV_tos.setMovementMethod(LinkMovementMethod.getInstance());					// Para que el link se pueda pulsar
		CharSequence styledText_tos = Html.fromHtml(texto_tos);
		TV_tos.setText(styledText_tos);

	
		//	Indicamos que no accepto las condiciones de uso
		CheckBox CB_Accept_Tos = (CheckBox) L91Activity_reg.findViewById(R.id.register_accept_tos);
		// The terms always start unaccepted, so the user must tick the box every time the form is
		// built.
		CB_Accept_Tos.setChecked(false);	
		
		

	
		// Para el control con GoogleAnalytics
		
        mGaInstance = GoogleAnalytics.getInstance(L91Activity_reg);
        mGaTracker = mGaInstance.getTracker(AppConfig_Obj.ga_Tracker_Id_L91);
        // Page path for analytics. With App_CodeName "x" and user_id 42 it is
        // "/android/x/register/42", and with no user_id it is "/android/x/register".
        String p = "/android/"+AppConfig_Obj.App_CodeName+"/register"+(AppConfig.user_id != null ? "/"+AppConfig.user_id : "");        
        mGaTracker.sendView(p);	
		
	}

}
