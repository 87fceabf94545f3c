/*
 * Holds one comment from a comment list, read by position from a server JSON array. Its raw
 * timestamp is also turned into a display string whose day and month order follows the user's
 * language. get_comment_from_json fills the fields and derives created_on_toshow through
 * getComment_Date_As_Lang.
 */
package com.lornetro.comments;

import android.util.Log;

import com.lornetro.latitud91.AppConfig_Obj;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Los objetos comentarios que se muestran en la vistap de un listado de comentarios
 *
 */
public class L91comment implements Serializable {
	private static final long serialVersionUID = 1L;
	public String comment_id=null;
	public String marker_id=null;
	public String user_id=null;
	public String user_name=null;
	public String lang_name=null;
	public String description=null;
	public String created_on=null;
	public String created_on_toshow=null;
	
	public L91comment (){
		
	}
	
	/**
	 * Expects [comment_id, marker_id, user_id, user_name, lang_name, created_on, description];
	 * JSON null becomes Java null, and an array shorter than seven entries throws, so null is
	 * returned.
	 */
	public static L91comment get_comment_from_json(JSONArray Arr_Json){
		try {
			// Definición del objeto a devolver
			L91comment l91comment=new L91comment();
			l91comment.comment_id=(Arr_Json.get(0)==JSONObject.NULL? null : Arr_Json.getString(0) );
			l91comment.marker_id=(Arr_Json.get(1)==JSONObject.NULL? null : Arr_Json.getString(1) );
			l91comment.user_id=(Arr_Json.get(2)==JSONObject.NULL? null : Arr_Json.getString(2) );
			l91comment.user_name=(Arr_Json.get(3)==JSONObject.NULL? null : Arr_Json.getString(3) );
			l91comment.lang_name=(Arr_Json.get(4)==JSONObject.NULL? null : Arr_Json.getString(4) );
			l91comment.created_on=(Arr_Json.get(5)==JSONObject.NULL? null : Arr_Json.getString(5) );
			// Must run after created_on is set, since the display date is derived from it.
			l91comment.created_on_toshow=getComment_Date_As_Lang(l91comment.created_on);
			l91comment.description=(Arr_Json.get(6)==JSONObject.NULL? null : Arr_Json.getString(6) );
	    	return l91comment;
		} catch (JSONException e) {
			Log.d ("L91comment.get_offer_from_json","Exception. "+e.toString());
			e.printStackTrace();
	    	return null;	
		}
	}
	
	/**
	 * Expects "date time" with the date as three dash-separated parts; if either split gives the
	 * wrong count, it logs and returns the input unchanged, and null stays null.
	 */
	public static String getComment_Date_As_Lang(String Fecha){
		if(Fecha==null){
			return null;
		}
		String[] Datos=Fecha.split(" ");
		if(Datos.length!=2){
			Log.e("L91offer_info.getComment_Date_As_Lang","Imposible desintegrar fecha: "+Fecha);
		}else{
			String[] Datos_Fecha=Datos[0].split("-");
			if(Datos_Fecha.length!=3){
				Log.e("L91offer_info.getDate_As_Lang","Imposible desintegrar fecha: "+Fecha);
			}else{
				String Fecha_Final;
				String user_lang=AppConfig_Obj.getInstance().user_lang;
				// A missing language falls back to "es", which takes the day-first branch.
				if(user_lang==null) user_lang="es";
				// For "a-b-c hh:mm:ss", "en" gives "b/c/a hh:mm" and every other language gives
				// "c/b/a hh:mm".
				if(user_lang.equals("en")){
					Fecha_Final= Datos_Fecha[1]+"/"+Datos_Fecha[2]+"/"+Datos_Fecha[0];
				}else{
					Fecha_Final= Datos_Fecha[2]+"/"+Datos_Fecha[1]+"/"+Datos_Fecha[0];
				}
				// Keeps the first five characters of the time, dropping the seconds; a shorter
				// time is kept whole.
				Fecha_Final+=" "+(Datos[1].length()>=5 ? Datos[1].substring(0, 5) : Datos[1]) ;
				Fecha=Fecha_Final;
			}
		}
		return Fecha;
	}
}
