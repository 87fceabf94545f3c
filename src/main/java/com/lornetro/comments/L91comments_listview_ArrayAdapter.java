/*
 * Fills each row of a comment list with one L91comment's user name, display date and text. It
 * reuses recycled rows and stores the comment on the row as its tag.
 */
package com.lornetro.comments;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lornetro.activities.R;

import java.util.List;

public class L91comments_listview_ArrayAdapter extends ArrayAdapter<L91comment> {
	
	private static final String tag = "CommentsArrayAdapter";
	
	private Context context;
	private List<L91comment> ListaComentarios=null;
	/**
	 * Row layout resource inflated for new rows; textViewResourceId is used only by the
	 * superclass.
	 */
	int Layout_Id;
	
	public L91comments_listview_ArrayAdapter(
			Context context, int resource, int textViewResourceId, List<L91comment> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context=context;
		this.Layout_Id=resource;
		ListaComentarios=objects;
	}
	
	public int getCount(){
		// Reads the size of the list given to the constructor.
		return ListaComentarios.size();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Inflates only when no recycled row is offered; attachToRoot is false, so the parent just
        // supplies layout params.
        if (rowView == null) {
            Log.d(tag, "Starting XML Row Inflation ... ");
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(Layout_Id, parent, false);
            Log.d(tag, "Successfully completed XML Row Inflation!");
        }

        // Obtenemos la referencia de cada uno de los objects de la ListView
        L91comment Comentario = getItem(position);
        // Rellenamos los campos
        
        // Nombre de usuario
        TextView TV_User_name = (TextView) rowView.findViewById(R.id.comment_listview_item_user_name);
        // A missing view is logged and skipped, so the remaining fields are still filled.
        if(TV_User_name==null){
        	Log.e("L91comments_listview_ArrayAdapter.getView","TV_User_name es null !!");
        }else{
	        TV_User_name.setText(Comentario.user_name);
        }
        
        TextView TV_fecha = (TextView) rowView.findViewById(R.id.comment_listview_item_created_on);
        if(TV_fecha==null){
        	Log.e("L91comments_listview_ArrayAdapter.getView","TV_User_name es null !!");
        }else{
        	// Shows the precomputed display date, not the raw created_on.
        	TV_fecha.setText(Comentario.created_on_toshow);
        }
        
        // Descripción del comentario
        TextView TV_Descripcion = (TextView) rowView.findViewById(R.id.comment_listview_item_descrip);
        if(TV_Descripcion==null){
        	Log.e("L91comments_listview_ArrayAdapter.getView","TV_Descripcion es null !!");
        }else{
        	String cad=Comentario.description;
        	TV_Descripcion.setText(cad);
        }
        
        // Ponemos el comentario en el tag
        rowView.setTag(Comentario);
        // The tag carries the comment object, so code holding only the row view can get it back.
        return rowView;
    }
}
