package com.lornetro.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.latitud91.error_chains;
import com.lornetro.ssl.L91HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP GET (0)/POST (1)/PUT (2)/DELETE (3)/Use bitmap(url) for image (4). Connección por defecto.
 * As you are using an asynchronous method for the connections, you should use the constructor with a handler:
 * L91HttpConnection conn = new L91HttpConnection(Handlernn); // optional creare Handler por defecto
 * conn.post("http://...", new params[]{...}, (Obj_Opcional)
 * --> The request is queued in L91ConnectionManager.
 *
 */
public class L91HttpConnection implements Runnable
{
	/** Connection getting started. */
	public final static int DID_START = 0;
	
	/** Connection going erroneous. */
	public final static int DID_ERROR = 1;
	
	/** Connection succeeding. */
	public final static int DID_SUCCEED = 2;
	
	
	/**Max Timeout de la conexion del AppClient. */
	public static final int MaxTimeOut = 30000;
	
	/** Constante get. */
	private static final int GET = 0;
	
	/** Constante post. */
	private static final int POST = 1;
	
	/** Constante put. */
	private static final int PUT = 2;
	
	/** Constante delete. */
	private static final int DELETE = 3;
	
	/** Constante bitmap. */
	private static final int BITMAP = 4;
	
	/** Configuracio App_Android. */
	private AppConfig_Obj AppConfig;
	
	/** Cliente Http. */
	private DefaultHttpClient httpClient;
	
	/**
	 * Sent on every request made here and by L91HttpConnectionImage.
	 */
	public static final String L91_USER_AGENT ="Latitude91 AppAndroid/1.0"; 

	/** Handler para que el usuario sea capaz de recoger la información. */
	private Handler handler = null;
	
	/** TAG a enviar al finalizar la nueva función. */
	private Object Tag = null;
	
	/** CALL_URL para llamada del GET/POST/... */
	private String call_url = null;
	
	/** Datos para el POST. */
	private ArrayList<NameValuePair> datos_post = null;
	
	/** Datos String para el POST. */
	private String datos_post_str = null;
	
	/** Method de la conexion a realizar. */
	private int method;
	
	/**
	 * Default constructor: Creates a default handler.
	 */
	public L91HttpConnection() {
		// new Handler() binds to the calling thread's Looper, so this constructor needs a thread
		// with a Looper, and the results are delivered on that thread.
		this(new Handler());
	}

	/**
	 * Constructor: Necessário iniciar el Handler.
	 * @param _handler Handler a utilizar, enviará los datos al finalizar.
	 */
	public L91HttpConnection(Handler _handler) {
		this.handler = _handler;
	}
	
	/**
	 * Creates a new connection like cloasses get/post/put/delete and queues it in the connection manager.
	 */
	public void create(int method, String url, ArrayList<NameValuePair> datos_post, String datos_post_str, Object Tag) {
		
		if (this.AppConfig == null) { this.AppConfig = AppConfig_Obj.getInstance(); } // Llamada a la clase AppConfig.
		
		this.method = method;
		this.call_url = url;
		this.datos_post = datos_post;
		this.datos_post_str = datos_post_str;
		this.Tag = Tag;
		// All fields are set before the push, because the manager may start run on another thread
		// right away.
		L91ConnectionManager.getInstance().push(this);
	}
	
	/**
	 * Sends HTTP GET request.
	 */
	public void get(String url) {
		create(GET, url, null, null, null);
	}
	
	/**
	 * Sends HTTP POST request.
	 */
	public void post(String url, ArrayList<NameValuePair> datos_post) {
		create(POST, url, datos_post, null, null);
	}
	
	/**
	 * Sends HTTP POST request with Tag.
	 */
	public void post(String url, ArrayList<NameValuePair> datos_post, Object Tag) {
		create(POST, url, datos_post, null, Tag);
	}
	
	/**
	 * Sends HTTP PUT request.
	 */
	public void put(String url, String datos_post_str) {
		create(PUT, url, null, datos_post_str, null);
	}
	
	/**
	 * Sends HTTP DELTE request.
	 */
	public void delete(String url) {
		create(DELETE, url, null, null, null);
	}
	
	/**
	 * Sends HTTP BITMAP request.
	 */
	public void bitmap(String url) {
		create(BITMAP, url, null, null, null);
	}
	
	/**
	 * Runs the request and sends the result (or the error) to the handler.
	 */
	public void run() {
		
		String url = this.call_url + (this.call_url.indexOf("?") >= 0 ? "&" : "?")
				+ "appversion=" + AppConfig_Obj.getInstance().mbl_actual_v + "&appcode="+ AppConfig_Obj.App_CodeName;
		
		Log.i("L91HttpConnection.run", "HTTP: " + url);
		// The handler gets DID_START first, then DID_SUCCEED from processing or DID_ERROR from a
		// catch block.
		this.handler.sendMessage(Message.obtain(this.handler, DID_START));
		this.httpClient = L91HttpUtils.getL91HttpClient();
		HttpContext context = new BasicHttpContext();
		// Only the connect timeout is set here, 30000 ms, which is 30 s.
		HttpConnectionParams.setConnectionTimeout(this.httpClient.getParams(), MaxTimeOut); // establecemos Timeout Max. en la conexión con el Objeto HttpConnectionParams. (La otra es SocketTimeout () para datos)
		
		//1. Poner las Cookies a enviar al AppCient.
		L91HttpUtils.Poner_Cookies_A_Enviar(this.httpClient, context);
		
		//2. Hacer la llamada segun corresponda
		try {
			
			HttpResponse response = null;
			// A method value outside 0 to 4 leaves response null; the later getEntity call throws
			// and is reported as DID_ERROR.
			switch (this.method) {
				
				case GET: //Doing GET
					HttpGet request_get = new HttpGet(url);
					request_get.setHeader("User-Agent", L91_USER_AGENT);
					response = this.httpClient.execute(request_get, context);
					break;

				case POST: //Doing POST
					HttpPost httpPost = new HttpPost(url);
					httpPost.setHeader("User-Agent", L91_USER_AGENT);
					
					// A form list takes priority over a string body. The post helpers only pass a
					// list, and it is encoded as UTF-8.
					if (this.datos_post != null) {
						
						httpPost.setEntity(new UrlEncodedFormEntity(this.datos_post, "UTF-8"));
					
					} else if (this.datos_post_str != null) {
						
						httpPost.setEntity(new StringEntity(this.datos_post_str, "UTF-8"));
					
					}
					
					response = this.httpClient.execute(httpPost, context);
					break;
					
				case PUT: //Doing PUT
					HttpPut httpPut = new HttpPut(url);
					// PUT always sends a string body; a null string makes the StringEntity
					// constructor throw, which is reported as DID_ERROR.
					httpPut.setEntity(new StringEntity(this.datos_post_str, "UTF-8"));
					httpPut.setHeader("User-Agent", L91_USER_AGENT);
					response = this.httpClient.execute(httpPut, context);
					break;
					
				case DELETE: //Doing DELETE
					HttpDelete http_del = new HttpDelete(url);
					http_del.setHeader("User-Agent", L91_USER_AGENT);
					response = this.httpClient.execute(http_del, context);
					break;
					
				case BITMAP: //Doing BITMAP
					HttpGet request_get_bm = new HttpGet(url);
					request_get_bm.setHeader("User-Agent", L91_USER_AGENT);
					response = this.httpClient.execute(request_get_bm, context);
					// The bitmap is sent from inside the switch, so it must not also go through
					// processEntity below.
					this.processBitmapEntity(response.getEntity());
					break;
			}
			
			// This relies on GET, POST, PUT and DELETE all being below BITMAP. A new method
			// constant above 4 would skip processEntity.
			if (this.method < BITMAP) {
				
				this.processEntity(response.getEntity());
			}
			
			//X. Guardar las Cookies recibidas en la clase BasicCookieStore
			L91HttpUtils.Guardar_Cookies_Recibidas(this.httpClient);
			
		}catch (UnsupportedEncodingException e) {
			
			String Mensaje = (e.getMessage() == null) ? error_chains.CATCH_WITHOUT_MESSAGE : e.getMessage();
			Log.e("L91HttpConnection.run", Mensaje);
			Object o;
			// Without a Tag the receiver gets the bare exception; with a Tag it gets a TagClass,
			// so the handler must check the type of obj.
			if (this.Tag == null) {
				o = e;
			} else {
				TagClass result = new TagClass();
				result.e = e;
				result.Tag = this.Tag;
				o = result;
			}
			this.handler.sendMessage(Message.obtain(this.handler, DID_ERROR, o));
			
		}catch (Exception e) {
			
			String Mensaje = (e.getMessage() == null) ? error_chains.CATCH_WITHOUT_MESSAGE : e.getMessage();
			Log.e("L91HttpConnection.run", Mensaje);
			Object o;
			if (this.Tag == null) {
				o = e;
			} else {
				TagClass result = new TagClass();
				result.e = e;
				result.Tag = this.Tag;
				o = result;
			}
			this.handler.sendMessage(Message.obtain(this.handler, DID_ERROR, o));
		}
		
		//Avisamos al gestor de que la conexión ha terminado.
		L91ConnectionManager.getInstance().didComplete(this);
	}
	
	/**
	 * Process the http entity and returns the corresponding string.
	 */
	private void processEntity(HttpEntity entity) throws IllegalStateException, IOException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A reply with no content has no entity and reads as an empty body.
		if (entity != null)
			entity.writeTo(baos);
		
		Object o;
		if (this.Tag == null) {
			// The body is always decoded as UTF-8, whatever charset the response declares.
			String result = baos.toString("utf-8");
			// The log shows only the first 50 characters of strings longer than 51. A 51-character
			// string is logged in full; a 52-character one shows 50.
			Log.v("L91HttpConnection.processEntity", result.length()> 51 ? result.substring(0, 50) : result); // limitamos la salida a 50 caracteres
			o = result;
		} else {
			TagClass result = new TagClass();
			result.message = baos.toString("utf-8");
			result.Tag = this.Tag;
			Log.v("L91HttpConnection.processEntity", "String con TAG - " + (result.message.length()> 51 ? result.message.substring(0, 50) : result.message)); // limitamos la salida a 50 caracteres
			o = result;
		}
		
		Message message = Message.obtain(this.handler, DID_SUCCEED, o);
		this.handler.sendMessage(message);
	}
	
	/**
	 * Process the http entity as bitmap.
	 */
	private void processBitmapEntity(HttpEntity entity) throws IOException {
		
		// Buffering reads the whole body into memory before decoding. If decodeStream cannot
		// decode the bytes it returns null, which is still sent as DID_SUCCEED.
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());
		this.handler.sendMessage(Message.obtain(this.handler, DID_SUCCEED, bm));
	}

	/**
	 * InnerClass para enviar los datos del Tag
	 */
	public class TagClass {
		/**
		 * Tag echoes the Tag given to create. Only message is set on success, and only e on error.
		 */
		public Object Tag = null;
		public String message = null;
		public Exception e = null;
	}
}
