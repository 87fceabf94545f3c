/*
 * Callbacks a map screen provides: show info for a tapped marker, show a place's info, and center
 * the map on a place.
 */
package com.lornetro.map;

import com.lornetro.places.L91place;

public interface IL91Map_General {
	abstract void Show_Info_On_Tap_Map(String Texto, String ID_Place);
	abstract void Show_Info_for_Place(L91place lugar);
	abstract void Center_Place(L91place lugar, boolean center_on_map, boolean show_info);
}
