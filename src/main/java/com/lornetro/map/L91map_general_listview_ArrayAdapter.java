/*
 * List adapter that builds one row per place. It reuses a recycled row or inflates the row layout,
 * then shows the place's first image through the shared image manager or hides the icon, and sets
 * the title text. The place is stored as the tag on the row, the title and both buttons, so the
 * click listeners passed in by the caller can tell which place was clicked. The title and the
 * center button share the center listener, and the info button gets the info listener.
 */
package com.lornetro.map;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornetro.activities.R;
import com.lornetro.images.L91ImageGestor;
import com.lornetro.latitud91.AppConfig_Obj;
import com.lornetro.places.L91place;

import java.util.List;

public class L91map_general_listview_ArrayAdapter extends ArrayAdapter<L91place> {

	private static final String tag = "PlacesArrayAdapter";
	private Context context;
	/**
	 * Row layout resource, taken from the resource argument and inflated for each new row.
	 */
	int Layout_Id;
	private List<L91place> ListaLugares;

	IL91Map_General Mapa_Obj = null;
	private View.OnClickListener OnClickListener_Btn_Center_On_Map_Fn	= null;
	private View.OnClickListener OnClickListener_Btn_Show_Info_Fn		= null;


	public L91map_general_listview_ArrayAdapter(Context context, int resource, int textViewResourceId, List<L91place> objects,
			IL91Map_General Mapa_Obj, View.OnClickListener OnClickListener_Btn_Center_On_Map_Fn, View.OnClickListener OnClickListener_Btn_Show_Info_Fn) {
		super(context, resource, textViewResourceId, objects);

		this.context				= context;
		Layout_Id					= resource;
		ListaLugares				= objects;
		this.Mapa_Obj						= Mapa_Obj;
		this.OnClickListener_Btn_Center_On_Map_Fn	= OnClickListener_Btn_Center_On_Map_Fn;
		this.OnClickListener_Btn_Show_Info_Fn		= OnClickListener_Btn_Show_Info_Fn;
	}
	
	@Override
	public int getCount() {
		// Counts the same list passed to the base class, which getItem reads, so count and items
		// stay in step.
		return ListaLugares.size();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Fetched on each call from the AppConfig_Obj singleton, which must have imgs_gestor set
		// before any row is drawn.
		L91ImageGestor imgs_gestor = AppConfig_Obj.getInstance().imgs_gestor;

		View rowView = convertView;
		
		// convertView is a recycled row from the list; inflating happens only when none is
		// available.
		if (rowView==null) {
			Log.d(tag, "Starting XML Row Inflation ... ");
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent with attachToRoot false applies its layout params without adding
			// the row; the list adds it itself.
			rowView = inflater.inflate(Layout_Id, parent, false);
			Log.d(tag, "Successfully completed XML Row Inflation!");
		}
	

		
		// Lugar.geo must be non-null because its title is read below; places rebuilt by
		// getPlaces_From_Json always have geo.
		L91place Lugar = getItem(position);		
		
		// Lines after this use the icon, title and both buttons without a null guard, so the row
		// layout must contain all four views.
		ImageView image  		= (ImageView)rowView.findViewById(R.id.map_general_listview_item_icon);
		if (image==null) Log.e("L91map_general_listview_ArrayAdapter.getView", "image es null !!");
		else {
			
			// Three cases: no images, first image ID null, or an ID to load at 100x100. Visibility
			// is set in every case because a recycled row may still show the previous place's
			// icon.
			if (Lugar.Lista_imgs==null || Lugar.Lista_imgs.size()<=0) {
				// INVISIBLE keeps the icon's space, so titles stay aligned with rows that have
				// images.
				image.setVisibility(View.INVISIBLE);
				Log.e("L91map_general_listview_ArrayAdapter.getView", "image es INVISIBLE (3)");
			} else if (Lugar.Lista_imgs.get(0).image_id==null) {
				image.setVisibility(View.INVISIBLE);
				Log.e("L91map_general_listview_ArrayAdapter.getView", "image es INVISIBLE (2)");
			} else {

				String image_id = Lugar.Lista_imgs.get(0).image_id;

				if (image_id!=null) {
					image.setVisibility(View.VISIBLE);
					
					imgs_gestor.load_for_ImageView(image, image_id, AppConfig_Obj.URL_Image_100x100);
					
					Log.e("L91map_general_listview_ArrayAdapter.getView", "image es VISIBLE");
				} else {
					image.setVisibility(View.INVISIBLE);
					Log.e("L91map_general_listview_ArrayAdapter.getView", "image es INVISIBLE (1)");
				}
			}
			
		}
		image.invalidate();
		
		TextView  TV_Titulo	= (TextView)rowView.findViewById(R.id.map_general_listview_item_title);
		if (TV_Titulo==null) Log.e("L91map_general_listview_ArrayAdapter.getView", "TV_Titulo es null !!");
		else {
			
			TV_Titulo.setText(Lugar.geo.title);
		}
		
		// The tag lets the shared listener recover the clicked place from the view it receives.
		TV_Titulo.setTag(Lugar);
		TV_Titulo.setOnClickListener(OnClickListener_Btn_Center_On_Map_Fn);
		
		
		rowView.setTag(Lugar);
			
		
		ImageButton Btn_Center = (ImageButton) rowView.findViewById(R.id.map_general_select_place_btn_center);
		if (Btn_Center==null) {
			Log.e("L91MapGeneral.run", "Btn_My_Pos es null !!");
		}
		// Both buttons are tagged with the place as well, since each listener receives only the
		// clicked view.
		Btn_Center.setTag(Lugar);
		Btn_Center.setOnClickListener(OnClickListener_Btn_Center_On_Map_Fn);
		
		ImageButton Btn_PlaceInfo = (ImageButton) rowView.findViewById(R.id.map_general_select_place_btn_info);
		if (Btn_PlaceInfo==null) {
			Log.e("L91MapGeneral.run", "Btn_My_Pos es null !!");
		}
		Btn_PlaceInfo.setTag(Lugar);
		Btn_PlaceInfo.setOnClickListener(OnClickListener_Btn_Show_Info_Fn);
		
		return rowView;
	}
}
