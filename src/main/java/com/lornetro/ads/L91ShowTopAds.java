package com.lornetro.ads;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornetro.activities.R;
import com.lornetro.usermaps.L91usermaps_controller;

import java.util.ArrayList;

/**
 * Clase que muestra el listado de top_ads
 * En cada linea de anuncio. Un listener si es de tipo l91map
 *
 */
public class L91ShowTopAds{

	/**
	 * Fills the three fixed ad lines from the first three entries of the list. Any entries beyond
	 * the third are ignored. Returns true only when the container layout is found and no exception
	 * is thrown. A null list throws inside the try, so the method returns false.
	 */
	public boolean show( Activity L91Activity,ArrayList<L91ad> Lista_ads,int View_ID) {
		boolean todo_ok=false;
		try{
			L91ad ad_act=null;
			LinearLayout layout_ads=(LinearLayout) L91Activity.findViewById(View_ID);
			if(layout_ads==null){
				Log.e("L91ShowTopAds.show", "layout NO encontrado !!");
			}else{
				// An empty list hides the whole block. It still reaches invalidate and returns
				// true.
				if(Lista_ads.size()==0){
					layout_ads.setVisibility(View.GONE);
				}else{
					// Anuncio 1
					if(Lista_ads.size()>=1){
						ad_act=Lista_ads.get(0);
					}else{
						ad_act=null;
					}
					set_ad_line(L91Activity,R.id.ads_top_three_lines_1, R.id.ads_top_three_lines_1_txt ,ad_act);

					// Anuncio 2
					if(Lista_ads.size()>=2){
						ad_act=Lista_ads.get(1);
					}else{
						ad_act=null;
					}
					// With fewer than two ads, null is passed, and set_ad_line hides this line.
					set_ad_line(L91Activity,R.id.ads_top_three_lines_2, R.id.ads_top_three_lines_2_txt ,ad_act);
			
					// Anuncio 3
					if(Lista_ads.size()>=3){
						ad_act=Lista_ads.get(2);
					}else{
						ad_act=null;
					}
					set_ad_line(L91Activity,R.id.ads_top_three_lines_3, R.id.ads_top_three_lines_3_txt ,ad_act);

					// ponemos el layout como visible
					layout_ads.setVisibility(View.VISIBLE);
				}
				layout_ads.invalidate();
				todo_ok=true;
			}
		}catch(Exception e){
			Log.e("L91ShowTopAds.show", "Error al añadir lso datos a la vista");
		}
		return todo_ok;
	}
	
	/**
	 * Rellena una linea de anuncios con un anuncio
	 * @param View_Line_ID  El id del layout para ese anuncio 
	 * @param View_Line_txt_ID  El id del TextView del layout para ese anuncio
	 * @param ad_act  El anuncio a mostrar. Si es null nos indica que no se muestra nada para ese anuncio
	 */
	private boolean set_ad_line( Activity L91Activity,int View_Line_ID,int View_Line_txt_ID,L91ad ad_act){
		boolean todo_ok=false;
		// Obtenemos el layout que contiene la linea del anuncio a mostrar
		LinearLayout layout_ad=(LinearLayout) L91Activity.findViewById(View_Line_ID);
		if(layout_ad==null){
			Log.e("L91ShowTopAds.set_ad_line", "layout_ad "+" NO encontrado !!");
		}else{
			if(ad_act!=null){
				TextView layout_ad_txt=(TextView) L91Activity.findViewById(View_Line_txt_ID);
				if(layout_ad_txt==null){
					Log.e("L91ShowTopAds.set_ad_line", "layout_ad_txt "+" NO encontrado !!");
					// show ignores this false, so the other lines are still filled.
					return todo_ok;
				}
				// Ponemos los datos del anuncio
				L91AdTag adtag=new L91AdTag();
				adtag.ad=ad_act;
				adtag.L91Activity=L91Activity;
				layout_ad_txt.setTag(adtag);
				// Map ads get a click listener and plain text. Every other ad is shown as an HTML
				// link.
				if(ad_act.Tipo==L91ad.L91AdType.L91_MAP){
					// Listener, L91_MAP
					layout_ad_txt.setOnClickListener(Btn_ShowMap);
					layout_ad_txt.setText(ad_act.Texto);
				}else{
					// OJO, si tiene enlace, aplicamos el estilo de abajo, para que funcione el enlace, que parece que se autorestablece al final. 
					String Txt_HTML=" <span> <a href=\"URL_SITE\"> URL_TEXTO </a> </span> ";
					// Url and Texto go into the markup as they are. If either is null, replace
					// throws, and show catches it and returns false.
					Txt_HTML = Txt_HTML.replace("URL_SITE",ad_act.Url);
					Txt_HTML = Txt_HTML.replace("URL_TEXTO",ad_act.Texto);
					// Enlace normal, URL
					layout_ad_txt.setOnClickListener(null);
					layout_ad_txt.setMovementMethod(LinkMovementMethod.getInstance());
					layout_ad_txt.setText( Html.fromHtml(Txt_HTML) );
				}
				
				// ponemos el layout como visible
				layout_ad.setVisibility(View.VISIBLE);
				
			}else{
				layout_ad.setVisibility(View.GONE);
			}
			todo_ok=true;			
		}
		return todo_ok;
	}

	
	@SuppressWarnings("unused")
	private class L91AdTag{
		public L91ad ad=null;
		public Activity L91Activity=null;
	}
	
	
	/**
	 * The tag read here is the L91AdTag set by set_ad_line. This listener is only attached to
	 * L91_MAP lines.
	 */
	private View.OnClickListener Btn_ShowMap=new View.OnClickListener() {
		public void onClick(View view) {
			/**
			 * Click en un anuncio de tipo mapa.
			 */
			L91AdTag adtag=(L91AdTag) view.getTag();
			// Si es un mapa. Lo mostramos.
			if(adtag.ad.Tipo==L91ad.L91AdType.L91_MAP){
				L91usermaps_controller umc=new L91usermaps_controller(adtag.L91Activity);
				umc.show_map(adtag.ad.map_id);
			}
			return;
		}
	};
}
