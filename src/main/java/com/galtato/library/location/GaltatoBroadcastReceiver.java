/*
 * Reacts to system and push broadcasts by queuing log bundles through GaltatoLogManager and, for
 * accepted push notifications, by opening an activity, the store page or a phone call.
 * Connectivity, timezone and boot broadcasts work from the UTC offset in minutes, which
 * connectivity and boot compare with the "shtimezone" value kept in the shared "shstoreperm"
 * preferences. The first connectivity broadcast before "install_state" is set also registers the
 * install and logs a first run. Push result broadcasts act only when their "shpackagename" extra
 * equals this app's package; they cancel the notification whose id is the "c" extra and queue a
 * "pushresult" log. Location provider changes start a background poll that records the first
 * non-zero last known location on the install.
 */
package com.galtato.library.location;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.galtato.library.api.app.AppManager;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.api.log.GaltatoLogManager;
import com.galtato.library.base.GaltaTo;
import com.galtato.library.base.GaltatoText;
import com.galtato.library.util.Util;

import java.util.List;

/**
 * GaltaTo Broadcast Receiver
 * 
 * Handles connectivity, timezone, boot, location provider and push result broadcasts.
 */
public class GaltatoBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Each action gets its own if rather than else-if; a broadcast carries a single action and
		// every string tested differs, so at most one branch does work per call.
		String action = intent.getAction();
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // With no active network nothing is logged or flushed; a later connectivity broadcast
            // that brings a network up takes the path below.
            if (netInfo == null) {
                return;
            }
            // "install_state" defaults to false, so a fresh install always takes the first-run
            // path below.
            SharedPreferences prefs = context.getSharedPreferences("shstoreperm", Context.MODE_PRIVATE);
            /*
			 * 8050 - Time zone value in minutes
			 */
            boolean mInstallState = prefs.getBoolean(
                    "install_state", false);
            // If registration has not been done yet
            if (!mInstallState) {
                (new Thread(new Runnable() {
                    // Runs on a new thread so registration and log queuing stay off the receiver's
                    // onReceive call; the session id is reset first so the logs below belong to a
                    // new session.
                    public void run() {
                        GaltatoLogManager.resetSessionId(context);
                        try {
                            // Read once so the same offset is both logged and stored below.
                            int timezone = Util.getTimeZoneOffsetInMinutes();
                            InstallManager.INSTANCE.registerInstallIfNeeded(context);
                            Bundle extras = new Bundle();
                            extras.putString("domain", "system");
                            extras.putInt("code", 8050);
                            extras.putString("key", "sh_utc_offset");
                            extras.putString("value", Integer.toString(timezone));
                            extras.putString("message_id", null);
                            extras.putString("type", "numeric");
                            GaltatoLogManager manager = GaltatoLogManager.getGaltatoLogManagerInstance(context);
                            manager.addLogsForSending(extras);

                            /*
                             * 8101 - App First Run
                             */
                            extras.clear();
                            extras.putString("domain", "system");
                            extras.putInt("code", 8101);
                            extras.putString("message_id", null);
                            extras.putString("comment", "App First Run");
                            manager.addLogsForSending(extras);

                            SharedPreferences sharedPreferences = context.getSharedPreferences("shstoreperm", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            // Written only after both logs were queued; if anything above throws,
                            // "shtimezone" stays unset and later branches read the default of -1.
                            edit.putInt("shtimezone", timezone);
                            edit.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })).start();
            } else {
                SharedPreferences sharedPreferences = context.getSharedPreferences("shstoreperm", Context.MODE_PRIVATE);
                // Example: stored 330 and now 330 flushes pending logs; stored 330 and now 0
                // queues an offset log with value "0" and stores 0 instead of flushing.
                int timezonelast = sharedPreferences.getInt("shtimezone", -1);
                int timezoneNow = Util.getTimeZoneOffsetInMinutes();
                // We have installed before so sending again
                if (timezonelast != timezoneNow) {
                    try {
                        Bundle extras = new Bundle();
                        extras.putString("domain", "system");
                        extras.putInt("code", 8050);
                        extras.putString("key", "sh_utc_offset");
                        extras.putString("value", Integer.toString(timezoneNow));
                        extras.putString("message_id", null);
                        extras.putString("type", "numeric");
                        GaltatoLogManager manager = GaltatoLogManager.getGaltatoLogManagerInstance(context);
                        manager.addLogsForSending(extras);
                        // Stored once the log is queued, so a change that failed to queue is sent later.
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putInt("shtimezone", timezoneNow);
                        edit.commit();
                    } catch (Exception e) {
                    }
                } else {
                    // Internet connectivity changed - so flush previous logs
                    GaltatoLogManager manager = GaltatoLogManager.getGaltatoLogManagerInstance(context);
                    // Only reached when the offset is unchanged, so a connectivity broadcast that
                    // finds a new offset queues it but does not flush in the same call.
                    manager.ForceFlushLogsToServer();
                }
            }
        }
    
        // Logs the new offset without updating "shtimezone", so a later connectivity or boot
        // broadcast still finds the stored value differing and queues the offset again.
        if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
			/**
			 * 8050 - Time zone value in minutes
			 */
			(new Thread(new Runnable() {
				public void run() {
					try {
						int timezone = Util.getTimeZoneOffsetInMinutes();
						Bundle extras = new Bundle();
						extras.putString("domain", "system");
						extras.putInt("code", 8050);
						extras.putString("key", "sh_utc_offset");
						extras.putString("value", Integer.toString(timezone));
						extras.putString("message_id", null);
						extras.putString("type", "numeric");
						GaltatoLogManager manager = GaltatoLogManager.getGaltatoLogManagerInstance(context);
						manager.addLogsForSending(extras);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			})).start();
		}
    
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Restarts LocationService on every boot, independent of the timezone check below.
			Intent intent1 = new Intent(context, LocationService.class);
			context.startService(intent1);

			// update timezone if it changed since last stored
			SharedPreferences sharedPreferences = context.getSharedPreferences("shstoreperm", Context.MODE_PRIVATE);
			int timezonelast = sharedPreferences.getInt("shtimezone", -1);
			int timezoneNow = Util.getTimeZoneOffsetInMinutes();
			// -1 means no offset was ever stored, so boot leaves first-run logging to the
			// connectivity branch; example: stored 60 and now 120 queues "120" and stores 120.
			if (timezonelast != -1) {
				if (timezonelast != timezoneNow) {
					try {
						Bundle extras = new Bundle();
						extras.putString("domain", "system");
						extras.putInt("code", 8050);
						extras.putString("key", "sh_utc_offset");
						extras.putString("value", Integer.toString(timezoneNow));
						extras.putString("message_id", null);
						extras.putString("type", "numeric");
						GaltatoLogManager manager = GaltatoLogManager.getGaltatoLogManagerInstance(context);
						manager.addLogsForSending(extras);
						// Stored once the log is queued, so a change that failed to queue is sent later.
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putInt("shtimezone", timezoneNow);
						edit.commit();
					} catch (Exception e) {
					}
				}
			}
		}
    
        /* GPS Status Changes */
		if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					"shstoreperm", Context.MODE_PRIVATE);
			// "locationFlag" defaults to true, so updates are attempted unless the flag was stored
			// false.
			boolean location_status = sharedPreferences.getBoolean("locationFlag", true);
			if (location_status) {
				sendLocationUpdates(context);
			}
		}
    
        if(intent.getAction().equals("com.galtato.intent.action.gcm.GALTATO_DECLINED")){
            Bundle extras = intent.getExtras();
			// Push extras used here: "shpackagename", "c" as both notification id and log code,
			// "i" as message id and "d" as comment.
			String receivedPackageName = extras.getString("shpackagename");

			if(isIncorrectPackage(context, receivedPackageName)) return;

			extras.putString("shpackagename", null);
			Bundle mExtras = new Bundle();
			if (extras != null) {
				mExtras.putString("comment", extras.getString("d"));
				mExtras.putString("domain", "pushresult");
				mExtras.putString("result", Integer.toString(GaltatoText.GALTATO_DECLINED));
				mExtras.putString("message_id", extras.getString("i"));
				// "c" must hold a decimal integer; Integer.parseInt throws otherwise, before any
				// log is queued.
				mExtras.putInt("code", Integer.parseInt(extras.getString("c")));
			}
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification was posted under the same number as its code, so cancelling by "c"
			// removes it from the shade.
			manager.cancel(Integer.parseInt(extras.getString("c")));
			// The declined result is queued only while AppManager.isAwake reports true; otherwise
			// it is not recorded.
			boolean isAwake = AppManager.isAwake(context);
			if (isAwake == true) {
				try {
					if (extras != null) {
						GaltatoLogManager manager1 = GaltatoLogManager.getGaltatoLogManagerInstance(context);
						manager1.addLogsForSending(mExtras);
					}
				} catch (Exception ex) {
				}
			}
        }

        // Same flow as the declined branch, with the postponed result code.
        if(intent.getAction().equals("com.galtato.intent.action.gcm.GALTATO_POSTPONED")){
            Bundle extras = intent.getExtras();

			String receivedPackageName = extras.getString("shpackagename");

			if(isIncorrectPackage(context, receivedPackageName)) return;

			extras.putString("shpackagename", null);

			Bundle mExtras = new Bundle();
			if (extras != null) {
				mExtras.putString("comment", extras.getString("d"));
				mExtras.putString("domain", "pushresult");
				mExtras.putString("result", Integer.toString(GaltatoText.GALTATO_POSTPONED));
				mExtras.putString("message_id", extras.getString("i"));
				mExtras.putInt("code", Integer.parseInt(extras.getString("c")));
			}
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(Integer.parseInt(extras.getString("c")));
			boolean isAwake = AppManager.isAwake(context);
			if (isAwake == true) {
				try {
					GaltatoLogManager manager1 = GaltatoLogManager.getGaltatoLogManagerInstance(context);
					manager1.addLogsForSending(mExtras);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Unlike the other two results, the accepted log is queued whether or not the app is
		// awake; only the follow-up action below depends on isAwake.
		if(intent.getAction().equals("com.galtato.intent.action.gcm.GALTATO_ACCEPTED")){
			Bundle extras = intent.getExtras();
			String receivedPackageName = extras.getString("shpackagename");

			if(isIncorrectPackage(context, receivedPackageName)) return;

			Bundle mExtras = new Bundle();
			// Blanking the package name keeps it out of the extras later handed to launchActivity
			// or startApp as Intent extras.
			extras.putString("shpackagename", null);
			if (extras != null) {
				mExtras.putString("comment", extras.getString("d"));
				mExtras.putString("domain", "pushresult");
				mExtras.putString("result", Integer.toString(GaltatoText.GALTATO_ACCEPTED));
				mExtras.putString("message_id", extras.getString("i"));
				mExtras.putInt("code", Integer.parseInt(extras.getString("c")));
			}
			// Close notification bar
			Intent closeNotify = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"); 
			// Collapses the notification shade before anything is launched.
			context.sendBroadcast(closeNotify);

			// Close Android Notification
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(Integer.parseInt(extras.getString("c")));

			// "c" selects the action below and "d" serves as its target: an activity or friendly
			// name for 8004, a phone number for 8009.
			int notifyID = Integer.parseInt(extras.getString("c"));
			String activityRef = extras.getString("d");

			try {
				if (extras != null) {
					GaltatoLogManager manager1 = GaltatoLogManager.getGaltatoLogManagerInstance(context);
					manager1.addLogsForSending(mExtras);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			boolean isAwake = AppManager.isAwake(context);
			if (isAwake) {
				// 8004 opens the activity named by "d", 8005 and 8008 open the store page, 8009
				// calls the number in "d", and any other code starts the app with the push extras.
				switch (notifyID) {
				case 8004: {
					SharedPreferences sharedPreferences = context.getSharedPreferences("shstoreperm", Context.MODE_PRIVATE);
					// "shphonegapapp" switches to launchActivityPG, which saves the target under a
					// preference key instead of resolving it to an activity class.
					boolean isPhonegapApp = sharedPreferences.getBoolean("shphonegapapp", false);
					if (isPhonegapApp) {
						launchActivityPG(context, activityRef);
					} else {
						launchActivity(context, extras, activityRef);
					}
					break;
				}
				case 8005:
				case 8008:
					handleRateUpdate(context);
					break;
				case 8009:
					handleCall(context, activityRef);
					break;
				default:
					startApp(context, extras);
					break;
				}
			}
		}	
	}

    /*
     * If the package name is missing or differs from this app, no action is taken on the notification.
     */
    private Boolean isIncorrectPackage(Context context, String receivedPackageName) {
        // A missing package name and a mismatched one both return true, so either makes the caller
        // return from onReceive.
        if (receivedPackageName == null) {
            return true;
        } else if (!receivedPackageName.equals(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resolves a friendly name through "shstorefrndlist", keeps unmapped names as given, saves the
     * result under "shphonegapurl" in the same preferences, then opens the app with no extras.
     */
    private void launchActivityPG(Context context, String activityName) {

        // Convert to friendly name if there
        SharedPreferences activityPrefs = context.getSharedPreferences("shstorefrndlist", Context.MODE_PRIVATE);
        String tempactivityName = activityPrefs.getString(activityName, null);
        if (tempactivityName != null) {
            activityName = tempactivityName;
        }

        // Set name in sharedPreferences
        SharedPreferences.Editor e = activityPrefs.edit();
        e.putString("shphonegapurl", activityName);
        e.commit();
        startApp(context, null);
    }

	/*
	 * Start App
	 */
	private void startApp(Context mContext, Bundle mExtras) {

		Intent LauncherIntent = null;
		// Prefers reopening this app's current top activity; the package's launch intent is used
		// when none runs.
		String activityName = getRunningActivity(mContext);
		PackageManager pm = mContext.getPackageManager();

		if (activityName == null) {
			LauncherIntent = pm.getLaunchIntentForPackage(mContext.getApplicationContext().getPackageName());
		} else {
			try {
				Class<?> classname = Class.forName(activityName);
				LauncherIntent = new Intent(mContext.getApplicationContext(), classname);
			
			} 
			catch (ClassNotFoundException e1) {
				// Fall back to the app's launch activity
				LauncherIntent = pm.getLaunchIntentForPackage(mContext.getApplicationContext().getPackageName());
			
			}
		}
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's non-Activity
		// context; setFlags also replaces any flags the launch intent already had.
		LauncherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Add any extras
		if (mExtras != null) {
			LauncherIntent.putExtras(mExtras);
		}
		// Set after the optional extras, so this flag is present on every launch from here.
		LauncherIntent.putExtra("shShowPendingDialog", true);
		mContext.startActivity(LauncherIntent);
	}

	/*
	 * Handle Call
	 */
	private void handleCall(Context mContext, String PhoneNumber) {

		// ACTION_CALL places the call directly instead of opening the dialer; Android requires the
		// CALL_PHONE permission for it. Example: "d" of "5551234" becomes "tel:5551234".
		Intent callIntentDirect = new Intent(Intent.ACTION_CALL);
		callIntentDirect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		callIntentDirect.setData(Uri.parse("tel:" + PhoneNumber));
		mContext.startActivity(callIntentDirect);

	}

	/*
	 * Get Running Activity
	 * 
	 * Returns the class name of this package's top activity, or null when none of its tasks runs
	 */
	private String getRunningActivity(Context mContext) {

		String packageName = mContext.getPackageName();
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 10 tasks in the order returned; the first whose top activity's component
		// string contains the package name wins, as a substring match.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);

		// Get Class Name
		for (ActivityManager.RunningTaskInfo runningTask : taskInfo) {
			if (runningTask.topActivity.toString().contains(packageName)) {
				return runningTask.topActivity.getClassName();
			}
		}
		return null;
	}

	/*
	 * launchActivity
	 * 
	 * @need ClassName or friendly name :Activity to be fired.
	 * 
	 * @need Extras :to put in the activity.
	 */
	private void launchActivity(Context mContext, Bundle extras, String activityName) {

		// Convert to friendly name if there
		SharedPreferences activityPrefs = mContext.getSharedPreferences("shstorefrndlist", Context.MODE_PRIVATE);
		// A name with no entry in "shstorefrndlist" is used unchanged.
		String tempactivityName = activityPrefs.getString(activityName, null);
		if (tempactivityName != null)
			activityName = tempactivityName;

		Intent LauncherIntent = null;
		PackageManager pm = mContext.getPackageManager();

		// An empty name falls back to the running top activity, then to the launch intent.
		if (activityName.isEmpty()) {

			String runningActivity = getRunningActivity(mContext);

			if (runningActivity == null) {
				LauncherIntent = pm.getLaunchIntentForPackage(mContext.getPackageName());
			} else {

				// Use the running top activity of this app
				try {
					Class<?> classname = Class.forName(runningActivity);
					LauncherIntent = new Intent(mContext.getApplicationContext(), classname);
				
				} catch (ClassNotFoundException e1) {
					LauncherIntent = pm.getLaunchIntentForPackage(mContext.getApplicationContext().getPackageName());
					e1.printStackTrace();
				}
			}
		} else {

			// Case where we have Class name
			try {
				// A non-empty name must be a fully qualified class name for Class.forName to
				// resolve it.
				Class<?> classname = Class.forName(activityName);
				LauncherIntent = new Intent(mContext.getApplicationContext(), classname);
			
			} 
			catch (ClassNotFoundException e1) {
				// Invalid class name: fall back to the running activity or the launch activity
				String runningActivity = getRunningActivity(mContext);

				if (runningActivity == null) {
					// A "pusherror" log is sent only when the launch intent is the final fallback;
					// falling back to the running activity sends none.
					SendErrorLog(mContext.getApplicationContext(), extras, "Invalid Activity called " + activityName);
					LauncherIntent = pm.getLaunchIntentForPackage(mContext.getApplicationContext().getPackageName());
				} else {

					try {
						Class<?> classname = Class.forName(runningActivity);
						LauncherIntent = new Intent(mContext.getApplicationContext(), classname);
					
					} 
					catch (ClassNotFoundException e) {
						SendErrorLog(mContext.getApplicationContext(), extras, "Invalid Activity called " + activityName);
						LauncherIntent = pm.getLaunchIntentForPackage(mContext.getApplicationContext().getPackageName());
					}
				}
			}
		}
		// SINGLE_TOP with CLEAR_TOP brings an existing instance of the activity to the top of its
		// task rather than stacking a new copy.
		LauncherIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Add any extras
		LauncherIntent.putExtra("shShowPendingDialog", true);
		// Copies every push extra ("i", "c", "d" and the blanked package name) onto the intent
		// after the dialog flag.
		LauncherIntent.putExtras(extras);
		mContext.startActivity(LauncherIntent);
	}

	/*
	 * HandleRateUpdate
	 */
	private void handleRateUpdate(Context mContext) {

		try {
			// The market scheme opens an installed store app; when no activity handles it,
			// ActivityNotFoundException switches to the store's web page.
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(goToMarket);
		} catch (ActivityNotFoundException anfe) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(goToMarket);
		}
	}

	/* Send Error Log back to Server */
	private void SendErrorLog(Context context, Bundle extras, String comment) {
		try {

			Bundle mExtras = new Bundle();
			mExtras.putString("comment", comment);
			mExtras.putString("domain", "pusherror");
			// Reuses the push "i" and "c" values so the error matches its message; a missing or
			// non-numeric "c" is caught and only printed.
			mExtras.putString("message_id", extras.getString("i"));
			mExtras.putInt("code", Integer.parseInt(extras.getString("c")));
			GaltatoLogManager manager = GaltatoLogManager.getGaltatoLogManagerInstance(context);
			manager.addLogsForSending(mExtras);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void sendLocationUpdates(final Context context) {

		// Nothing happens while the app is not awake; when locations are disabled, a notice is
		// written only if ENABLE_GALTATO_LOGS is set.
		boolean isAwake = AppManager.isAwake(context);
		if (isAwake == false) {
			return;
		}

		boolean isUseLocation = GaltaTo.INSTANCE.isUseLocation();
		if (isUseLocation == false) {
			if (GaltaTo.INSTANCE.ENABLE_GALTATO_LOGS) {
				Log.i("Galtato", "Galtato locations are disabled for your application");
			}

			return;
		}

		ContentResolver contentResolver = context.getContentResolver();
		// Checks each provider's setting; with both off, a denial log is queued instead of
		// polling.
		final boolean isGpsEnabled = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER);
		final boolean isNetworkEnabled = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.NETWORK_PROVIDER);

		if (isGpsEnabled || isNetworkEnabled) {
			(new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					// (0.0, 0.0) stands for no location yet, so a real fix at exactly that point
					// counts as missing and keeps the loop going.
					double lat = 0.0;
					double lng = 0.0;
					// Poll last known locations every second until one is available. This runs on the
					// thread pool, so the serial executor that the library's other tasks share stays free.
					while (0.0 == lat && 0.0 == lng) {
						LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
						if (locationManager != null) {
							if (isNetworkEnabled) {
								Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
								if (location != null) {
									lat = location.getLatitude();
									lng = location.getLongitude();
								}
							}
							// Read after the network provider, so a GPS fix overrides the network
							// one when both exist.
							if (isGpsEnabled) {
								Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if (location != null) {
									lat = location.getLatitude();
									lng = location.getLongitude();
								}
							}
							if (0.0 == lat && 0.0 == lng) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									// An interrupt ends the task without updating the install.
									return null;
								}
								continue;
							}
							// After this call lat and lng are non-zero, so the loop ends and the
							// install is updated once per run.
							InstallManager.INSTANCE.updateInstallWithLocation(context, LocationUtil.LOCATION_SOURCE_SERVICE, lat, lng);
						}
					}
					return null;
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			try {
				Bundle extras = new Bundle();
				extras.putString("domain", "system");
				// Queued only when neither the GPS nor the network provider is enabled.
				extras.putInt("code", 8112);
				extras.putString("message_id", null);
				extras.putString("comment", "Location Service denied by user");
				GaltatoLogManager shManager = GaltatoLogManager.getGaltatoLogManagerInstance(context);
				shManager.addLogsForSending(extras);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
