/*
 * Callback contract: L91GpsLocation reports each accepted location fix through it and asks it for
 * an Activity.
 */
package com.lornetro.gps;

import android.app.Activity;
import android.location.Location;

public interface IL91GpsLocation {

	public void IL91GpsLocationFound(Location DataLocation1);
	public Activity IL91get_Activity();
	
}
