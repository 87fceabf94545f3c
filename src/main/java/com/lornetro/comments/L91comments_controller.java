package com.lornetro.comments;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.lornetro.latitud91.AppConfig_Obj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns JSON into comment objects and passes them to a render object for display.
 */
public class L91comments_controller {
	/**
	 * Controlador de los comentarios
	 * - Parsea los comentarios recibidos en JSON
	 * - Pasa la lista de comentarios al render
	 */
	private L91comments_render o_render=null;
	private AppConfig_Obj AppConfig=AppConfig_Obj.getInstance();
	private Activity Actual_Activity=null;
	
	/**
	 * The render object is created once and reused. Every call overwrites Actual_Activity for
	 * this instance.
	 */
	public void add_comments_to_panel(Activity L91Activity,ArrayList<L91comment> Lista_Comentarios, View layout_comentarios,ListView Layout_lista){
		Actual_Activity=L91Activity;
		// Inicializamos el render
		if(o_render==null){
			o_render=new L91comments_render();
		}
		// Pasamos la lista de comentarios al render
		o_render.add_comments_to_panel(L91Activity,Lista_Comentarios,layout_comentarios,Layout_lista );
}
	
	/**
	 * Parsea la lista JSON de comentarios.
	 * -Los comentarios que no se pueden leer se descartan.
	 * @param Lista_Json
	 * @return la lista de comentarios
	 */
	public static ArrayList<L91comment> parse_JSON_list_comments(JSONArray Lista_Json) throws JSONException{
		// Entries that get_comment_from_json cannot read come back as null and are skipped, so the
		// result can be shorter than the input.
		ArrayList<L91comment> Lista=new ArrayList<L91comment>();
		// Recorremos cada uno de los comentarios y los metemos en un arraylist de coments
		for(int i=0;i<Lista_Json.length();i++){
			//Array de cada uno de los comentarios que hay
			JSONArray Arr_Comentario=(JSONArray) Lista_Json.get(i);
			L91comment Comentario=L91comment.get_comment_from_json(Arr_Comentario);
			if(Comentario!=null){
				Lista.add(Comentario);
			}else{
				Log.d("L91comments_controller.parse_JSON_list_comments", "Ha fallado la recepción de un comentario");  
			}
		}
		return Lista;
	}
}
