/*
 * Adapter that turns each L91offer in a list into a row of the layout given to the constructor.
 * getView reuses a recycled row when there is one and sets its icon, title, red text, marker title
 * and a shortened description. It stores the offer in the row's tag so that code holding the row
 * can get the offer back.
 */
package com.lornetro.offers;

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

public class L91offer_listview_ArrayAdapter extends ArrayAdapter<L91offer> {
	
	/**
	 * Holds the same list reference that is passed to the superclass; getCount reads its size from
	 * here.
	 */
	private List<L91offer> ListaOfertas;
	private Context context;
	private static final String tag = "OffersArrayAdapter";
	int Layout_Id;
	
	public L91offer_listview_ArrayAdapter(Context context, int layoutResourceId, int textViewResourceId, List<L91offer> objects) 
	{
		super(context, layoutResourceId, textViewResourceId, objects);
		this.context = context;
		Layout_Id = layoutResourceId;
		ListaOfertas = objects;		
	}
	
    /**
     * The row count follows the current size of the list given to the constructor.
     */
    @Override
    public int getCount()
    {
    	return ListaOfertas.size();
    }
    
	/**
	 * A row is inflated only when convertView is null. Because recycled rows still show an earlier
	 * offer's data, every view that is found is set again on each call.
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
	{
        View rowView = convertView;   
        
        L91ImageGestor imgs_gestor = AppConfig_Obj.getInstance().imgs_gestor;
        // reuse views
        if (rowView == null) 
        {
	        Log.d(tag, "Starting XML Row Inflation ... "); 
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        rowView = inflater.inflate(Layout_Id, parent, false);	        
	        Log.d(tag, "Successfully completed XML Row Inflation!"); 
        }
        
        // configuramos la información a pintar
        
        L91offer Oferta = getItem(position);
        
        ImageView image = (ImageView)rowView.findViewById(R.id.offer_listview_item_icon);
        if (image == null) 
        {
        	Log.e("L91offer_listview_ArrayAdapter.getView", "image es null !!");
        }else 
        {
                // The no_image drawable must be set here, or a recycled row would keep the
                // previous offer's picture.
                if (Oferta.image_id !=null) 
                {
                	imgs_gestor.load_for_ImageView(image, Oferta.image_id, AppConfig_Obj.URL_Image_100x100);
                }else {
                	image.invalidate();
                    image.setImageResource(R.drawable.no_image);
                }	
        }	
        
        
        TextView TV_Titulo = (TextView)rowView.findViewById(R.id.offer_listview_item_title);
        if (TV_Titulo == null) 
        {
        	Log.e("L91offer_listview_ArrayAdapter.getView", "TV_Titulo es null !!");
        }else 
        {
        	TV_Titulo.setText(Oferta.title);
        }	
        
        TextView TV_TextoRojo = (TextView)rowView.findViewById(R.id.offer_listview_item_redtext);
        if (TV_TextoRojo == null) 
        {
        	Log.e("L91offer_listview_ArrayAdapter.getView", "TV_TextoRojo es null !!");
        }else 
        {
        	TV_TextoRojo.setText(L91offer.getOfferRed_Text(context, Oferta));
        }	
		

        TextView TV_MarkerTitle = (TextView)rowView.findViewById(R.id.offer_listview_item_markertitle);
        if (TV_MarkerTitle == null) 
        {
        	Log.e("L91offer_listview_ArrayAdapter.getView", "TV_MduTitle es null !!");
        }else {
        	TV_MarkerTitle.setText(Oferta.marker_title);
        }
        
        
        TextView TV_Descripcion = (TextView)rowView.findViewById(R.id.offer_listview_item_descrip);
        if (TV_Descripcion == null) 
        {
        	Log.e("L91offer_listview_ArrayAdapter.getView", "TV_Descripcion es null !!");
        }else {
        	String cad = "";
        	// Descriptions longer than 100 characters are cut to their first 100 characters plus
        	// "...". For example, a 150-character text shows as 103 characters, while one of 100
        	// or fewer is shown whole.
        	if (Oferta.description.length() > 100) {	
        		cad = Oferta.description.substring(0, 100) + "..."; 
        	}else {
        		cad = Oferta.description;
        	}
        	TV_Descripcion.setText(cad);
        }
        
        // guardamos el objeto del item en el TAG de la fila
        rowView.setTag(Oferta);
		
        return rowView;        
    }	
}
