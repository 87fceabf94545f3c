package com.lornetro.ssl;

import android.util.Log;

import com.lornetro.http.L91BasicCookieStore;
import com.lornetro.http.L91HttpConnection;
import com.lornetro.latitud91.error_chains;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Esta clase (sin instancias, solo métodos estáticos) permite obtener ciertos
 * objetos que serán usados para la comunicación por SSL entre el dispositivo y
 * el servidor.
 * 
 * 
 */
public class L91HttpUtils {

	/**
	 * Devuelve un objeto DefaultHttpClient configurado para HTTP y HTTPS.
	 * 
	 * @return el objeto DefaultHttpClient configurado. Null en caso de algún
	 *         error.
	 */
	public static DefaultHttpClient getL91HttpClient() {
		try {
			// A null trust store makes the platform's default trusted certificate authorities
			// verify the server certificate.
			SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);

			// With this verifier, a wildcard certificate name also matches hosts several subdomain
			// levels deep.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			/*
			 * Configurar los timeout de conexion
			 */
			HttpConnectionParams.setConnectionTimeout(params, L91HttpConnection.MaxTimeOut);
			// Each timeout is 30000 ms, i.e. 30 s to connect and 30 s of silence between reads. A
			// slow but steady response can take longer than that in total.
			HttpConnectionParams.setSoTimeout(params, 30000);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// The thread-safe manager lets one client be used from several threads at once.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (KeyStoreException e) {
			String Mensaje;
			if (e.getMessage() == null)
				Mensaje = error_chains.CATCH_WITHOUT_MESSAGE;
			else
				Mensaje = e.getMessage();
			Log.e("L91HttpUtils", Mensaje);
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			String Mensaje;
			if (e.getMessage() == null)
				Mensaje = error_chains.CATCH_WITHOUT_MESSAGE;
			else
				Mensaje = e.getMessage();
			Log.e("L91HttpUtils", Mensaje);
			e.printStackTrace();
		} catch (KeyManagementException e) {
			String Mensaje;
			if (e.getMessage() == null)
				Mensaje = error_chains.CATCH_WITHOUT_MESSAGE;
			else
				Mensaje = e.getMessage();
			Log.e("L91HttpUtils", Mensaje);
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			String Mensaje;
			if (e.getMessage() == null)
				Mensaje = error_chains.CATCH_WITHOUT_MESSAGE;
			else
				Mensaje = e.getMessage();
			Log.e("L91HttpUtils", Mensaje);
			e.printStackTrace();
		}
		// This is reached only after one of the four catches, so callers must handle a null
		// client.
		return null;
	}

	/**
	 * Esta función configura el httpclient con las cookies a enviar.
	 * 
	 * @param httpclient
	 *            el cliente Http a configurar.
	 * @param localcontext
	 *            el contexto local (posiblemente identiqual al localcontext del
	 *            handler del Thread de llamada.
	 */
	public static void Poner_Cookies_A_Enviar(DefaultHttpClient httpclient,
			HttpContext localcontext) {
		CookieStore coreCookieStore = L91BasicCookieStore.getInstance();

		// The same singleton store is set on both the context and the client. Requests run with
		// this context or with the client's default store then send the same cookies.
		localcontext.setAttribute(ClientContext.COOKIE_STORE, coreCookieStore);
		httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY,
				CookiePolicy.BROWSER_COMPATIBILITY);
		httpclient.setCookieStore(coreCookieStore);
	}

	/**
	 * Esta función recibe el cliente Http y salva (en la instancia de
	 * L91BasicCookieStore las cookies recibidas que aparezcan en la respuesta.
	 * Modifica el estado de L91BasicCookieStore.
	 * 
	 * @param httpclient
	 *            el cliente Http a utilizar.
	 */
	public static void Guardar_Cookies_Recibidas(DefaultHttpClient httpclient) {
		// The returned instance is not used here.
		L91BasicCookieStore.getInstance();
		// Once Poner_Cookies_A_Enviar has run on this client, this is the L91BasicCookieStore
		// instance itself, so the loop reads back from the shared store.
		List<Cookie> cookies_resp = httpclient.getCookieStore().getCookies();
		if (cookies_resp!=null) {
			if (cookies_resp.isEmpty()) {
				// An empty list is only logged; the store is left unchanged.
				Log.e("L91HttpUtils.Guardar_Cookies_Recibidas", "No se han encontrado cookies al hacer la llamada !!");
			} else {
				for (int i = 0; i < cookies_resp.size(); i++) {
					Cookie act_cook = cookies_resp.get(i);
					Log.v("L91HttpUtils.Guardar_Cookies_Recibidas", "Cookie RECIBIDA: " + act_cook.toString());
					L91BasicCookieStore.Add_Cookie(act_cook);
				}
			}
		}
	}


}
