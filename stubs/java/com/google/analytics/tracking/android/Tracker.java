/*
 * Stand-in for Google Analytics v2's Tracker, which no registry here serves. It sends nothing: it
 * logs the views it is given.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendView(String appScreen) {
		Log.i("Tracker", trackingId + " view " + appScreen);
	}
}
