/*
 * Holds one shared, lazily created config object with the session, the user, page flags, the
 * position and helpers, next to static URLs built once from the server property.
 * AppConfig_Obj_Serialize copies part of its fields into a saved file and back, and cookies are
 * kept here by name in Cookies_obj.
 */
package com.lornetro.latitud91;

import android.app.Activity;
import android.util.Log;

import com.lornetro.filter.L91FilterObj;
import com.lornetro.images.L91ImageGestor;

import java.util.HashMap;

import org.apache.http.cookie.Cookie;

/**
 * Process-wide configuration: the server URLs, the session of the user and the state of the
 * pages. The system property "lornetro.server" (host[:port]) points the app at another server.
 */
public class AppConfig_Obj {

	/**
	 * Read once when the class loads, so setting the property later has no effect; a port after
	 * the colon stays in every URL but is stripped for cookie domains.
	 */
	public static final String URL_Server = System.getProperty("lornetro.server", "www.mapsite.example");
	private static final String URL_Base = "http://" + URL_Server;

	public static final String URL_Mbl_News        = URL_Base + "/mbl/news";
	public static final String URL_Places_Lasts    = URL_Base + "/places/last";
	public static final String URL_Places_Around   = URL_Base + "/places/around";
	public static final String URL_Place_Info      = URL_Base + "/place/info";
	public static final String URL_Place_Comments  = URL_Base + "/place/comments";
	public static final String URL_Add_Comment     = URL_Base + "/place/comments/add";
	public static final String URL_Place_Offers    = URL_Base + "/place/offers";
	public static final String URL_Offers_Lasts    = URL_Base + "/offers/last";
	public static final String URL_Offers_Around   = URL_Base + "/offers/around";
	public static final String URL_Offer_IGetIt    = URL_Base + "/offer/igetit";
	public static final String URL_Offer_INOTGetIt = URL_Base + "/offer/inotgetit";
	public static final String URL_Find_by_Text    = URL_Base + "/find";
	public static final String URL_Map_Places      = URL_Base + "/map/places";
	public static final String URL_Login           = URL_Base + "/login";
	public static final String URL_Logout          = URL_Base + "/logout";
	public static final String URL_Register        = URL_Base + "/register";
	/** The image id is appended by L91ImageGestor. */
	public static final String URL_Image_100x100   = URL_Base + "/img/100x100/";
	public static final String URL_Image_500x500   = URL_Base + "/img/500x500/";
	public static final String URL_Share_Place     = URL_Base + "/place/#ID_MARKER#";
	public static final String URL_Share_Mdu       = URL_Base + "/offer/#ID_MDU#";

	public static final String App_CodeName = "L91Android";
	public static final String ga_Tracker_Id_L91 = "UA-00000000-1";

	/** Holds the data of the last read_persistent_data. */
	public static AppConfig_Obj_Serialize Serializador = new AppConfig_Obj_Serialize();

	/**
	 * The tests reset this field by reflection under its exact name, so renaming it breaks their
	 * fresh-process setup.
	 */
	private static AppConfig_Obj instance = null;

	public String l91_session = null;
	public String l91_segkey = null;
	public String user_name = null;
	public String user_id = null;
	public String user_type = null;
	public String user_login_name = null;
	public String user_login_password = null;
	public boolean Remember_user = false;
	public String user_lang = null;
	/** Language of the web pages, from the weblang cookie; English until one arrives. */
	public String web_lang = "en";
	/**
	 * Keyed by cookie name; setUser_As_Unlogged removes the two session entries by these keys.
	 */
	public HashMap<String, Cookie> Cookies_obj = new HashMap<String, Cookie>();

	public String Actual_Page = null;
	public boolean Has_To_Exit_App = false;
	public boolean Logged_Just_Now = false;
	public boolean UnLogged_Just_Now = false;
	public boolean PersistentLoad = false;
	public boolean Show_Last_Offers = true;

	/** 9999 means the position is not known. */
	public double latitude = 9999;
	public double longitude = 9999;

	public L91FilterObj Filtro_Categs = new L91FilterObj();
	/**
	 * Each config owns one image loader, so every page that uses it shares its two download
	 * threads.
	 */
	public L91ImageGestor imgs_gestor = new L91ImageGestor();

	public String mbl_actual_v = null;
	public String mbl_server_v = null;
	public boolean mbl_new_v = false;

	/**
	 * Synchronized so that two threads calling it first at the same time cannot create two
	 * configs; after that the object is replaced only by reflection in the tests.
	 */
	public static synchronized AppConfig_Obj getInstance() {
		if (instance == null) instance = new AppConfig_Obj();
		return instance;
	}

	/** Forgets the session; the remembered login name and password stay. */
	public void setUser_As_Unlogged() {
		l91_session = null;
		l91_segkey = null;
		user_name = null;
		user_id = null;
		user_type = null;
		// Only the map entries are removed here; the cookies held by L91BasicCookieStore are not
		// touched by this method.
		Cookies_obj.remove("l91_session");
		Cookies_obj.remove("segkey");
	}

	/** Sets mbl_actual_v to the versionName of the manifest. */
	public static void get_Mbl_Actual_Version(Activity L91Activity) {
		// On any failure, such as the package not being found, the error is logged and
		// mbl_actual_v keeps its earlier value, null if it was never set.
		try {
			getInstance().mbl_actual_v = L91Activity.getPackageManager()
					.getPackageInfo(L91Activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e("AppConfig_Obj.get_Mbl_Actual_Version", "No se ha podido leer la version", e);
		}
	}
}
