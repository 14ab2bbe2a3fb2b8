package com.galtato.library.gcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galtato.library.R;
import com.galtato.library.api.app.AppManager;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.api.log.GaltatoLogManager;
import com.galtato.library.base.GaltaTo;
import com.galtato.library.base.GaltatoText;
import com.galtato.library.dialog.SHBackgroundNotification;
import com.galtato.library.dialog.SHForegroundNotification;
import com.galtato.library.dialog.GaltaToDialog;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 */

public abstract class GCMIntentService extends IntentService implements Serializable {

	private static final long serialVersionUID = -3614546558239691009L;
	/**
	 * Shared by every instance and created on the first registration. It stays null until then,
	 * and the handlers treat null as having no receivers. Adding the same observer twice makes it
	 * receive each message twice. Copy-on-write, so an observer may register on the main thread
	 * while the worker thread hands a push to the list.
	 */
	private static volatile List<ISHObserver> appGcmReceiverList;

	public static synchronized void updateAppGcmReceiverList(ISHObserver object) {

		if (null == appGcmReceiverList) {

			appGcmReceiverList = new CopyOnWriteArrayList<ISHObserver>();
		}

		appGcmReceiverList.add(object);
	}

	public GCMIntentService() {
		// IntentService uses this name only to label its worker thread.
		super("GcmIntentService");
	}

	/**
	 * Called once for each data message received, after its acknowledgement log.
	 */
	public abstract void onMessage(Context context, int id, Bundle extras);

	private boolean isPhonegapApp() {

		// Reads the same "shstoreperm" file as the push flags. It gives false when the key was
		// never written.
		SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("shstoreperm", Context.MODE_PRIVATE);
		return sharedpreferences.getBoolean("shphonegapapp", false);
	}

	private static final String TAG = "Galtato";
	private static String COMMENT = GCMIntentService.class.getName() + " ";

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		// GcmMessage fills in defaults for missing fields: code 0, and -1 for portion, orientation
		// and speed.
		GcmMessage message = new GcmMessage(extras);

		// A message aimed at one install is dropped unless its id matches this device. A null or
		// empty installid lets it through.
		if (message.installid != null && !message.installid.isEmpty() && !message.installid.equals(InstallManager.INSTANCE.getInstallId(getApplicationContext())))
			return;

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		if (!AppManager.isAwake(getApplicationContext())) {

			if (GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS)
				Log.i(TAG, "Galtato has been disabled for your application");
			// Even while asleep, code 8003 still runs checkAppState, so the app state can be
			// refreshed while every other push is ignored.
			if (message.code == 8003) {

				AppManager.INSTANCE.checkAppState(getApplicationContext());
			}
			return;
		} else if (!GaltaTo.INSTANCE.isUseGcm()) {
			if (GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS)
				Log.i(TAG, "GCM is disabled in code.Developer has called shSetGcmSupport(false)");
			return;
		}

		SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("shstoreperm", Context.MODE_PRIVATE);
		// Push handling is on until "gcmFlag" is stored as false.
		boolean enable_push = sharedpreferences.getBoolean("gcmFlag", true);

		if (enable_push) {

			String messageType = gcm.getMessageType(intent);

			if (!extras.isEmpty()) { // has effect of unparcelling Bundle
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
					if (GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS)
						Log.i(TAG, COMMENT + "Received error");
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
					if (GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS)
						Log.i(TAG, COMMENT + "Received deleted messages notification");
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

					// Every data message is acknowledged here, before any filtering by code or
					// foreground state, so a beacon push that shows nothing is still logged.
					sendLog(extras);
					onMessage(getApplicationContext(), message.code, extras);

					// Observers get the raw extras whether the app is in front or not, and nothing
					// is displayed.
					if (message.code == 8049) {	// Custom android push

						// Handle if receiver is not registered. 
						if (null == appGcmReceiverList)
							return;

						for (ISHObserver observer: appGcmReceiverList) {
							observer.update(extras);
						}

						return;
					}
					// Background path: pushes become system notifications, and the package name is
					// added to the extras passed on.
					if (checkIfBG()) {
						extras.putString("shpackagename", getApplicationContext().getPackageName());

						switch (message.code) {
						case 8003:
							AppManager.INSTANCE.checkAppState(getApplicationContext());
							break;

						case 8012:
							{
								// check if feature support is on or
								// off in console
								SharedPreferences sharedpreferencesib = getApplicationContext()
										.getSharedPreferences("shstoreperm",
												Context.MODE_PRIVATE);
								// Both flags default to false, so a beacon push shows nothing
								// until the console setting and device support have been stored.
								Boolean hasBeaconSupport = sharedpreferencesib.getBoolean(
										"iBeaconFlag", false);
								Boolean isDeviceSupportiBeacon = sharedpreferencesib
										.getBoolean("shDeviceSuppotBeacon",
												false);

								// if feature support is off return
								if (!hasBeaconSupport)
									return;

								// check if device support for beacon
								// is on or off
								if (!isDeviceSupportiBeacon)
									return;

								// push in background
								// check if bluetooth is off
								BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
								// The notification appears only when the device has Bluetooth and
								// it is switched off. With Bluetooth on or absent, nothing is
								// shown.
								if (bluetoothAdapter != null) {
									boolean isEnabled = bluetoothAdapter.isEnabled();
									if (!isEnabled) {
										// push in background and
										// bluetooth is off as well
										SHBackgroundNotification notificationBeacon = new SHBackgroundNotification(
												getApplicationContext(), extras);
										notificationBeacon.display();
									}
								}
							}
							break;

						case 8049:

							handleCustomJsonFromServer(extras);
							break;

						default:
							SHBackgroundNotification notification = new SHBackgroundNotification(
									getApplicationContext(), extras);
							notification.display();
							break;
						}

					} else {

						// In the foreground, code 8000 with a slide value set and no title or
						// message loads the data as a URL in a sliding GaltaToDialog. Otherwise
						// a normal foreground alert is shown.
						if(message.code == 8000) {
							// Unset values are -1, so this is true only when the server sent at
							// least one positive slide value.
							if (0.0 < message.portion ||
									message.orientation > 0 || message.speed > 0) {
								if(null != message.title || null != message.msg) {
									SHForegroundNotification alert = SHForegroundNotification.getDialogInstance(getApplicationContext(), extras);
									alert.display();
								} else {
									// Clamps to usable ranges: portion outside (0, 1] becomes 1.0,
									// orientation outside 0..3 becomes 0, and a negative speed
									// becomes 1. Example: p=2.5, o=7, s=-1 gives 1.0, 0 and 1.
									message.portion = (float) ((message.portion <= 0.0 || message.portion > 1.0) ? 1.0: message.portion);
									message.orientation = ((message.orientation >= 0 && message.orientation <= 3) ? message.orientation : 0);
									message.speed = ((message.speed < 0) ? 1: message.speed);
									// Saved after clamping, so the stored values are already in
									// range.
									storeDataForOrientation(message);

									// check fx code flag
									SharedPreferences fxPreferences = getApplicationContext().getSharedPreferences(
											"shsharedpref", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = fxPreferences.edit();
									editor.putBoolean("shurlfxcode", true);
									editor.commit();

									// Create a builder for the dialog
                                    GaltaToDialog.Builder builder = new GaltaToDialog.Builder(false);
                                    builder.setSlide(message.orientation, message.speed, message.portion);
                                    // Set the url
                                    builder.setUrl(message.data);

                                    // PhoneGap apps take the label from GaltatoText instead of
                                    // the app's string resources.
                                    String close = null;
                                    if (isPhonegapApp())
                                        close = GaltatoText.GALTATO_CLOSE;
                                    else
                                        close = getString(R.string.GALTATO_CLOSE);

                                    //Set the close button
                                    builder.setNegativeButton(close,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Closing clears the stored dialog state, logs
                                                    // result 1 for this message, then stops the WebView
                                                    // and clears its cache.
                                                    storeURLDialogStatus(false);
                                                    sendResultLog(getApplication(),
                                                            extras, 1);

                                                    builder.stopWebview();
                                                    builder.clearCache();
                                                }
                                            });

                                    // Marked open before show(), so the flag is already set while
                                    // the dialog is visible.
                                    storeURLDialogStatus(true);
                                    builder.show();
								}
							} else {
								SHForegroundNotification alert = SHForegroundNotification.getDialogInstance(getApplicationContext(), extras);
								alert.display();
							}
						} else {
							// Foreground counterpart of the switch above, using the same rules but
							// with SHForegroundNotification alerts.
							switch (message.code) {
							case 8003:
								AppManager.INSTANCE.checkAppState(getApplicationContext());
								break;

							case 8012:
								{
									// check if feature support is on or
									// off in console
									SharedPreferences sharedpreferencesib = getApplicationContext()
											.getSharedPreferences("shstoreperm",
													Context.MODE_PRIVATE);
									Boolean hasBeaconSupport = sharedpreferencesib.getBoolean(
											"iBeaconFlag", false);
									Boolean isDeviceSupportiBeacon = sharedpreferencesib
											.getBoolean("shDeviceSuppotBeacon",
													false);

									// if feature support is off return
									if (!hasBeaconSupport)
										return;

									// check if device support for beacon
									// is on or off
									if (!isDeviceSupportiBeacon)
										return;

									// push in foreground
									// check if bluetooth is off
									BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
									if (bluetoothAdapter != null) {
										boolean isEnabled = bluetoothAdapter.isEnabled();
										if (!isEnabled) {
											// push in foreground and
											// bluetooth is off as well
											SHForegroundNotification alert = SHForegroundNotification.getDialogInstance(getApplicationContext(), extras);
											alert.display();
										}
									}
								}
								break;

							case 8049:
								handleCustomJsonFromServer(extras);
								break;

							default:
								{
									SHForegroundNotification alert = SHForegroundNotification.getDialogInstance(getApplicationContext(), extras);
									alert.display();
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Forwards the raw extras to every registered observer in the order they registered. If none
	 * ever registered, it logs and drops the message.
	 */
	private void handleCustomJsonFromServer(Bundle extras) {

		if (null == appGcmReceiverList) {

			if (GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS) {
				Log.e(TAG, "Missing receiver for receiving custom json. Please refer galtato docs");
			}
			return;
		}

		/*
		 * Server sent notification.
		 * Forward it to registered receivers
		 */
		for (ISHObserver observer: appGcmReceiverList) {
			observer.update(extras);
		}
	}

	/**
	 * method will store the values of direction,speed and pixels for
	 * orientation
	 * 
	 * @param message
	 */
	private void storeDataForOrientation(GcmMessage message) {

		// Skipped entirely when there is no current activity, because the preferences are opened
		// from it.
		Activity context = GaltaTo.INSTANCE.getCurrentActivity();
		if (context == null)
			return;

		// Negative inputs become 0 for direction and pixel, and -1 for speed; a speed of -5 is
		// stored as -1.
		int slideDirection = message.orientation < 0 ? 0 : message.orientation;
		int slideSpeed = message.speed < 0 ? -1 : message.speed;
		float slidePixel = message.portion < 0 ? 0 : message.portion;

		SharedPreferences sharedpreferences = context.getSharedPreferences("shsharedpref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();

		editor.putString("shmsgid", message.msgId);
		editor.putInt("shorientationCode", message.code);
		editor.putString("shorientationtitle", message.title);
		editor.putString("shorientationmsg", message.msg);
		editor.putInt("shorientationslideDirection", slideDirection);
		editor.putInt("shorientationslideSpeed", slideSpeed);
		editor.putFloat("shorientationslidePixel", slidePixel);
		editor.putString("shorientationdata", message.data);
		// This flag is only ever written true here. It stays set until storeURLDialogStatus(false)
		// clears the file.
		if (0 <= message.portion || message.orientation >= 0 || message.speed >= 0)
			editor.putBoolean("shorientationslide", true);
		editor.commit();
	}

	/**
	 * method will store URL dialog status in shared preference
	 * 
	 * @param status
	 */
	private void storeURLDialogStatus(boolean status) {

		Activity context = GaltaTo.INSTANCE.getCurrentActivity();
		if (context == null)
			return;

		SharedPreferences sharedpreferences = context.getSharedPreferences("shsharedpref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();

		if (status)
			editor.putBoolean("shorientationURLDialog", true);
		else {
			// clear() wipes every key in "shsharedpref", including the orientation data and
			// "shurlfxcode", before recording that the dialog is closed.
			editor.clear();
			editor.putBoolean("shorientationURLDialog", false);
		}
		editor.commit();
	}

	/**
	 * Background means another package's task or no task is on top, or there is no current activity.
	 * getRunningTasks lists the most recent task first, so index 0 is the front task.
	 */
	private boolean checkIfBG() {

		Boolean bg = false;
		Context context = GaltaTo.INSTANCE.getCurrentActivity();

		ActivityManager activitymanager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activitymanager.getRunningTasks(Integer.MAX_VALUE);
		// With no task, or no activity on top of it, the app is not in front either.
		if (tasks.isEmpty() || tasks.get(0).topActivity == null
				|| !tasks.get(0).topActivity.getPackageName().equalsIgnoreCase(getApplicationContext().getPackageName()))
			bg = true;

		if (context == null)
			bg = true;

		return bg;
	}

	/**
	 * Queues a "pushresult" log, sending result as both comment and result. Any exception, such as
	 * a non-numeric "c", is printed and the log is dropped.
	 */
	private void sendResultLog(Context context, Bundle extras, int result) {

		try {
			Bundle params = new Bundle();
			params.putString("message_id", extras.getString("i")); /*msgid*/
			params.putInt("code", Integer.parseInt(extras.getString("c"))); /*code*/
			params.putString("comment", Integer.toString(result));
			params.putString("domain", "pushresult");
			params.putString("result", Integer.toString(result));
			GaltatoLogManager manager = GaltatoLogManager.getGaltatoLogManagerInstance(context);
			manager.addLogsForSending(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues a "pushack" log. Code 8000 sends the data field as the comment; every other code
	 * sends an empty string.
	 */
	private void sendLog(Bundle extras) {

		if(extras == null)
			return;

		// A missing or non-numeric "c" gives code 0, as for the message itself.
		int code = new GcmMessage(extras).code;
		String data = extras.getString("d");

		String comment = null;
		switch(code ){

		case 8000:
			comment = data;
			break;
		
		default:
		    comment = "";
		    break;
		}
		try {
			Bundle params = new Bundle();
			params.putString("comment", comment);
			params.putString("domain", "pushack");
			params.putString("message_id", extras.getString("i")); /*msgid*/
			params.putInt("code", code);
			GaltatoLogManager manager = GaltatoLogManager.getGaltatoLogManagerInstance(getApplicationContext());
			manager.addLogsForSending(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
