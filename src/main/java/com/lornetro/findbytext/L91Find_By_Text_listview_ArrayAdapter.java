package com.lornetro.findbytext;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lornetro.activities.R;

import java.util.List;

/**
 * Lists search results with alternating row colours, a title and an HTML address. It stores the
 * place in the row tag for the controller's click handler.
 */
public class L91Find_By_Text_listview_ArrayAdapter extends ArrayAdapter<L91Place_Text_Search>
	{
	  
	private static final String tag = "PlacesArrayAdapter";
	private List<L91Place_Text_Search> ListaLugares;
	private Context context;
	int	Layout_Id;

	//============================
	//--- CONSTRUCTOR
	//============================
	//
	public L91Find_By_Text_listview_ArrayAdapter(Context context,int resource,int textViewResourceId, List<L91Place_Text_Search> objects) 
		{
		super(context,resource,textViewResourceId,objects);
			     
		this.context = context;
		this.Layout_Id=resource;
		ListaLugares=objects;
		}
	
	//=====================================================
	//--- GET COUNT - NUMERO DE LUGARES EN ESTA LISTA
	//=====================================================
	//
	@Override
	public int getCount() 
		{
		// Counts the same list that was passed to super.
		return ListaLugares.size();
		}
	
	// ------------------------
	// -- GET VIEW
	// ------------------------
	//
	public View getView(final int position, View convertView, ViewGroup parent)
		{
		// Rows are recycled, so background, title, address and tag are set on every call. A reused
		// row therefore keeps nothing from its previous place.
		View rowView=convertView;
		if (rowView==null)
		      {
		      Log.d(tag, "Starting XML Row Inflation ... ");
		 
		      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		      rowView = inflater.inflate(Layout_Id, parent, false);
		 
		      Log.d(tag, "Successfully completed XML Row Inflation!");
		      }
		 
		      rowView.getBackground();
		      // FILAS ALTERNAS CON COLORES DISTINTOS
		      if (position%2==0)
		    	  rowView.setBackgroundColor(Color.parseColor("#FFF8E8"));
		      else
		    	  rowView.setBackgroundColor(Color.parseColor("#FFFFFF"));


			  L91Place_Text_Search Lugar=getItem(position);

	  		  // -------------------------
		      // NOMBRE DEL LUGAR
		      // -------------------------
		      TextView TV_Titulo=(TextView) rowView.findViewById(R.id.find_by_text_listview_item_title);
		      // A missing or blank title shows a placeholder string.
		      if (TV_Titulo==null)
					Log.e("L91Find_By_Text_listview_ArrayAdapter.getView","TV_Titulo es null !!");
		      else if (Lugar.Titulo ==null || Lugar.Titulo.trim().equals("")) //SI NO hay descripcion en el server, para este lugar
		    	  TV_Titulo.setText(R.string.find_by_text_no_title);
		      else
		    	  TV_Titulo.setText(Lugar.Titulo);
		      // -------------------------
		      // DIRECCION DEL LUGAR
		      // -------------------------
		      TextView TV_Address=(TextView) rowView.findViewById(R.id.find_by_text_listview_item_address);
		      // The address is HTML such as "<i>street</i>". A single space clears the address of
		      // a reused row.
		      if (TV_Address==null)
					Log.e("L91Find_By_Text_listview_ArrayAdapter.getView","TV_MduTitle es null !!");
		      else if (Lugar.Address ==null || Lugar.Address.trim().equals("")) //SI NO hay direccion en el server, para este lugar
		    	  TV_Address.setText(Html.fromHtml(" "));
		      else
		    	  TV_Address.setText(Html.fromHtml(Lugar.Address));

		      // Save the Place object in each row so that we can later
	          // retrieve upon touch event
	          rowView.setTag(Lugar);
			
		return rowView;
		}
     
	} // end of class L91Find_By_Text_listview_ArrayAdapter
