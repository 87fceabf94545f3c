/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry here serves: a plain
 * map without tiles. It keeps what the code sets and runs what the code registers.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
