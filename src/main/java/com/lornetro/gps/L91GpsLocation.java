/*
 * Registers listeners with the platform LocationManager for both the network and GPS providers,
 * with zero minimum time and distance. Each incoming fix is filtered through Is_Better_Location. A
 * fix that passes becomes currentBestLocation, its latitude and longitude are copied into the
 * shared AppConfig_Obj singleton, and the callback is notified. The callback is held in a static
 * field, so all instances share it and the last non-null one passed to getLocation receives the
 * fixes. getLocation starts updates; stopListening removes both listeners and nulls them, and a
 * later getLocation recreates them.
 */
package com.lornetro.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.lornetro.latitud91.AppConfig_Obj;

public class L91GpsLocation { 

  /**
   * Each provider gets its own listener instance, but both share the same acceptance logic and the
   * same currentBestLocation.
   */
  public L91GpsLocation(Activity L91Activity_Llamadora) {
     L91Activity = L91Activity_Llamadora;
     AppConfig = AppConfig_Obj.getInstance();
     locationListener_gps = get_Location_Listener();
     locationListener_network = get_Location_Listener();
  }

  private AppConfig_Obj AppConfig = null; 
  /**
   * Static, so it is shared by every instance and survives stopListening; fixes arriving while it
   * is null are dropped.
   */
  private static IL91GpsLocation Obj_Llamador = null; 
  private Activity L91Activity = null; 
  /**
   * 120000 ms, compared against differences of Location.getTime() values, which are in
   * milliseconds.
   */
  private static final int TWO_MINUTES = 1000 * 60 * 2;
  private LocationListener locationListener_gps = null;
  private LocationListener locationListener_network = null;
  public static boolean Asked_For_Gps_To_User = false;
  
  private Location currentBestLocation = null;
  
  private LocationListener get_Location_Listener() {
	  return( new LocationListener() {  
	  @Override
	  public void onLocationChanged(Location location) { 
		  // Without a registered callback the fix is discarded, leaving currentBestLocation and
		  // the AppConfig coordinates unchanged.
		  if (Obj_Llamador != null) {
			 Obj_Llamador.IL91get_Activity();
			 if (Is_Better_Location(location)) {
				 currentBestLocation = location;
				 AppConfig.latitude = location.getLatitude(); 
				 AppConfig.longitude = location.getLongitude();
				 Obj_Llamador.IL91GpsLocationFound(location);
			 }
		  }
	  }  
	  @Override
	    public void onProviderDisabled(String provider) { }
	    @Override
	    public void onProviderEnabled(String provider) { }
	    @Override
	    public void onStatusChanged(String provider, int status, 
	                                         Bundle extras) { }
	  });
  }
  
  /**
   * Checks run in a fixed order: time first, then accuracy, then provider. Example: the current
   * best is at t=0 with 10 m accuracy and the new fix is at t=60000 with 50 m. The gap is under
   * two minutes and the new fix is less accurate but newer. It is accepted only by the third
   * branch: same provider and no more than 200 m worse. From the other provider it is rejected.
   */
  private boolean Is_Better_Location(Location location) {
	 if (currentBestLocation == null) {  
		 return true;
	 }
	 long timeDelta = location.getTime() - currentBestLocation.getTime();
	 boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	 boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	 // Strictly positive, so a fix with an equal timestamp is not treated as newer.
	 boolean isNewer = timeDelta > 0    ;
	 
	 if (isSignificantlyNewer) {
		 return true;
	 } else if (isSignificantlyOlder) {
		 return false;
	 }
	 // The cast truncates fractional metres, so a 0.7 m difference becomes 0 and counts as neither
	 // more nor less accurate.
	 int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	 boolean isLessAccurate = accuracyDelta > 0;
	 boolean isMoreAccurate = accuracyDelta < 0;
	 boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	 boolean isFromSameProvider = Is_Same_Provider(location.getProvider(),currentBestLocation.getProvider());
	
	 if (isMoreAccurate) {
		 return true;
	 } else if (isNewer && !isLessAccurate) {
		 return true;
	 } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		 return true;
	 }
     return false;
  }
  
  /**
   * Looks only at the GPS provider; the network provider's state is not considered.
   */
  public boolean Is_GPS_Enabled() {
	  LocationManager manager = (LocationManager) L91Activity.getSystemService( Context.LOCATION_SERVICE );
      return manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
  }
  
  /**
   * Null-tolerant comparison; two null provider names count as the same provider.
   */
  private boolean Is_Same_Provider(String provider1, String provider2) {
	  if (provider1 == null) {
		  return provider2 == null;
	  }
	  return provider1.equals(provider2);
  }
  
  /**
   * A null argument keeps the previously registered callback. If the network registration throws
   * (for example a SecurityException without location permission), the GPS registration is skipped
   * and the error is only logged.
   */
  public void getLocation(IL91GpsLocation Obj_Llamador1) {
	  
	  if (Obj_Llamador1 != null)
		  Obj_Llamador = Obj_Llamador1; 
	  
      LocationManager locManager  = (LocationManager) L91Activity.getSystemService(Context.LOCATION_SERVICE);
      
      try {
    	  
    	  // Listeners nulled by stopListening are rebuilt here, so the listen/stop cycle can
    	  // repeat.
    	  if (locationListener_network == null)
    		  locationListener_network = get_Location_Listener();
    	  
	      locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
	    		                            0, 
	    		                            0, 
	    		                            locationListener_network);
	      
	      if (locationListener_gps == null)
    		  locationListener_gps = get_Location_Listener();
	      
	      locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
                                            0, 
                                            0, 
                                            locationListener_gps);
      } catch (Exception ex) {
    	  Log.e("L91GpsLocation.getLocation","Error al intentar asignar el listener al locationManager");
          ex.printStackTrace();
      }
  }
  
  /**
   * Only the listeners are removed; currentBestLocation and the static callback are kept, so after
   * a restart new fixes are still compared against the old best.
   */
  public void stopListening() {
	  try {
		  LocationManager locationManager = (LocationManager) L91Activity.getSystemService(Context.LOCATION_SERVICE);
	      if (locationListener_gps != null) {
	    	  locationManager.removeUpdates(locationListener_gps);
	          locationListener_gps = null;
	      }
	      if (locationListener_network != null) {
	    	  locationManager.removeUpdates(locationListener_network);
	          locationListener_network = null;
	      }
	      
      } catch (Exception e) {
    	  Log.e("L91GpsLocation.stopListening","Error al parar el GPS !!");
          e.printStackTrace();
      }
  }
}
