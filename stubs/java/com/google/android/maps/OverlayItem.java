/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry here serves: a plain
 * map without tiles. It keeps what the code sets and runs what the code registers.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker = null;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/** The item's own marker, drawn instead of the overlay's. */
	public void setMarker(Drawable marker) {
		// Only stored; Google Maps also returns it from getMarker(int), which this stub lacks.
		mMarker = marker;
	}
}
