/*
 * Keeps one shared Apache BasicCookieStore, created on first call to getInstance, and copies
 * selected received cookies into AppConfig_Obj. Add_Cookie stores the values of l91_session,
 * segkey, userlang and weblang in the matching AppConfig_Obj fields. It then records every cookie
 * by name in Cookies_obj and adds it to the shared store. Exists_Cookie_InStore and Add_Cookie
 * read the static store directly, so getInstance must run before either is called.
 */
package com.lornetro.http;

import android.util.Log;

import com.lornetro.latitud91.AppConfig_Obj;

import java.util.ArrayList;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

public class L91BasicCookieStore
{
	private static BasicCookieStore instance = null;
	private ArrayList<Object> arrayList;

	private L91BasicCookieStore(){
		this.arrayList = new ArrayList<Object>();
	}
	
	// devuelve la "instancia unica" del BasicCookieStore compartido
	public static BasicCookieStore getInstance (){
		// The store is created on the first call; every later call returns that same store.
		if (instance==null){instance = new BasicCookieStore();}
		return instance;
	}

	public ArrayList<Object> getArrayList() {
		return arrayList;
	}
	
	public String toString(){
		return getArrayList().toString();
	}
	
	// Comprueba si la Cookie a añadir al Http_Client ya existe.
	// Se considera que existe si hay otra con el mismo "Name".
	public static boolean Exists_Cookie_InStore (Cookie cookie){
		boolean esta = false;
		for (Cookie cook : instance.getCookies()) {
			// The match is by name alone, so a cookie with the same name but a different domain or
			// path counts as present; an empty store gives false.
			if (cook.getName().equals(cookie.getName()))
			{ esta=true; break;}
		}
		return esta;
	}
	

	public static void Add_Cookie(Cookie cookie){
		
		String Nombre_cookie= cookie.getName();
		
		if (Nombre_cookie.equals("l91_session")) {
			
			// A differing session value is only logged; the new value still replaces the old one
			// below.
			if ((AppConfig_Obj.getInstance().l91_session != null) &&  (!AppConfig_Obj.getInstance().l91_session.equals(cookie.getValue()))) 
				Log.e("L91BasicCookieStore.Add_Cookie", "NO coinciden las sesiones l91_session actual y recibida");
			
			AppConfig_Obj.getInstance().l91_session = cookie.getValue();
			
		} 
		else if (Nombre_cookie.equals("segkey")) {
			AppConfig_Obj.getInstance().l91_segkey= cookie.getValue();
			
		} 
		else if (Nombre_cookie.equals("userlang")) {
			AppConfig_Obj.getInstance().user_lang= cookie.getValue();
		} 
		else if (Nombre_cookie.equals("weblang")) {
			AppConfig_Obj.getInstance().web_lang= cookie.getValue();
		}
		
		// Keyed by name, so a later cookie with the same name replaces the earlier entry.
		AppConfig_Obj.getInstance().Cookies_obj.put(Nombre_cookie, cookie);
		instance.addCookie(cookie);
	}



}
