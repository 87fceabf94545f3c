package com.lornetro.comments;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lornetro.activities.R;
import com.lornetro.latitud91.AppConfig_Obj;

import java.util.ArrayList;

/**
 * Each call gives the ListView a new adapter over the given list. Rows are inflated with the
 * application context rather than the activity.
 */
public class L91comments_render {
	/**
	 * Class que muestra la lista de comentarios
	 */
		private AppConfig_Obj AppConfig=AppConfig_Obj.getInstance();
		
		/**
		 * Usado para mostrar la lista actual de comentarios. Se asigna un adapter con los comentarios a la ListView pasada
		 * @param L91Activity
		 * @param Lista_Comentarios
		 * @param layout_comentarios
		 * @param Layout_lista
		 */
		public void add_comments_to_panel(Activity L91Activity,ArrayList<L91comment> Lista_Comentarios, View layout_comentarios, ListView Layout_lista){
		
			// Creamos el objeto array Adapter
			L91comments_listview_ArrayAdapter adapter=new L91comments_listview_ArrayAdapter(
							L91Activity.getApplicationContext(),
							R.layout.comment_listview_item,
							R.id.ly_comments_listview_item,
							Lista_Comentarios);
			
			// Añadimos el adapter a la lista
			Layout_lista.setAdapter(adapter);
		}
	
}
