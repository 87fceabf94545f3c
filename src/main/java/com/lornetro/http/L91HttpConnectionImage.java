package com.lornetro.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.latitud91.error_chains;
import com.lornetro.ssl.L91HttpUtils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP Connection. Usage, for example:
 * L91HttpConnectionImage conn = new L91HttpConnectionImage();
 * Bitmap obj = conn.get_image("http://...");
 *
 */
public class L91HttpConnectionImage {
	
	/** Size del Buffer para En/Des-codificacion. */
	private static final int BUFFER_IO_SIZE = 8000;
	
	/** Connection getting started. */
	public final static int DID_START = 0;
	
	/** Connection going erroneous. */
	public final static int DID_ERROR = 1;
	
	/** Connection succeeding. */
	public final static int DID_SUCCEED = 2;
	
	/** Cliente Http. */
	private DefaultHttpClient httpClient;
	
	
	/**
	 * Constructor por defecto.
	 */
	public L91HttpConnectionImage() {
	}
	
	
	/**
	 * Buscamos la imagen en la url de entrada.
	 */
	public Bitmap get_image( String Call_Url ) {
		
		// This runs synchronously on the caller's thread and does not go through
		// L91ConnectionManager, so it must not be called from the main thread.
		Log.e("L91HttpConnectionImage.get_image", "Call_Url: " + Call_Url);
		String Url;
		
		if (AppConfig_Obj.getInstance().mbl_actual_v == null) {Log.e("L91HttpConnectionImage.get_image", "ERROR mbl_actual_v ES NULL !!");}
		// Unlike L91HttpConnection, this also adds l91_session to the query when it is known. A
		// null mbl_actual_v becomes the text "null", as in "appversion=null".
		Url = Call_Url + (Call_Url.indexOf("?") >= 0 ? "&" : "?")
				+ "appversion=" + AppConfig_Obj.getInstance().mbl_actual_v + "&appcode="+ AppConfig_Obj.App_CodeName + 
				(AppConfig_Obj.getInstance().l91_session != null ? "&l91_session=" + AppConfig_Obj.getInstance().l91_session : "");
		
		
		Bitmap bm = null;
		
		this.httpClient = L91HttpUtils.getL91HttpClient();
		HttpContext context = new BasicHttpContext();
		
		HttpConnectionParams.setConnectionTimeout(this.httpClient.getParams(), L91HttpConnection.MaxTimeOut); // establecemos Timeout Max. en la conexión con el Objeto HttpConnectionParams. (La otra es SocketTimeout () para datos)
		
		
		//2. Hacer la llamada get
		try {
			
			HttpGet request_get = new HttpGet(Url);
			request_get.setHeader("User-Agent", L91HttpConnection.L91_USER_AGENT);
			HttpEntity entity = this.httpClient.execute(request_get, context).getEntity();
			
			// Copiamos la imagen con un buffer
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			
			try {
				// A null result means the buffered bytes could not be decoded as an image.
				bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());
				
				if (bm == null)
				{
					// Si no se ha podido decodificar, reintentamos leyendo la url con PatchInputStream
					InputStream in = new java.net.URL(Url).openStream();
					bm = BitmapFactory.decodeStream(new PatchInputStream(in));
					in.close();
				}
				
			}catch (Exception e) {
				String Mensaje = (e.getMessage() == null) ? error_chains.CATCH_WITHOUT_MESSAGE : e.getMessage();
				Log.e("L91HttpConnectionImage.get_image1", "Excepcion en el GET - " + Mensaje );
				Log.e("L91HttpConnectionImage.get_image2", "Excepcion en el GET - " + Mensaje );
				Log.e("L91HttpConnectionImage.get_image3", "Excepcion en el GET - " + Mensaje );
				// Any failure yields null, so callers must handle a null Bitmap.
				bm = null;
			}
			
		}catch (UnsupportedEncodingException e) {
			
			String Mensaje = (e.getMessage() == null) ? error_chains.CATCH_WITHOUT_MESSAGE : e.getMessage();
			Log.e("L91HttpConnectionImage.get_image", "Excepcion en el GET - " + Mensaje );
			bm = null;
			
		}catch (Exception e) {
			
			String Mensaje = (e.getMessage() == null) ? error_chains.CATCH_WITHOUT_MESSAGE : e.getMessage();
			Log.e("L91HttpConnectionImage.get_image", "Excepcion en el GET - " + Mensaje );
			bm = null;
		}
		
		
		return bm;
	}
	
	private void copy(InputStream bis, OutputStream baos) throws IOException {
		byte[] buf = new byte[256];
		int len;
		while ((len = bis.read(buf)) >= 0) {
		    baos.write(buf, 0, len);
		}
		
	}


/**
 * Stream cuyo skip() sigue saltando hasta completar los bytes pedidos o hasta que no avance.
 */
public class PatchInputStream extends FilterInputStream{
	 /**
	  * This is an inner, non-static class, so creating it needs an enclosing
	  * L91HttpConnectionImage.
	  */
	 public PatchInputStream(InputStream in) {
		    super(in);
		  }

		  @Override
		  public long skip(long n) throws IOException {
		    long m = 0L;
		    // A single skip on the wrapped stream may skip fewer bytes than asked. Example: n=1000
		    // with skips of 400 and then 600 returns 1000.
		    while (m < n) {
		      long _m = in.skip(n-m);
		      // Stops when a call makes no progress, so at end of stream it returns fewer than n
		      // instead of looping forever.
		      if (_m == 0L) break;
		      m += _m;
		    }
		    return m;
		  }
	}
}
