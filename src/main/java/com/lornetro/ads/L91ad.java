/*
 * Holds one ad line of a top-ads block. get_ads_from_JSON builds a list of these ads from a JSON
 * array of [id, text, url] items, and marks map ads by the prefix of their url.
 */
package com.lornetro.ads;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Clase que contiene un anuncio que se muestra en un "top_ads"
 */
public class L91ad {
	public String ID_ad=null;
	public String Url=null;
	public String Texto=null;
	public L91AdType Tipo=L91AdType.URL;
	public String map_id=null;
		
	public L91ad(){
		
	}
	
	public static ArrayList<L91ad> get_ads_from_JSON(JSONArray Ads_top_Json){
		ArrayList<L91ad> Lista_ads=new ArrayList<L91ad>();
		try{
			for(int i=0;i<Ads_top_Json.length();i++){
				JSONArray item = Ads_top_Json.getJSONArray(i);
				L91ad ad_act=new L91ad();
				ad_act.ID_ad=item.getString(0);
				ad_act.Texto=item.getString(1);
				ad_act.Url=item.getString(2);
				// l91map
				if(ad_act.Url.startsWith("l91map:")){
					ad_act.Tipo=L91AdType.L91_MAP;
					ad_act.map_id=ad_act.Url.substring(7);
				}
				Lista_ads.add(ad_act);
			}
		}catch (Exception e){
			// A malformed or short item ends the loop, but the ads added before it are still
			// returned, so the list may be partial or empty.
			Log.e("L91around_offers.show_top_ads","Error al leer el JSON");
		}
		return Lista_ads;
	}

	public enum L91AdType{
		URL,
		L91_MAP
	}
	
	
}
