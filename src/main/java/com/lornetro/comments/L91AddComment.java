package com.lornetro.comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lornetro.activities.L91AddCommentActivity;
import com.lornetro.activities.R;
import com.lornetro.header.IL91Header_Interface;
import com.lornetro.header.L91Header_Config;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.utils.L91UriComponent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen logic for adding a comment to a marker. On success, the comment data go back in the
 * result intent and the activity finishes.
 */
public class L91AddComment implements Runnable,IL91Header_Interface {
	/**
	 * Class para mostrar el formulario de añadir comentario a una oferta
	 * - Obtiene el texto a comentar, y llama a enviar al servidor
	 * - Una vez obtenido del servidor finaliza la activity, y lso datos
	 *   del nuevo comentario los devuelve en el intent de resultado.
	 */
	
	private L91AddCommentActivity L91Activity=null;
	private AppConfig_Obj AppConfig=AppConfig_Obj.getInstance();
	private L91Header_Config hc; // header
	private String marker_id=null;
	private ProgressDialog pd; // progress dialog
	
	// Tracker de Analytics
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	// Título de la página
	private static String Page_Title=null;
		
	/**
	 * Page_Title is a static field, so the most recently built instance sets it for all instances.
	 */
	public L91AddComment(L91AddCommentActivity L91Activity,String marker_id,String Page_Title){
		// Guardamos el la actividad
		this.L91Activity=L91Activity;
		this.marker_id=marker_id;
		// Nos guardamos una copia del título
		L91AddComment.Page_Title=Page_Title;
	}
	
	/**
	 * The exit flag is checked first, so the activity finishes before any layout is inflated.
	 */
	public void run(){
		// Si hay que salir de la app, cerramos la activity
		if(AppConfig_Obj.getInstance().Has_To_Exit_App){
			Log.i("L91AddComment.run","Has_To_Exit_App es true - Cerramos activity !!");
			L91Activity.finish();
			return;
		}
		
		// Mostramos el layout
		L91Activity.setContentView(R.layout.add_comment);

		// Configuramos el header, si lo hay
		if(this.hc!=null){
			this.hc.set_Activity(this.L91Activity);
		}
		
		// Estamos logados ? Si no, cerramos la activity
		if(AppConfig.l91_segkey==null){
			// NO está logado. Volvemos al Login
			Log.i("L91AddComment.run", "NO LOGADO. Salimos. Finalizamos activity...");
			// A user who is not logged in gets Actual_Page set to the login page before the
			// activity finishes.
			AppConfig.Actual_Page="PAGE_LOGIN";
			L91Activity.finish();
		}else{
			// Si
			if(hc==null){
				// The header is built once and kept, so later calls to run reuse it.
				hc=new L91Header_Config(false);
			}
			hc.set_header(this, this.L91Activity,null);

			// Título de la página
			L91Activity.setTitle(R.string.add_comment_top);

			/**
			 * Listener Botón Enviar
			 */ 
			Button Btn_Send=(Button) L91Activity.findViewById(R.id.add_comment_send_btn);
			if(Btn_Send==null){
				Log.e("L91AddComment.run", "Btn_Send es null !!");
			}
			Btn_Send.setOnClickListener(Btn_Listener_Send);
			
			/**
			 * Listener Botón Cancelar
			 */ 
			Button Btn_Cancel=(Button) L91Activity.findViewById(R.id.add_comment_cancel_btn);
			if(Btn_Cancel==null){
				Log.e("L91AddComment.run", "Btn_Cancel es null !!");
			}
			Btn_Cancel.setOnClickListener(Btn_Listener_Cancel);
			
			/**
			 * Tracker de Analytics
			 * 
			 */
			
			// Get an Analytics instance
			mGaInstance = GoogleAnalytics.getInstance(L91Activity); 
			// get a Tracker
			mGaTracker = mGaInstance.getTracker(AppConfig_Obj.ga_Tracker_Id_L91); 
			
			// construimos la url a pasar a analytics
			StringBuilder mGa_pagepath_sb=new StringBuilder();
			mGa_pagepath_sb.append("/android/");
			mGa_pagepath_sb.append(AppConfig_Obj.App_CodeName);
			mGa_pagepath_sb.append("/add-comment");
			// The path is built as "/android/" + App_CodeName + "/add-comment", followed by "/" +
			// user_id only when user_id is known.
			if(AppConfig.user_id!=null){
				mGa_pagepath_sb.append("/"+AppConfig.user_id);
			}
			// Registramos el view de analytics
			mGaTracker.sendView(mGa_pagepath_sb.toString());
		}
	}
	
	public void onResume(){
	}
	
	public void onPause(){
	}
	
	/**
	 * Lo ejecuta el header.java cuando se han cargado los news, para indicarle que se han cargado
	 * y de esta forma, coger los nuevos resultados.
	 */
	public void IMbl_news_has_been_loaded(){
		// This needs hc, which run only creates in its logged-in branch.
		hc.set_header(this, this.L91Activity,null);
	}

	private View.OnClickListener Btn_Listener_Cancel = new View.OnClickListener() {
		/**
		 * Cancel comment button
		 */
		public void onClick(View v) {
			L91Activity.finish();
		}
	};
	
	private View.OnClickListener Btn_Listener_Send = new View.OnClickListener() {
		/**
		 * Controla el evento onClick del botón enviar
		 */
		public void onClick(View v) {
			get_data_then_call_server();
		}
	};
	
	private void get_data_then_call_server(){
		/**
		 * Obtenemos del EditText el texto del comentario. Si es demasiado corto
		 * mostramos un aviso, si no lo mandamos al servidor
		 */
		EditText TV_Texto=(EditText) L91Activity.findViewById(R.id.add_comment_editText);
		String Texto=TV_Texto.getText().toString();
		// Texts shorter than 10 characters are rejected with a warning. A 9-character comment is
		// never sent.
		if(Texto.equals("") || Texto.length()<10){
			// Texto demasiado corto, avisamos
			L91Activity.runOnUiThread(new Thread(new Runnable(){
	            public void run() {
					// Construimos el dialog de aviso
					try{
						AlertDialog.Builder db = new AlertDialog.Builder(L91Activity);
						db.setMessage(R.string.add_comment_is_short)
						.setCancelable(false)
						.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog Dialogo = db.create();
						Dialogo.show();
					} catch (Exception e2) {
						Log.e("L91AddComment.get_data_then_call_server","AlertDialog.Builder db es null (e2) !!");
						e2.printStackTrace();
					}
	            }
			}));
			return;
		}else{
			// Llamamos al servidor
			send_comment_to_server(Texto);				
		}
	}
	
	/**
	 * Shows a progress dialog, posts the comment, and handles the reply through a Handler. The
	 * no-argument Handler binds to the calling thread's Looper, so this must be called from a
	 * thread that has one, such as the click listener's UI thread.
	 */
	public void send_comment_to_server(String Texto) {
		// Mostramos el progress dialog en el hilo de UI
		L91Activity.runOnUiThread(new Thread(new Runnable() {
			public void run() {
				try {
					// Si hay otro pd, nos lo cargamos
					if(pd!=null){
						try{ pd.dismiss(); pd=null; }catch (Exception e){ pd=null;	}	
					}
					// Construimos
					pd=ProgressDialog.show(L91Activity,
					                            "",                                             // título dialogo
					                            L91Activity.getString(R.string.http_waiting_resp), // mensaje principal del dialogo
					                            true, // indeterminate duration
					                            true, // cancelable
					                            new DialogInterface.OnCancelListener(){
			                                        public void onCancel(DialogInterface dialog){
			                                        	if(dialog!=null){
			                                        		dialog.cancel();
			                                        	}else{
			                                        		Log.e("L91AddComment.send_comment_to_server","dialog.cancel() - dialog es null !");
			                                        	}
			                                        } // dissmis on Cancel
			                                    } // dialog Cancel
			                     ); // show
				} catch (Exception e2) {
					Log.e("L91AddComment.send_comment_to_server", "AlertDialog.Builder db es null (e2) !!");
					e2.printStackTrace();
				}
			}
		})); // RunOnUiThread progress Dialog
		
		// Montamos datos JSON de POST (marker_id, lang, comentario)
		JSONObject json_data=new JSONObject();
		try {
			// The POST body holds marker id, user language and comment text under the short keys
			// m, l and c.
			json_data.put("m", this.marker_id);
			json_data.put("l", AppConfig.user_lang);
			json_data.put("c", Texto);
		} catch (JSONException e1) { e1.printStackTrace();}
		String json_str=json_data.toString();
		
		// Montamos los datos POST a enviar
		ArrayList<NameValuePair> datos_post=new ArrayList<NameValuePair>();
		// The whole JSON object travels as a single form field named json_data.
		datos_post.add(new BasicNameValuePair("json_data",json_str));

		// Handler para la respuesta del servidor, según el código de vuelta
		Handler handler=new Handler(){
			public void handleMessage(Message msg){
				boolean hay_error=false;
				// Message codes are 0 for start, 1 for error and 2 for success. Any other code is
				// ignored.
				switch(msg.what){
			 		case 0:{ // DID_START
			 			Log.d("L91AddComment.send_comment_to_server","DID_START");
			 			break;
			 		}
			 		case 1:{ // error
			 			hay_error=true;
			 			break;
			 		}
			 		case 2:{ // DID_SUCCEED
			 			Log.d("L91AddComment.send_comment_to_server","DID_SUCCEED");
			 			//Obj json
			 			String json_data_str=(String)msg.obj;
			 			// A reply of 4 characters or fewer counts as an error.
			 			if(json_data_str.length()>4){
			 				// Parse respuesta JSON
			 				String json_data=L91UriComponent.decodeURIComponent(json_data_str);
			 				try {
			 					JSONArray json_obj=new JSONArray(json_data);
				 				// The reply must be an array whose first element is the string
				 				// "OK". JSON null or any other value counts as an error.
				 				if(json_obj.get(0)!=JSONObject.NULL && json_obj.get(0).toString().equals("OK")){
				 					// Obtenemos datos los datos del comentario
				 					JSONArray datos=json_obj.getJSONArray(1);
				 					// Accedemos a los datos devueltos por el servidor
				 					String comment_id=datos.getString(0);
				 					// The language name is read from index 4. If the data array
				 					// has fewer than 5 entries, getString throws, and that becomes
				 					// an error.
				 					String lang_name=datos.getString(4);
				 					// llamamos a enviado y correcto
				 					sended_and_ok(comment_id,lang_name);
				 				}else{
									hay_error=true;
				 				}			 					
							} catch (JSONException e) {
								hay_error=true;
								Log.e("L91AddComment.send_comment_to_server", "JSONException error");
							}		 			
			 			}else{
			 				hay_error=true;
			 			}
		 				break;
			 		}
			 	}// Fin switch
				// Lamamos a mostrar un error
				if(hay_error){
					sended_and_error();
				}
		    }// fin handle message			 			
		};// Fin handler
		// The reply arrives later, through the handler.
		L91HttpConnection L91Http=new L91HttpConnection(handler);
		L91Http.post(AppConfig_Obj.URL_Add_Comment,datos_post); //envio datos por POST a URL
	}
	
	/**
	 * The returned text is read again from the field when the reply arrives. If the user edited it
	 * while waiting, it may differ from what was sent.
	 */
	private void sended_and_ok(String comment_id,String lang_name){
		EditText TV_Texto=(EditText) L91Activity.findViewById(R.id.add_comment_editText);
		String Texto=TV_Texto.getText().toString();
		
		// Creamos el intent con el nuevo comentario a devolver
		Intent output = new Intent();
		output.putExtra("comment_id",comment_id);
		output.putExtra("marker_id",this.marker_id);
		output.putExtra("lang_name",lang_name);
		output.putExtra("text_comment",Texto);
		// Marcamos como vuelta OK
		L91Activity.setResult(Activity.RESULT_OK,output);
		if(pd!=null){
			try{ pd.dismiss(); pd=null; }catch (Exception e){ pd=null;	}	
		}
		L91Activity.finish();
	}
	
	private void sended_and_error(){
		// Mostramos el dialogo de error en el hilo de UI
		Log.i("L91AddComment.sended_and_error","Iniciando runOnUiThread para mostrar dialogo de error");
		// The progress dialog is dismissed first so that it does not stay open behind the error
		// dialog.
		L91Activity.runOnUiThread(new Thread(new Runnable(){
			public void run() {
				try{
					// Si hay otro pd, nos lo cargamos
					if(pd!=null){
						try{ pd.dismiss(); pd=null; }catch (Exception e){ pd=null;	}	
					}
					// Construimos el dialog de error
					AlertDialog.Builder db = new AlertDialog.Builder(L91Activity);
					db.setMessage(R.string.http_error_connect)
					.setCancelable(false)
					.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {dialog.cancel();}
					});
					AlertDialog Dialogo = db.create();
					Dialogo.show();
				} catch (Exception e) {
					Log.e("L91AddComment.sended_and_error", "excepcion al mostrar eld dialogo !!");
					e.printStackTrace();
				}
	        }
		}));
	}


		
}
