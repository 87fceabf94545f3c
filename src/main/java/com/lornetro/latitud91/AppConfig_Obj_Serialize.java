/*
 * Snapshots the login fields of AppConfig_Obj into a serialized object written to the app's
 * private file, and later restores them. Reading and writing are synchronized on the class so they
 * do not overlap; restored session values go into the cookie store as cookies rather than back
 * into the config's session fields.
 */
package com.lornetro.latitud91;

import android.content.Context;
import android.util.Log;

import com.lornetro.http.L91BasicCookieStore;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * The part of AppConfig_Obj that survives the process, kept in the app's private storage.
 * read_persistent_data loads it into AppConfig_Obj.Serializador, and set_Data_Readed_To_AppConfig
 * hands it to the config.
 */
public class AppConfig_Obj_Serialize implements Serializable {
	/**
	 * Kept at 1; a saved file whose class shape no longer matches fails to read, and
	 * read_persistent_data then returns false.
	 */
	private static final long serialVersionUID = 1L;
	private static final String FILE_NAME = "AppConfig_Obj.ser";

	private String Actual_Page;
	private String l91_session;
	private String l91_segkey;
	private String user_name;
	private String user_id;
	private String user_type;
	private String user_login_name;
	private String user_login_password;
	private boolean Remember_user;

	/**
	 * Any failure, a missing file on the first run included, is only logged and returns false;
	 * Serializador then keeps the object it held before.
	 */
	public static synchronized boolean read_persistent_data(Context L91Context) {
		try (ObjectInputStream in = new ObjectInputStream(L91Context.openFileInput(FILE_NAME))) {
			AppConfig_Obj.Serializador = (AppConfig_Obj_Serialize) in.readObject();
			return true;
		} catch (Exception e) {
			Log.i("AppConfig_Obj_Serialize.read_persistent_data", "No hay datos guardados: " + e);
			return false;
		}
	}

	public static synchronized boolean write_persistent_data(Context L91Context, AppConfig_Obj AppConfig) {
		AppConfig_Obj_Serialize datos = new AppConfig_Obj_Serialize();
		datos.Actual_Page = AppConfig.Actual_Page;
		datos.l91_session = AppConfig.l91_session;
		datos.l91_segkey = AppConfig.l91_segkey;
		datos.user_name = AppConfig.user_name;
		datos.user_id = AppConfig.user_id;
		datos.user_type = AppConfig.user_type;
		datos.Remember_user = AppConfig.Remember_user;
		// Without Remember_user both credentials are written as null, so a pair remembered earlier
		// is erased from the file.
		if (AppConfig.Remember_user) {
			datos.user_login_name = AppConfig.user_login_name;
			datos.user_login_password = AppConfig.user_login_password;
		}
		// MODE_PRIVATE replaces the whole file, so only the latest snapshot is kept.
		try (ObjectOutputStream out = new ObjectOutputStream(L91Context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
			out.writeObject(datos);
			return true;
		} catch (Exception e) {
			Log.e("AppConfig_Obj_Serialize.write_persistent_data", "No se han podido guardar los datos", e);
			return false;
		}
	}

	/** Hands the data read to the config; the session cookies go back into the cookie store. */
	public void set_Data_Readed_To_AppConfig(AppConfig_Obj AppConfig) {
		AppConfig.Actual_Page = Actual_Page;
		AppConfig.user_name = user_name;
		AppConfig.user_id = user_id;
		AppConfig.user_type = user_type;
		AppConfig.user_login_name = user_login_name;
		AppConfig.user_login_password = user_login_password;
		AppConfig.Remember_user = Remember_user;
		L91BasicCookieStore.getInstance();
		if (l91_session != null) L91BasicCookieStore.Add_Cookie(session_cookie("l91_session", l91_session));
		if (l91_segkey != null) L91BasicCookieStore.Add_Cookie(session_cookie("segkey", l91_segkey));
		// Set both here and by the failure method, so PersistentLoad records that a load was
		// attempted, not that data was found.
		AppConfig.PersistentLoad = true;
	}

	/** Nothing was saved (or it could not be read): the config keeps its defaults. */
	public void set_Data_Readed_To_AppConfig_OnReadFailure(AppConfig_Obj AppConfig) {
		AppConfig.PersistentLoad = true;
	}

	private static BasicClientCookie session_cookie(String name, String value) {
		BasicClientCookie cookie = new BasicClientCookie(name, value);
		// Only the host part becomes the domain: for a server of host:8080 the domain is host, and
		// without a colon the whole value is used. Path / sends the cookie with every request
		// path.
		cookie.setDomain(AppConfig_Obj.URL_Server.split(":")[0]);
		cookie.setPath("/");
		return cookie;
	}
}
