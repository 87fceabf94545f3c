/*
 * Binds a list of places to the rows of a ListView. Rows the ListView hands back for reuse are
 * used again, and a row is inflated from the given layout only when none is offered. Each row
 * shows the first image through the shared image manager, or a placeholder when there is none,
 * along with the title, a shortened address and a shortened description, and it hides the red
 * text. The place is stored in the row's tag so that the item click listener in
 * L91places_controller can read it back.
 */
package com.lornetro.places;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornetro.activities.R;
import com.lornetro.images.L91ImageGestor;
import com.lornetro.latitud91.AppConfig_Obj;

import java.util.List;

public class L91place_listview_ArrayAdapter extends ArrayAdapter<L91place>
{
	private Context context;
	/**
	 * Layout inflated for each new row; the textViewResourceId constructor argument only goes to
	 * the superclass.
	 */
	int Layout_Id;
	private List<L91place> ListaLugares;
	private static final String tag = "PlacesArrayAdapter";

	public L91place_listview_ArrayAdapter(Context context, int resource, int textViewResourceId, List<L91place> objects)
	{
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		this.Layout_Id = resource;
		this.ListaLugares = objects;
	}

	@Override
	public int getCount()
	{
		// Counts the same list that was given to super, so getItem(position) indexes into these
		// same items.
		return ListaLugares.size();
	}

	//El parametro position es el numero de la fila, empezando primero por 0
	//El parametro convertView es la vista de la fila que utilizamos (si no es null)
	//para mostrar la informacion del lugar. 
	//El parametro parent es la vista de ListView
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		L91ImageGestor imgs_gestor =AppConfig_Obj.getInstance().imgs_gestor;
		View rowView = convertView;
		
		// A non-null convertView is a recycled row that may still show another place, so every
		// view below has its text or visibility set again on each call.
		if (rowView == null)
		{
			// Recibimos un convertView null, debemos crear la vista desde el layout XML
			Log.d(tag, "Starting XML Row Inflation ... ");
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the ListView attaches the row itself; parent is passed
			// only so the row gets the right layout params.
			rowView = inflater.inflate(Layout_Id, parent, false);
			Log.d(tag, "Successfully completed XML Row Inflation!");
		}

		// Obtenemos el item concreto a mostrar
		L91place Lugar = getItem(position);

		//Mostramos la foto del  lugar, o la de por defecto si no tiene
		ImageView image = (ImageView) rowView.findViewById(R.id.place_listview_item_icon);
		ImageView image_hasnot = (ImageView) rowView.findViewById(R.id.place_listview_item_no_image);
		// If either image view is missing from the layout, both are left untouched and the problem
		// is only logged.
		if(image==null || image_hasnot == null)
		{
			if(image==null)Log.e("L91place_listview_ArrayAdapter.getView","image es null !!");
			if(image_hasnot == null)Log.e("L91place_listview_ArrayAdapter.getView","image_hasnot es null !!");
		}
		else
		{
			// Only the first image is used, and Lista_imgs must not be null. The photo is shown
			// only when the list is non-empty and its first image_id is set; otherwise the
			// placeholder is shown.
			if(Lugar.Lista_imgs.size()>0)
			{
				if(Lugar.Lista_imgs.get(0).image_id != null)
				{
					image.setVisibility(View.VISIBLE);
					image_hasnot.setVisibility(View.GONE);
					
					String image_id = Lugar.Lista_imgs.get(0).image_id;
					// The image is requested at the 100x100 size through the shared manager taken
					// from AppConfig_Obj.
					imgs_gestor.load_for_ImageView(image, image_id,AppConfig_Obj.URL_Image_100x100);
				}
				else
				{
					image.setVisibility(View.GONE);
					image_hasnot.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				image.setVisibility(View.GONE);
				image_hasnot.setVisibility(View.VISIBLE);
			}
		}

		//Titulo
		TextView TV_Titulo = (TextView)rowView.findViewById(R.id.place_listview_item_title);
		if(TV_Titulo==null)Log.e("L91place_listview_ArrayAdapter.getView","TV_Titulo es null !!");
		else TV_Titulo.setText(Lugar.geo.title);

		//Texto de color rojo
		TextView TV_TextoRojo = (TextView)rowView.findViewById(R.id.place_listview_item_redtext);
		if(TV_TextoRojo==null)Log.e("L91place_listview_ArrayAdapter.getView","TV_TextoRojo es null !!");
		else TV_TextoRojo.setVisibility(View.GONE);

		//Direccion del lugar
		TextView TV_Direccion = (TextView)rowView.findViewById(R.id.place_listview_item_address);
		if(TV_Direccion==null)Log.e("L91place_listview_ArrayAdapter.getView","TV_MduTitle es null !!");
		else
		{
			// A null address hides the address view, and the else branch shows it again, which
			// matters for recycled rows.
			if(Lugar.adr.full_address == null)
			{
				TV_Direccion.setVisibility(View.GONE);
			}
			else
			{
				String direc;
				int max_textsize = 60;
				// For example, a 75-character address becomes its first 60 characters plus "...",
				// 63 in all; a 60-character address is shown unchanged.
				if(Lugar.adr.full_address.length()>max_textsize)
					direc = Lugar.adr.full_address.substring(0,max_textsize) + "...";
				else
					direc = Lugar.adr.full_address;	
				TV_Direccion.setVisibility(View.VISIBLE);
				TV_Direccion.setText(direc);
			}
		}
				
		//Descripcion
		TextView TV_Descripcion = (TextView)rowView.findViewById(R.id.place_listview_item_descrip);
		if(TV_Descripcion==null)Log.e("L91place_listview_ArrayAdapter.getView","TV_Descripcion es null !!");
		else
		{
			String desc;
			int max_textsize = 100;
			// Unlike the address, descripcion is not checked for null, so it must be set. The
			// limit is 100, so a 130-character text shows 100 characters plus "...".
			if(Lugar.descripcion.length()>max_textsize)
				desc = Lugar.descripcion.substring(0,max_textsize) + "...";
			else
				desc = Lugar.descripcion;			
			TV_Descripcion.setText(desc);
		}
		
		// The item click listener in L91places_controller reads this tag to learn which place was
		// tapped.
		rowView.setTag(Lugar);
		return rowView;							
	}


}
