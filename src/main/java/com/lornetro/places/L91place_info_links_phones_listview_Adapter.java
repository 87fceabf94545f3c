/*
 * Renders a mixed list of section titles, links, phones and an address, one
 * L91place_info_links_phones_Adapter_Obj per row. getView picks a helper by the row's Tipo_dato.
 * Each helper inflates its own layout when it gets no view, fills it and tags the view with the
 * row object. Links and phones are set as text and then made tappable with Linkify, using a
 * literal pattern built from the value itself.
 */
package com.lornetro.places;

import android.content.Context;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lornetro.activities.R;
import com.lornetro.places.L91place_info_links_phones_Adapter_Obj.TIPO;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class L91place_info_links_phones_listview_Adapter extends ArrayAdapter<L91place_info_links_phones_Adapter_Obj>
{
	private static final String tag = "LinksArrayAdapter";

	/**
	 * This is the same list given to the superclass; getView reads rows from it by position.
	 */
	private ArrayList<L91place_info_links_phones_Adapter_Obj> Lista_Datos;
	int Layout_Id; 
	private Context context;

	public L91place_info_links_phones_listview_Adapter(Context context, int resource, int textViewResourceId, ArrayList<L91place_info_links_phones_Adapter_Obj> objects) 
	{
		super(context, resource, textViewResourceId, objects);
		this.context      = context;
		Layout_Id         = resource;
		Lista_Datos       = objects;
	}

	@Override
	public int getCount() 
	{
		return Lista_Datos.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;

		L91place_info_links_phones_Adapter_Obj Obj_Actual = Lista_Datos.get(position);
		if (Obj_Actual==null)
		{
			Log.e("L91place_info_links_phones_listview_Adapter.getView", "Obj_Actual es null !!");
		}
		
		// A recycled view only is reused if it belongs to this same item
		if (rowView!=null)
		{
			L91place_info_links_phones_Adapter_Obj Obj_Actual2 = (L91place_info_links_phones_Adapter_Obj)rowView.getTag();
			// The tag set by the helpers is compared by reference, so a view is reused only for
			// the identical row object. Any other recycled view is dropped and a new one inflated,
			// even one of the same type. This keeps the different row layouts from being mixed.
			if (Obj_Actual!=Obj_Actual2)
			{
				rowView = null;
			}
		}
	    
		
		// ADDRESS is tested on its own, but it matches none of the branches below. So for each of
		// the five types exactly one helper runs.
		if (Obj_Actual.Tipo_dato == TIPO.ADDRESS)
		{
			rowView = set_Address_On_View (rowView, parent, Obj_Actual);	
		}
		
		if (Obj_Actual.Tipo_dato == TIPO.TITLE_LINKS)
		{
			rowView = set_Title_Link_On_View (rowView, parent, Obj_Actual);	
		}
		else
		if (Obj_Actual.Tipo_dato == TIPO.LINKS)
		{
			rowView = set_New_Link_On_View (rowView, parent, Obj_Actual);	
		}
		else if (Obj_Actual.Tipo_dato == TIPO.TITLE_PHONES)
		{
			rowView = set_Title_Phone_On_View (rowView, parent, Obj_Actual);	
		}
		else if (Obj_Actual.Tipo_dato == TIPO.PHONES)
		{
			rowView = set_New_Phone_On_View (rowView, parent, Obj_Actual);	
		} 
		
		return rowView;
	}

	/**
	 * Fills the address row from Full_Address; a null address shows empty text.
	 */
	private View set_Address_On_View(View rowView, ViewGroup parent, L91place_info_links_phones_Adapter_Obj Obj_Actual) 
	{
		if (rowView == null) 
		{
			Log.d(tag, "Starting XML Row Inflation ... ");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.place_info_address_item, parent, false);
			Log.d(tag, "Successfully completed XML Row Inflation!");
		}
		
		String Full_Addrees = Obj_Actual.Full_Address;
		
		TextView TV_Adr = (TextView)rowView.findViewById(R.id.place_info_address_item);
		if (TV_Adr == null)
		{
			Log.e("L91place_info_links_phones_listview_Adapter.getView", "TV_Titulo es null !!");
		}
		else
		{
			TV_Adr.setText(Full_Addrees);
		}
	

		// The tag is set after filling so that getView can match this view to its row on a later
		// call.
		rowView.setTag(Obj_Actual);

		return rowView;
	}

	private View set_New_Link_On_View(View rowView, ViewGroup parent, L91place_info_links_phones_Adapter_Obj Obj_Actual) 
	{
		if (rowView == null) 
		{
			Log.d(tag, "Starting XML Row Inflation ... ");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.place_info_links_item, parent, false);
			Log.d(tag, "Successfully completed XML Row Inflation!");
		}

		// A LINKS row must carry a non-null link, because its fields are read outside the try
		// below.
		L91place_link Place_Link = Obj_Actual.link;
		
		TextView TV_Desc = (TextView)rowView.findViewById(R.id.place_info_links_item_desc);
		if (TV_Desc == null)
		{
			Log.e("L91place_info_links_phones_listview_Adapter.getView", "TV_Desc es null !!");
		}
		else
		{
			TV_Desc.setText(Place_Link.desc);
		}
		
		TextView TV_Link = (TextView)rowView.findViewById(R.id.place_info_links_item_link);
		if (TV_Link == null)
		{
			Log.e("L91place_info_links_phones_listview_Adapter.getView", "TV_Link es null !!");
		} 
		else
		{
			try 
			{
				// The text is set before linkifying. If building the pattern or linkifying throws,
				// the row still shows the plain url.
				TV_Link.setText(Place_Link.url);
				// Quoting makes the url match literally, so characters such as '.' or '?' are not
				// read as regex operators.
				Pattern pattern = Pattern.compile(Pattern.quote(Place_Link.url));
				// A url that already begins with https keeps it; any other gets http.
				Linkify.addLinks(TV_Link,  pattern , Place_Link.url.startsWith("https://") ? "https://" : "http://");
			} 
			catch (Exception e) 
			{
				 Log.e("L91place_info_links_phones_listview_Adapter.getView", "Fallo en el linkyfy o lineas dentro del try !!");
			}
			
		}
		
		rowView.setTag(Obj_Actual);

		return rowView;
	}


	private View set_New_Phone_On_View(View rowView, ViewGroup parent, L91place_info_links_phones_Adapter_Obj Obj_Actual) 
	{
		if (rowView == null) 
		{
			Log.d(tag, "Starting XML Row Inflation ... ");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.place_info_phones_item, parent, false);
			Log.d(tag, "Successfully completed XML Row Inflation!");
		}

		// A PHONES row must carry a non-null phone, because phone_type and phone are read from it
		// directly.
		L91place_phone Place_Phone = Obj_Actual.phone;
		
		TextView TV_Desc = (TextView)rowView.findViewById(R.id.place_info_phones_item_desc);
		if (TV_Desc == null)
		{
			Log.e("L91place_info_links_phones_listview_Adapter.getView", "TV_Titulo es null !!");	
		}
		else
		{
			// The constant is compared first, so a null phone_type falls through to the normal
			// label instead of throwing. For example, "MOBIL" shows phone_type_MOBIL, while
			// "mobile" or null shows phone_type_NORMAL.
			if  ("FAX".equals(Place_Phone.phone_type))
			{
				TV_Desc.setText(context.getString(R.string.phone_type_FAX));
			}
			else if ("MOBIL".equals(Place_Phone.phone_type))
			{
				TV_Desc.setText(context.getString(R.string.phone_type_MOBIL));
			}
			else if ("WORK".equals(Place_Phone.phone_type))
			{
				TV_Desc.setText(context.getString(R.string.phone_type_WORK));
			}
			else
			{
				TV_Desc.setText(context.getString(R.string.phone_type_NORMAL));
			}
		}
		
		TextView TV_Phone = (TextView)rowView.findViewById(R.id.place_info_phones_item_phone);
		if (TV_Phone == null)
		{
			Log.e("L91place_info_links_phones_listview_Adapter.getView", "TV_Titulo es null !!");
		}
		else
		{
			try 
			{
				// The number is set first, so it stays visible if linkifying fails.
				TV_Phone.setText(Place_Phone.phone);
				// The number is quoted, so the pattern matches it literally. The link target is
				// "tel:" followed by the matched text.
				Pattern pattern = Pattern.compile(Pattern.quote(Place_Phone.phone));
				Linkify.addLinks(TV_Phone, pattern , "tel:");		
			} 
			catch (Exception e) 
			{
				 Log.e("L91place_info_links_phones_listview_Adapter.getView", "Fallo en el linkyfy o lineas dentro del try !!");
			}	
		}
		
		rowView.setTag(Obj_Actual);

		return rowView;
	}
	

	/**
	 * Title rows carry no data; this helper only inflates the links heading layout and tags it.
	 */
	private View set_Title_Link_On_View(View rowView, ViewGroup parent, L91place_info_links_phones_Adapter_Obj Obj_Actual) 
	{
		if (rowView == null) 
		{
			Log.d(tag, "Starting XML Row Inflation ... ");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.place_info_links_title, parent, false);
			Log.d(tag, "Successfully completed XML Row Inflation!");
		}

		rowView.setTag(Obj_Actual);

		return rowView;
	}
	
	
	/**
	 * Works like the links title, with the phones heading layout.
	 */
	private View set_Title_Phone_On_View(View rowView, ViewGroup parent, L91place_info_links_phones_Adapter_Obj Obj_Actual) 
	{
		if (rowView == null) 
		{
			Log.d(tag, "Starting XML Row Inflation ... ");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.place_info_phones_title, parent, false);
			Log.d(tag, "Successfully completed XML Row Inflation!");
		}

		rowView.setTag(Obj_Actual);

		return rowView;
	}

};
