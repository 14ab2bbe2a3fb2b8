package com.galtato.library.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

/**
 * The location receiver.
 */
public class LocationReceiver extends BroadcastReceiver{
	
	/**
	* Listener notified when a location update broadcast is received.
	*/
	public interface LocationListener {
		/**
		 * Called when location changed.
		 */
		public void onNewLocation(Location location);
	};
	
	/**
	 * The listener notified of new locations.
	 */
	private LocationListener instance;

	/**
	 * Instantiates a new location receiver.
	 * 
	 * @param listener
	 *            the listener
	 */
	public LocationReceiver(LocationListener listener) {
		// The listener is called from onReceive without a null check, so it must not be null.
		instance = listener;
	}

	/**
	 * Calls when Location change
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only ACTION_LOCATION_UPDATE is handled. The Location comes from the parcelable extra, so
		// the listener gets null if the sender left it out.
		String action = intent.getAction();
		
		// called new location receive 
		if (LocationUtil.ACTION_LOCATION_UPDATE.equals(action)) {
			// get new location object
			Location loc = intent.getParcelableExtra(LocationUtil.LOCATION);
			// notify the listener
			instance.onNewLocation(loc);
		}
	}
}
