/*
 * Map overlay that keeps its marker items in a list and hands them to the map library through
 * createItem and size once populateOverlay runs. A tap on a marker reads the item's title and
 * snippet, with the snippet used as the place ID, and forwards both to the IL91Map_General
 * callback given at construction. Only the non-shadow pass is drawn, so markers appear without
 * shadows.
 */
package com.lornetro.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class L91ItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Activity Actividad = null;
	private Context mContext;

	public MapView mapView = null;

	public boolean icon_with_shadow = false;

	private static String Texto_Dialog = null;
	private static String ID_Marker = null;

	IL91Map_General Mapa_Obj = null;

	/**
	 * Leaves Actividad, mContext and Mapa_Obj unset; onTap forwards to Mapa_Obj, so an overlay
	 * built this way must not receive marker taps.
	 */
	public L91ItemizedOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	public L91ItemizedOverlay(Drawable defaultMarker, Activity Actividad, IL91Map_General Mapa_Obj) {
		super(boundCenterBottom(defaultMarker));
		mContext = Actividad.getApplicationContext();
		this.Actividad = Actividad;
		this.Mapa_Obj = Mapa_Obj;
	}

	/**
	 * The map does not see an added item until populateOverlay runs, because the base class reads
	 * items through createItem and size during populate.
	 */
	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	protected boolean onTap(int pIndex) {

		// Obtengo OverlayItem seleccionado
		OverlayItem item = mOverlays.get(pIndex);
		// Obtengo el texto y el ID del lugar seleccionado
		String Texto = item.getTitle();
		// The snippet carries the place ID rather than display text, so items must be created with
		// the ID in that slot.
		String ID_Place = item.getSnippet();
		Show_Data_Of_Place(Texto, ID_Place);

		// Returning true tells the map the tap was handled, so it is not passed on to other
		// overlays.
		return true;
	}

	public void populateOverlay() {
		populate();
		// Sin elemento con foco tras poblar el overlay
		setLastFocusedIndex(-1);
	}

	public int size() {
		return mOverlays.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Solo se pinta la capa sin sombra
		if (!shadow) {
			super.draw(canvas, mapView, shadow);
		}
	}

	private void Show_Data_Of_Place(String Texto, String ID_Place) {
		Mapa_Obj.Show_Info_On_Tap_Map(Texto, ID_Place);

	}

}
