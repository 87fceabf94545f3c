/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry here serves: a plain
 * map without tiles. It keeps what the code sets and runs what the code registers.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

/** The device's position from LocationManager; runOnFirstFix's runnables run when one comes. */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final ArrayList<Runnable> firstFixRunnables = new ArrayList<Runnable>();
	private GeoPoint myLocation = null;

	/**
	 * The mapView argument is ignored and draw is not overridden, so no position is drawn, unlike
	 * Google Maps.
	 */
	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (!locationManager.isProviderEnabled(provider)) continue;
			locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && myLocation == null) onLocationChanged(last);
			enabled = true;
		}
		return enabled;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	/** The stand-in has no compass: it reports one enabled and draws nothing. */
	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	/** Runs the runnable now when a position is known, else on the first one. */
	public synchronized boolean runOnFirstFix(Runnable runnable) {
		if (myLocation != null) {
			runnable.run();
			return true;
		}
		firstFixRunnables.add(runnable);
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		ArrayList<Runnable> pending;
		synchronized (this) {
			myLocation = new GeoPoint((int) Math.round(location.getLatitude() * 1E6), (int) Math.round(location.getLongitude() * 1E6));
			pending = new ArrayList<Runnable>(firstFixRunnables);
			firstFixRunnables.clear();
		}
		// Queued runnables run on the thread delivering the fix, whereas Google Maps starts a new
		// thread for them.
		for (Runnable runnable : pending) runnable.run();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
