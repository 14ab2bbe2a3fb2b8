/*
 * Registers the device install with a remote server and keeps that server record updated, saving
 * the returned install id and a registered flag in the private "shstoreperm" preferences.
 * registerInstall posts device details. updateInstall posts the stored install id plus
 * caller-supplied string pairs and reports success from the JSON code field. The GCM and location
 * helpers build their extra pairs and call updateInstall off the caller's thread, from a repeating
 * Timer or an AsyncTask. Outcomes are announced as broadcasts limited to this app's package, which
 * InstallStatusReceiver turns into listener callbacks, and all network calls share one HTTP client
 * obtained when the single enum instance is built.
 */
package com.galtato.library.api.install;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.galtato.library.api.ApiMethod;
import com.galtato.library.api.HttpInvoker;
import com.galtato.library.api.UriUtil;
import com.galtato.library.api.app.AppManager;
import com.galtato.library.api.app.GaltaToAwakeException;
import com.galtato.library.api.log.GaltatoLogManager;
import com.galtato.library.base.GaltaTo;
import com.galtato.library.base.GaltatoText;
import com.galtato.library.gcm.GcmUtil;
import com.galtato.library.location.LocationUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-constant enum gives one process-wide instance, so the constructor, and with it the
 * client lookup, runs once.
 */
public enum InstallManager {
	INSTANCE;

	protected final static String INSTALL_ID = "installid";
	protected final static String INSTALL_LOG_ALLOWED="install_log_allowed";
	protected final static String SESSION_ID_KEY = "sessionid";
	protected final static String SET_COOKIE_KEY = "Set-Cookie";
	protected final static String COOKIE_KEY = "Cookie";
	/**
	 * Shared by registerInstall and updateInstall and assigned only in the constructor.
	 */
	private DefaultHttpClient httpClient;

	/**
	 * Form field names sent to the server; CODE is also the key read from the update reply.
	 */
	public final static String APP_KEY = "app_key";
	public final static String CLIENT_VERSION = "client_version";
	public final static String SH_LIBRARY_VERSION = "sh_version";
	public final static String MODEL = "model";
	public final static String MODE = "mode";	
	public static final String MODE_DEV = "dev";
	public static final String MODE_REL = "rel";
    public static final String MODE_GCM = "gcm";	
	public final static String OPERATING_SYSTEM="operating_system";
	public final static String OPERATING_SYSTEM_ANDROID="android";
	public final static String OS_VERSION="os_version";
	public final static String ACCESS_DATA="access_data";
	public final static String REVOKED="revoked";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String MACADDRESS = "macaddress";
	public static final String IMEINUMBER = "imeinumber";	
	public static final String CARRIER_NAME = "carrier_name";
	public static final String RESOLUTION = "resolution";
	public static final String USER_ID = "userid";
	public static final String IPADDRESS = "ipaddress";
	public static final String NEGATIVE_FEEDBACK = "negative_feedback";
	public static final String CREATED = "created";
	public static final String MODIFIED = "modified";
	public static final String IBEACON = "ibeacons";
	public static final String CODE = "code";

	/**
	 * Broadcast actions, each sent with setPackage so only this app's receivers get them;
	 * InstallStatusReceiver dispatches on these strings.
	 */
	public final static String ACTION_INSTALL = "action.install";
	public final static String ACTION_GCM_REGISTERED = "action.gcm.registered";
	public final static String ACTION_GCM_UNREGISTERED = "action.gcm.unregistered";
	public final static String ACTION_GCM_COMMITTED = "action.gcm.committed";
	public final static String GCM_ID = "gcm_id";

	private InstallManager() {
		httpClient = HttpInvoker.getHttpClient();
	}
	
	/**
	 * Reads the flag that registerInstall sets true after a reply with a non-empty install id, and
	 * sets false when no network is found; it is false when never written.
	 */
	public boolean isInstallRegistered(Context context) {		
		SharedPreferences prefs = context.getSharedPreferences("shstoreperm",
				Context.MODE_PRIVATE);
		return prefs.getBoolean("install_state", false);
	}
	
	/**
	 * Uses a different preferences file ("shsharedpref") from the install state, and commit writes
	 * synchronously before returning.
	 */
	public void setInstallLogAllowed(Context context,boolean isAllowed){
		SharedPreferences prefs = context.getSharedPreferences("shsharedpref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs
				.edit();
		editor.putBoolean(INSTALL_LOG_ALLOWED, isAllowed);
		editor.commit();
	}
	
	public String getInstallId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("shstoreperm",
				Context.MODE_PRIVATE);
		// Null until registerInstall has stored an id from a successful reply.
		return prefs.getString(INSTALL_ID,null);
	}
	
	/**
	 * The awake exception is swallowed, so calling this while the app is not awake does nothing;
	 * once the flag is true no further registration is posted.
	 */
	public void registerInstallIfNeeded(Context context) {
		boolean registered = isInstallRegistered(context);
		if (!registered) {
			try {
				registerInstall(context);
			} catch (GaltaToAwakeException e) {
				//Do nothing
			} 
		}
	}
	
	/**
	 * Returns width x height in pixels, e.g. 1080 and 1920 give "1080x1920". It returns an empty
	 * string if reading the real size throws, or null when context is null.
	 */
	@SuppressLint("NewApi")
	private String getScreenResolution(Context context){
		if(context == null && GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS){
			Log.e("Galtato", 
					"Galtato is not initialized properly in your app");
		}
		StringBuilder result = new StringBuilder();
		
		if(context != null){
			final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
			final Display display = windowManager.getDefaultDisplay();
		
			// getRealSize exists only from API 17, so older devices use the width and height
			// getters instead.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
				result.append(display.getWidth())
						.append('x')
						.append(display.getHeight());
			}
			else{
				try {
					Point size = new Point();
					display.getRealSize(size); 
					result.append(size.x)
							.append('x')
							.append(size.y);
				} catch (Exception e) {
					return "";
				}
			}
			return result.toString();
		}
		return null;
	}

	/**
	 * Returns true whenever an active network is reported; the state of that network is not
	 * inspected further.
	 */
	private boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
		  return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null ) {
		  return false;
		}
		return true;
	}	

	/**
	 * Register this install with the server and save the returned installid
	 * 
	 * @param context
	 * @throws GaltaToAwakeException
	 */
	public void registerInstall(final Context context)
			throws GaltaToAwakeException {
		// Throws before any network or preference work when the app is not awake, which is what
		// registerInstallIfNeeded catches.
		AppManager.checkAppAwake(context);

		// When offline, the install state is forced to false so a later registerInstallIfNeeded
		// call tries again, and nothing is sent.
		if (!isNetworkConnected(context)) {
			SharedPreferences prefs = context.getSharedPreferences("shstoreperm",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("install_state", false);
			editor.commit();
			return;
		}
		
		// Declared outside the try so the finally block can consume the entity on every path after
		// execute.
		HttpResponse response = null;

		final HttpPost httpPost = new HttpPost(
				UriUtil.buildUri(context, ApiMethod.INSTALL_REGISTER, null));

		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");

		try {
			final ArrayList<BasicNameValuePair> entityParameters = 
					new ArrayList<BasicNameValuePair>();

			entityParameters.add(new BasicNameValuePair(
					APP_KEY, 
					GaltaTo.getAppKey(context)));

			entityParameters
					.add(new BasicNameValuePair(
							SH_LIBRARY_VERSION, 
							GaltatoText.SHLIBRARY_VERSION));

			entityParameters.add(new BasicNameValuePair(
								CLIENT_VERSION,
								GaltaTo.getAppVersionName(context)));

			// Combined device string, e.g. manufacturer "Acme", brand "Acme" and model "X1" give
			// "(Acme) Acme X1".
			entityParameters.add(new BasicNameValuePair(
									MODEL, 
									"(" 
											+ Build.MANUFACTURER
											+ ") " 
											+ Build.BRAND 
											+ " "
											+ Build.MODEL));
			
			// Registration always sends the gcm mode value.
			entityParameters.add(new BasicNameValuePair(
									MODE,
									MODE_GCM));

			entityParameters.add(new BasicNameValuePair(
									OPERATING_SYSTEM,
									OPERATING_SYSTEM_ANDROID));

			entityParameters.add(new BasicNameValuePair(
									OS_VERSION,
									Build.VERSION.RELEASE));
			
			entityParameters.add(new BasicNameValuePair(
									MACADDRESS, 
									GaltaTo.INSTANCE.getMacAddress()));
			
			entityParameters.add(new BasicNameValuePair(
									IMEINUMBER, 
									GaltaTo.INSTANCE.getIMEINumber()));
									
			entityParameters.add(new BasicNameValuePair(
									CARRIER_NAME,
									GaltaTo.INSTANCE.getCarrierName()));
			
			// May be null or empty; see getScreenResolution.
			entityParameters.add(new BasicNameValuePair(
									RESOLUTION,
									getScreenResolution(context)));
			// Location is optional. A current fix is tried first, then the last known one, and if
			// both are null no latitude or longitude fields are sent.
			if (GaltaTo.INSTANCE.isUseLocation()) {
				Location location = LocationUtil.INSTANCE.getCurrentLocation(context);
				if (location == null) {
					location = LocationUtil.INSTANCE.getLastKnownLocation(context);
				}
				if (location != null) {
					entityParameters.add(new BasicNameValuePair(
							LATITUDE,
							Double.toString(location.getLatitude())));
					entityParameters.add(new BasicNameValuePair(
							LONGITUDE,
							Double.toString(location.getLongitude())));
				}
			}

			// Parameters are form-encoded as UTF-8; the UnsupportedEncodingException handler below
			// belongs to this constructor.
			httpPost.setEntity(new UrlEncodedFormEntity(entityParameters, "UTF-8"));
			response = httpClient.execute(httpPost);

			// Only a 200 reply whose parsed install id is non-empty changes stored state. Any
			// other status or body leaves preferences as they were.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String answer = EntityUtils.toString(response.getEntity());
				InstallJsonUtil.InstallInfo installInfo = InstallJsonUtil.parseInstallInfo(answer);
				if (installInfo != null && !TextUtils.isEmpty(installInfo.installid)) {
					SharedPreferences prefs = context.getSharedPreferences("shstoreperm",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// The flag and the id are committed together before the broadcast, so a
					// listener calling getInstallId sees the new value.
					editor.putBoolean("install_state", true);
					editor.putString(INSTALL_ID, installInfo.installid);
					editor.commit();
					sendInstallBroadcast(context, installInfo.installid);
				}		
			}
		} catch (UnsupportedEncodingException e) {
			// Encoding and I/O failures are printed and swallowed; the caller gets no error and
			// stored state is left as it was.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Consuming the entity releases the connection held by the shared client; a failure at
			// this point is only printed.
			try {
				if (response != null) {
					response.getEntity().consumeContent();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when the server answers 200 with a JSON code other than -1. Any other
	 * status, a missing code, or an I/O or JSON error gives false.
	 */
	public boolean updateInstall(Context context, Bundle params) throws GaltaToAwakeException {
		AppManager.checkAppAwake(context);

		HttpResponse response = null;

		boolean status = false;
		final HttpPost httpPost = new HttpPost(
				UriUtil.buildUri(context, ApiMethod.INSTALL_UPDATE, null));
		// The session cookie is attached only when a session id exists, sent as "sessionid=<id>".
		if(!TextUtils.isEmpty(GaltatoLogManager.getSessionId(context))){
			httpPost.addHeader(COOKIE_KEY, SESSION_ID_KEY + "=" + GaltatoLogManager.getSessionId(context));
		}		

		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");

		try {
			final ArrayList<BasicNameValuePair> entityParameters = new ArrayList<BasicNameValuePair>();

			// Identifies the record to update. The GCM helpers in this class check the id is
			// non-empty first, while the location helper checks the registered flag.
			entityParameters.add(new BasicNameValuePair(INSTALL_ID, INSTANCE
					.getInstallId(context)));
			
			entityParameters.add(new BasicNameValuePair(APP_KEY, 
													GaltaTo.getAppKey(context)));

			entityParameters.add(new BasicNameValuePair(CARRIER_NAME,
					GaltaTo.INSTANCE.getCarrierName()));
			
			entityParameters.add(new BasicNameValuePair(RESOLUTION,
					getScreenResolution(context)));
			entityParameters
					.add(new BasicNameValuePair(SH_LIBRARY_VERSION, GaltatoText.SHLIBRARY_VERSION));	
			
			// Only String values in the bundle are sent, so an int put into params never reaches
			// the server. Keys become form field names as they stand and may repeat the fixed
			// fields above.
			if (params != null) {
				Set<String> names = params.keySet();
				for (String name : names) {
					Object value = params.get(name);
					if (value instanceof String) {
						entityParameters.add(new BasicNameValuePair(name, params
								.getString(name)));
					}
				}
			}
		
			httpPost.setEntity(new UrlEncodedFormEntity(entityParameters,
					"UTF-8"));
			response = httpClient.execute(httpPost);

			String answer = EntityUtils.toString(response.getEntity());

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONObject answerObject = new JSONObject(answer);
				// getInt throws JSONException when code is missing or not numeric; that exception
				// is caught below and status stays false.
				int code = answerObject.getInt(CODE);

				// -1 is the only failing code, e.g. 0 or 20 both give true.
				if (code != -1) {
					status = true;
				} else {
					status = false;
				}
			} else {
				status = false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			try {
				if (response != null) {
					response.getEntity().consumeContent();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return status;
	}

	/**
	 * Process GCM registration on the server side. Runs on a timer and is
	 * executed repeatedly until GCM is registered on the server.
	 * 
	 * @param context
	 */
	public void updateInstallWithCurrentGcmIdIfNeeded(final Context context) {
		// A new Timer, with its own thread, is created per call; every tick runs there, so the
		// blocking updateInstall call stays off the caller's thread.
		Timer timer = new Timer();
		// The first run is immediate, then a run every 120000 ms (two minutes) until stopTimer is
		// called.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// Stops for good once the server-side flag is set or the app is no longer awake.
				if (GcmUtil.isRegisteredOnServer(context) || !AppManager.isAwake(context)) {
					stopTimer();
					return;
				}

				final String gcmId = GcmUtil.getRegistrationId(context);

				// With no install id or GCM id there is nothing to send yet; the timer keeps
				// running so a later tick can retry once both exist.
				if (TextUtils.isEmpty(INSTANCE.getInstallId(context)) || TextUtils.isEmpty(gcmId)) {
					return;
				}
				
				// Update server with GCM_ID and set registered on server
				try {
					Bundle b = new Bundle();
					// The GCM id travels in the access_data field.
					b.putString(ACCESS_DATA, gcmId);
					boolean result = INSTANCE.updateInstall(context, b);
					// A false result leaves the timer running, so the post is repeated on the next
					// tick.
					if (result) {
						GcmUtil.setRegisteredOnServer(context, true);
						sendGcmCommittedBroadcast(context);
						stopTimer();
					}
				} catch (GaltaToAwakeException e) {
					// The app stopped being awake between the check above and the update, so
					// retrying is abandoned.
					stopTimer();
				}
			}

			// cancel stops further ticks and purge removes the cancelled task from the timer's
			// queue.
			private void stopTimer() {
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
			}
		}, 0, 120000L);
	}


	/**
	 * Unregister GCM from the server, and clear the local registered flag.
	 * 
	 * @param context
	 */
	public void updateInstallAndClearGcmId(final Context context) {
		// One background attempt with no retry; a failed update leaves the local registered flag
		// unchanged.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Update server with empty GCM_ID
				if (TextUtils.isEmpty(INSTANCE.getInstallId(context)) || 
						!AppManager.isAwake(context)){
					return null;
				}
				
				try {
					Bundle b = new Bundle();
					// An empty access_data value is what clears the GCM id on the server.
					b.putString(ACCESS_DATA, "");
					boolean result = INSTANCE.updateInstall(context, b);
					if (result) {
						GcmUtil.setRegisteredOnServer(context, false);
						sendGcmUnregisteredBroadcast(context);
					}
				} catch (GaltaToAwakeException e) {	
				}
				return null;
			}

		}.execute();
	}
	
	/**
	 * Falls back to the literal label; if that label is null, String.valueOf returns "null".
	 */
	private static String getAppName(Context context) {
		int stringId = context.getApplicationInfo().labelRes;
		// Apps with a literal label have no label resource
		if (stringId == 0) {
			return String.valueOf(context.getApplicationInfo().nonLocalizedLabel);
		}
		return context.getString(stringId);
	}

	/**
	 * Does nothing unless location use is enabled. Otherwise it posts the coordinates on a
	 * background thread and, after a successful update, hands a location log record to the log
	 * manager.
	 */
	public void updateInstallWithLocation(final Context context, final int source,
			final double latitude, final double longitude) {
		if (!GaltaTo.INSTANCE.isUseLocation()) {
			return;
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... p) {
				// The precondition is the registered flag, not a non-empty install id.
				if (!isInstallRegistered(context) || !AppManager.isAwake(context)) {
					return null;
				}
				
				Bundle b = new Bundle();
				b.putString(LATITUDE,
						Double.toString(latitude));
				b.putString(LONGITUDE,
						Double.toString(longitude));
				// True only for the manual source; it is sent in the log record as loc_is_manual.
				boolean isLocationManual = false;
				
				boolean result = false;
				try {
					result = INSTANCE.updateInstall(context, b);
				} catch (GaltaToAwakeException e) {
					return null;
				}
				if(result){
					String appname = getAppName(context);
					String sourceName = "";
					switch (source) {
						case LocationUtil.LOCATION_SOURCE_SERVICE:
							sourceName = "GaltaTo Library location service";
							break;
						case LocationUtil.LOCATION_SOURCE_CLIENT_APPLICATION:
							sourceName = "Client application - " + appname;
							break;
						case LocationUtil.LOCATION_SOURCE_MANUAL:
							sourceName = "Manual";
							isLocationManual = true;
							break;
						default:
							break;
					}
					
					
					// The same bundle, still holding latitude and longitude, is reused as the log
					// record with domain "location" and code 20, so the record carries the
					// coordinates too.
					b.putString("domain", "location");
					b.putInt("code", 20);
					b.putString("message_id", null);
					b.putString("comment", null);
					b.putBoolean("loc_is_manual", isLocationManual);
					
					// Log manager obtained for this context; it receives the finished bundle.
					GaltatoLogManager slm = GaltatoLogManager.getGaltatoLogManagerInstance(context);
					slm.addLogsForSending(b);
				}
				return null;
			}

		}.execute();
	}
	
	/**
	 * Carries the new install id, which InstallStatusReceiver passes to onNewStatus.
	 */
	private static void sendInstallBroadcast(Context context, String installId) {	
	    Intent intent = new Intent();
	    intent.putExtra(INSTALL_ID, installId);
	    intent.setAction(ACTION_INSTALL);
	    intent.setPackage(context.getPackageName());
	      	            
	    context.sendBroadcast(intent);
	}
	
	/**
	 * The gcm_id extra is set here, but InstallStatusReceiver only calls onGcmRegistered and does
	 * not read it.
	 */
	public static void sendGcmRegisteredBroadcast(Context context, String gcmId) {	
	    Intent intent = new Intent();
	    intent.putExtra(GCM_ID, gcmId);
	    intent.setAction(ACTION_GCM_REGISTERED);
	    intent.setPackage(context.getPackageName());
	      	            
	    context.sendBroadcast(intent);
	}
	
	public static void sendGcmUnregisteredBroadcast(Context context) {	
	    Intent intent = new Intent();
	    intent.setAction(ACTION_GCM_UNREGISTERED);
	    intent.setPackage(context.getPackageName());
	      	            
	    context.sendBroadcast(intent);
	}	
	
	/**
	 * Sent after the server has accepted the GCM id through updateInstall.
	 */
	public static void sendGcmCommittedBroadcast(Context context) {	
	    Intent intent = new Intent();
	    intent.setAction(ACTION_GCM_COMMITTED);
	    intent.setPackage(context.getPackageName());
	      	            
	    context.sendBroadcast(intent);
	}	
}
