package com.galtato.library.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.galtato.library.api.install.InstallManager;
import com.galtato.library.base.GaltaTo;

/**
 * The Enum LocationUtil.
 */
public enum LocationUtil {
	
	/** The instance of LocationUtil. */
	INSTANCE,;

	/** The preferences key. */
	protected static final String PREFS_KEY = "location_util";

	/** The action broadcast with location update. */
	public static final String ACTION_LOCATION_UPDATE = "action.location.update";
	
	/** The key to get location data from intents. */
	public static final String LOCATION = "location";
	
	/** The key to get time the location was recived from intents. */
	public static final String TIME = "time";
	
	/** The key to get latitude from intents. */
	public static final String LATITUDE = "latitude";
	
	/** The key to get longitude from intents. */
	public static final String LONGITUDE = "longitude";
	
	/** The location source type from service used by Google location services. */
	public static final int LOCATION_SOURCE_SERVICE = 0;
	
	/** The location source type from application when new coordinates set to library. */
	public static final int LOCATION_SOURCE_CLIENT_APPLICATION = 1;
	
	/** The location source type from application when new coordinates set to library. Indicae that this data are imported manually and will not be updated by location updates.*/
	public static final int LOCATION_SOURCE_MANUAL = 2;
	
	/** The location source name service. */
	public static final String LOCATION_SOURCE_NAME_SERVICE = "GaltaTo Library location service";
	
	/** The location source name client application. */
	public static final String LOCATION_SOURCE_NAME_CLIENT_APPLICATION = "Client application";
	
	/** The location source name manual. */
	public static final String LOCATION_SOURCE_NAME_MANUAL = "Manual";
	
	/**
	 * The current location.
	 */
	private Location location;
	
	/** The manual location. */
	private Location manualLocation;
	
	/**
	 * Flag is to use manual location.
	 */
	private boolean useManualLocation;
	
	/**
	 * Checks if is use manual location marked.
	 *
	 * @param context the application context
	 * @return true, if is use manual location marked.
	 */
	public boolean isUseManualLocation(Context context) {
		return useManualLocation;
	}
	
	/**
	 * Sets the use manual location marker.
	 *
	 * @param use the new use manual location marker.
	 */
	public void setUseManualLocation(boolean use){
		this.useManualLocation = use;
	}

	/**
	 * Gets the current location.
	 * 
	 * @param context
	 *            the Context.
	 * @return the current location.
	 */
	public Location getCurrentLocation(Context context) {

		// When the manual flag is set, the manual location is returned even if it is still null.
		// The service location is ignored in that case.
		return useManualLocation ? manualLocation : location;
	}

	/**
	 * Sets the current location by service.
	 * 
	 * @param context
	 *            the Context.
	 * @param location
	 *            the location.
	 */
	protected void setCurrentLocationByService(Context context, Location location, boolean avoidSending) {

		updateCurrentLocation(context, LOCATION_SOURCE_SERVICE, location, avoidSending);
		
	}
	
	/**
	 * Sets the current location provided by client application.
	 * 
	 * @param context
	 *            the Context.
	 * @param location
	 *            the location.
	 */
	public void setCurrentLocation(Context context, Location location) {

		updateCurrentLocation(context, LOCATION_SOURCE_CLIENT_APPLICATION, location, false);
		
	}
	
	/**
	 * Sets the manual location for install.
	 * 
	 * @param context
	 *            the Context.
	 * @param location
	 *            the location.
	 */
	public void setManualLocation(Context context, Location location) {

		// The flag is set before storing, so the broadcast sent from updateCurrentLocation already
		// carries the manual location.
		setUseManualLocation(true);	
		
		updateCurrentLocation(context, LOCATION_SOURCE_MANUAL, location, false);
	}

	/**
	 * Stop using manual location.
	 */
	public void stopManualLocationUsage(){
		
		// Only the flag is cleared. The manual location stays stored and is used again if the flag
		// is set directly.
		setUseManualLocation(false);
		
	}
	
	/**
	 * Stores the location for its source and, unless silenced, broadcasts it and updates the install.
	 */
	private void updateCurrentLocation(Context context, int source, Location location, boolean avoidSending) {
		
		// Manual and service/client locations are kept in separate fields. A service update
		// therefore never overwrites a manual location.
		if (source == LOCATION_SOURCE_MANUAL) {
			this.manualLocation = location;
		} else {
			this.location = location;
		}
		
		// The broadcast goes out whenever sending is not suppressed. It carries the location
		// chosen by the manual flag, which may differ from the one just stored.
		if (!avoidSending) {
			
			sendUpdatedCoordinates(context);
			
			// A null location is still stored, which clears the field, but the install is not
			// updated.
			if (location != null) {
				
				InstallManager.INSTANCE.updateInstallWithLocation(context, source, location.getLatitude(), location.getLongitude());
			}
			
		}
		
	}
	
	/**
	 * Gets the last known location.
	 * 
	 * @param context
	 *            the Context.
	 * @return the last known location.
	 */
	public Location getLastKnownLocation(Context context) {
		
		boolean accessFineLocation = (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED );
		boolean accessCoarseLocation = (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
		
		// Without either location permission, null is returned and no provider is queried.
		if (!accessFineLocation && !accessCoarseLocation) {
			
			return null;
		}
		
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		Location bestLocation = null;
		Location lastKnownGPSLocation = null;
		Location lastKnownNetworkLocation = null;
		
		// Each provider is only queried if the permission it needs was granted: fine for GPS,
		// coarse for network.
		if (accessFineLocation){
			lastKnownGPSLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (accessCoarseLocation){			
			lastKnownNetworkLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		if (lastKnownGPSLocation == null && lastKnownNetworkLocation == null) {
			
			bestLocation = null;
			
		} else if (lastKnownGPSLocation != null && lastKnownNetworkLocation != null) {
			
			// When both fixes exist, the newer one by fix time wins. On equal times the network
			// fix is chosen.
			bestLocation = (lastKnownGPSLocation.getTime() > lastKnownNetworkLocation.getTime()) ?
					lastKnownGPSLocation : lastKnownNetworkLocation;
			
		} else if (lastKnownGPSLocation != null) {
			
			bestLocation = lastKnownGPSLocation;
			
		} else {			
			bestLocation = lastKnownNetworkLocation;
			
		}

		return bestLocation;

	}
	
	/**
	 * Send updated coordinates.
	 * 
	 * @param context
	 *            the application context.
	 */
	private void sendUpdatedCoordinates(Context context) {

		// Nothing is broadcast while the library's location use is switched off.
		if (!GaltaTo.INSTANCE.isUseLocation()) {
			return;
		}
		
		Location loc = isUseManualLocation(context) ? manualLocation : location; 

		// nothing to broadcast without a location
		if (loc == null) {
			return;
		}

		Intent i = new Intent();
		i.putExtra(TIME, System.currentTimeMillis());
		i.putExtra(LOCATION, loc);
		i.putExtra(LATITUDE, loc.getLatitude());
		i.putExtra(LONGITUDE, loc.getLongitude());
		i.setAction(ACTION_LOCATION_UPDATE);
		// The package restriction limits delivery to receivers in this app.
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
}
