package com.galtato.library.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.galtato.library.base.AppForegroundStatusReceiver;
import com.galtato.library.base.GaltaTo;

/**
 * The Class LocationService.
 */
public class LocationService extends Service implements AppForegroundStatusReceiver.AppForegroundStatusListener,
		LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	private static String CLASS = LocationService.class.getSimpleName();
	private static String TAG = "Galtato";
	/** The location request. */
	private LocationRequest locationRequest;
	
	private static Boolean sendLocationUpdates = null;
	
	private static final String PREFS_KEY = "location_service";
	private static final String SEND_LOCATION_UPDATES_KEY = "send_location_updates";

	/** The location client. */
	private LocationClient locationClient;

	/** Is application currently in foreground. */
	private boolean foreground;
	
	private AppForegroundStatusReceiver appForegroundStatusReceiver;

	private boolean started;
	
	/**
	 * Get shared preferences for Location Service.
	 * 
	 * @param context the application context.
	 * @return the preferences of LocationService.
	 */
	private static SharedPreferences getPreferences(Context context){
		return context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	}
	
	/**
	 * Stores whether location updates should be sent.
	 */
	public static void setSendLocationUpdates(Context context,Boolean sendUpdates){
		// A null value means no choice was made, so the stored preference is left as it was.
		if (sendUpdates == null) {
			return;
		}
		
		SharedPreferences.Editor e = getPreferences(context).edit();
		e.putBoolean(SEND_LOCATION_UPDATES_KEY, sendUpdates);
		e.commit();
		
		// The static cache is cleared after the write, so the next read goes back to the
		// preferences.
		sendLocationUpdates = null;
	}

	/**
	 * Whether location updates are sent; true until the server says otherwise.
	 */
	private static boolean isSendLocationUpdates(Context context) {
		if (sendLocationUpdates == null) {
			sendLocationUpdates = getPreferences(context).getBoolean(SEND_LOCATION_UPDATES_KEY, true);
		}
		return sendLocationUpdates;
	}
	
	/**
	 * The fastest interval of the location updates.
	 */
	private static final long FASTEST_TIME_INTERVAL = 60 * 1000L;

	/**
	 * The Constant FOREGROUND_MIN_TIME_BETWEEN_EVENTS.
	 */
	private static final long FOREGROUND_MIN_TIME_BETWEEN_EVENTS = FASTEST_TIME_INTERVAL;
	
	/**
	 * The Constant BACKGROUND_MIN_TIME_BETWEEN_EVENTS.
	 */
	private static final long BACKGROUND_MIN_TIME_BETWEEN_EVENTS = 5 * FASTEST_TIME_INTERVAL;
	
	/**
	 * The Constant FOREGROUND_MIN_DISTANCE_BETWEEN_EVENTS.
	 */
	private static final long FOREGROUND_MIN_DISTANCE_BETWEEN_EVENTS = 100;
	
	/**
	 * The Constant BACKGROUND_MIN_DISTANCE_BETWEEN_EVENTS.
	 */
	private static final long BACKGROUND_MIN_DISTANCE_BETWEEN_EVENTS = 500;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {

		String ACTION_CHANGE_STATUS = "action.application_change_status";
		
		// The service always starts out in background mode. The first foreground status then
		// counts as a change in onNewStatus and switches the request to the foreground rate.
		foreground = false;
		
		appForegroundStatusReceiver = new AppForegroundStatusReceiver(this);
		
		// This receiver must be unregistered in onDestroy, or the service leaks it.
		registerReceiver(appForegroundStatusReceiver, new IntentFilter(ACTION_CHANGE_STATUS));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startid) {
		// onStart can run once for each startService call. The flag keeps repeat starts from
		// rebuilding the client and resetting the rate to the background values.
		if (started){
			return;
		}
		
		
		// Any client left from an earlier request is disconnected first, so only one client
		// delivers updates.
		removeLocationUpdates();
		// This call starts in background mode: a 5 minute interval (5 × 60000 ms) at balanced
		// power.
		requestLocationUpdates(BACKGROUND_MIN_TIME_BETWEEN_EVENTS, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		
		
		
		started = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		
		unregisterReceiver(appForegroundStatusReceiver);
		
		// This releases the client so updates stop once the service is gone.
		removeLocationUpdates();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtato.library.base.AppForegroundStatusReceiver.
	 * AppForegroundStatusListener#onNewStatus(boolean)
	 */
	@Override
	public void onNewStatus(boolean status) {
		
		// check is status changed 
		if (foreground != status) {
			
			// set new status
			foreground = status;
			
			if (GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS) {				
				if (foreground) {
					
					Log.d(TAG, CLASS + "I'm Foreground");
					
				} else {
					
					Log.d(TAG, CLASS + "I'm Background");
					
				}
			}
			
			// A new client is built for every mode change, so the old one must be dropped first.
			// Otherwise both would keep calling onLocationChanged.
			removeLocationUpdates();
			
			if (foreground) {				
				
				// change request rate to 1 min
				requestLocationUpdates(FOREGROUND_MIN_TIME_BETWEEN_EVENTS, LocationRequest.PRIORITY_HIGH_ACCURACY);
				
			} else {
				
				// change request rate to 5 min
				requestLocationUpdates(BACKGROUND_MIN_TIME_BETWEEN_EVENTS, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks#
	 * onConnected(android.os.Bundle)
	 */
	@Override
	public void onConnected(Bundle arg0) {
		// The request can only be registered once the client is connected. It uses whichever
		// locationRequest was built last.
		locationClient.requestLocationUpdates(locationRequest, this);		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks#
	 * onDisconnected()
	 */
	@Override
	public void onDisconnected() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.android.gms.common.GooglePlayServicesClient.
	 * OnConnectionFailedListener#onConnectionFailed(com.google.android.gms.
	 * common.ConnectionResult)
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gms.location.LocationListener#onLocationChanged(android
	 * .location.Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		//check if is it location acceptable 
		Location current = LocationUtil.INSTANCE.getCurrentLocation(getApplicationContext());
		// With no stored location to compare against, the first fix is always accepted.
		if (current == null) {
			
			// always accept when no old data
			
		} else {
			
			// The distance is in metres and is compared with 100 (foreground) or 500 (background).
			float distance = current.distanceTo(location);
			// A fix is accepted only if it is at least the minimum distance away and strictly more
			// than the minimum time newer. In foreground that means at least 100 m and more than
			// 60000 ms. A fix 150 m away but exactly 60000 ms newer is still rejected.
			long time = location.getTime() - current.getTime();
			
			// check is it match range requirement
			if (!(distance >= (foreground  ? FOREGROUND_MIN_DISTANCE_BETWEEN_EVENTS : BACKGROUND_MIN_DISTANCE_BETWEEN_EVENTS)) ||
				(time <= (foreground   ? FOREGROUND_MIN_TIME_BETWEEN_EVENTS	  : BACKGROUND_MIN_TIME_BETWEEN_EVENTS))) {
					
				// too close or too soon, revoke it
				if (GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS) {
					
					Log.d(TAG, CLASS + "Change location revoked.");
					
				}
				
				// exit from here
				return;
				
			}
			
		}
		
		// set location to manager
		LocationUtil.INSTANCE.setCurrentLocationByService(getApplicationContext(), location, !isSendLocationUpdates(getApplicationContext()));
	}

	/**
	 * Removes the location updates.
	 */
	private void removeLocationUpdates() {

		if (locationClient == null) {
			return;
		}

		// removeLocationUpdates is only valid while connected. disconnect is still called for a
		// client that is connecting or has failed.
		if (locationClient.isConnected()) {
			locationClient.removeLocationUpdates(this);
		}

		locationClient.disconnect();
	}
	
	/**
	 * Requests location updates.
	 * 
	 * @param interval
	 *            the interval between updates.
	 * @param priority
	 *            the priority of the request.
	 */
	private void requestLocationUpdates(long interval, int priority){

		// A fresh request is built on each call; the fields from an earlier call are replaced.
		locationRequest = LocationRequest.create();

		locationRequest.setInterval(interval);
		locationRequest.setPriority(priority);
		// The fastest interval stays at 60000 ms in both modes, so updates never arrive faster
		// than once a minute.
		locationRequest.setFastestInterval(FASTEST_TIME_INTERVAL);

		// The service supplies all three callbacks: connected, connection failed, and location
		// listener.
		locationClient = new LocationClient(this, this, this);

		// connect is asynchronous. Updates are only requested later, in onConnected.
		locationClient.connect();
	}
}
