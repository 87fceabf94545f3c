/*
 * Adapts a list of L91place_img to grid cells, each showing a thumbnail and the image title.
 * getView reuses any recycled cell, because every cell uses the same layout. If the image has an
 * id, getView loads the picture through the shared L91ImageGestor taken from AppConfig_Obj.
 * Otherwise it shows the no_image drawable. Each cell is tagged with the image object it displays.
 */
package com.lornetro.places;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.util.ArrayList;
import java.util.List;

public class L91place_info_img_gridview_Adapter extends ArrayAdapter<L91place_img>
{
	private static final String tag = "ImagesArrayAdapter";

	/**
	 * This is the same list passed to the superclass, so getCount and getItem agree on size and
	 * order.
	 */
	private List<L91place_img> ListaImages;
	int Layout_Id; 
	private Context context;

	public L91place_info_img_gridview_Adapter(Context context, int resource, int textViewResourceId, ArrayList<L91place_img> objects) 
	{
		super(context, resource, textViewResourceId, objects);
		this.context      = context;
		Layout_Id         = resource;
		ListaImages       = objects;
	}

	@Override
	public int getCount() 
	{
		return ListaImages.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// The image manager is fetched from the app-wide singleton on each call.
		L91ImageGestor imgs_gestor = AppConfig_Obj.getInstance().imgs_gestor;

		View rowView = convertView;
		// A recycled cell is reused without checking its tag, because all cells share Layout_Id.
		if (rowView == null) 
		{
			Log.d(tag, "Starting XML Row Inflation ... ");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(Layout_Id, parent, false);
			Log.d(tag, "Successfully completed XML Row Inflation!");
		}

		// Retrieve image.
		L91place_img Place_Imagen = getItem(position);

		ImageView image = (ImageView)rowView.findViewById(R.id.place_info_imgs_item_img);
		if (image == null)
		{
			Log.e("L91place_info_img_gridview_Adapter.getView", "image es null !!");
		}
		else if (Place_Imagen.image_id!=null)
		{
			imgs_gestor.load_for_ImageView(image, Place_Imagen.image_id, AppConfig_Obj.URL_Image_100x100);	
		}
		else 
		{
			// Without an id, the placeholder is decoded from resources on every call and set
			// directly. This replaces whatever picture a recycled cell was showing.
			image.invalidate();
			Bitmap bm = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.no_image);
		    image.setImageBitmap(bm);			
		}
	    
		
		TextView TV_Titulo = (TextView)rowView.findViewById(R.id.place_info_imgs_item_desc);
		if (TV_Titulo == null)
		{
			Log.e("L91place_info_img_gridview_Adapter.getView", "TV_Titulo es null !!");
		}
		else
		{
			// A null title shows as empty text, so a recycled cell does not keep an old title.
			TV_Titulo.setText(Place_Imagen.title);	
		}
		rowView.setTag(Place_Imagen);
	        
		return rowView;
	}
};
