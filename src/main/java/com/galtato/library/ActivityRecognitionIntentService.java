/*
 * Receives activity-recognition intents from Google Play services and stores a small integer code
 * for the most probable detected activity in private shared preferences under "shusersactivity".
 * onHandleIntent runs on the IntentService worker thread, pulls the most probable DetectedActivity
 * out of the result and hands its type to saveUserActivity, which maps the type to a code and
 * commits it. Intents without a recognition result write nothing.
 */
package com.galtato.library;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class ActivityRecognitionIntentService extends IntentService {

    /**
     * The string passed to super names the worker thread that IntentService creates to run
     * onHandleIntent.
     */
    public ActivityRecognitionIntentService() {
        super("ActivityRecognitionIntentService");
    }

    /**
     * Save user activity in sharedpreferences
     *
     * @param type : integer to determine the type of activity
     */
    private void saveUserActivity(int type) {
        String name = "unknown";
        int activityCode = -1;
        // Types with no case here keep the defaults, so they store -1; ON_FOOT and WALKING fall
        // through to the same case, so both store 1, and RUNNING, for example, stores 2.
        switch (type) {
            case DetectedActivity.ON_BICYCLE:
                name = "bicycle";
                activityCode = 3;
                break;
            case DetectedActivity.TILTING:
                name = "tilting";
                activityCode = 5;
                break;
            case DetectedActivity.IN_VEHICLE:
                name = "VEHICLE";
                activityCode = 4;
                break;
            case DetectedActivity.RUNNING:
                name = "running";
                activityCode = 2;
                break;
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
                name = "walking";
                activityCode = 1;
                break;
            case DetectedActivity.STILL:
                name = "still";
                activityCode = 0;
                break;
            case DetectedActivity.UNKNOWN:
                name = "unknown";
                activityCode = -1;
                break;
        }
        // commit() writes synchronously, which is acceptable here because this runs off the UI
        // thread.
        Editor editor = getApplicationContext().getSharedPreferences("shsharedpref", Context.MODE_PRIVATE).edit();
        // Each call overwrites the previous value, so the preference only ever holds the latest
        // code.
        editor.putInt("shusersactivity", activityCode);
        editor.commit();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // hasResult is checked before extractResult, so intents that carry no recognition result
        // fall through without touching preferences.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            DetectedActivity mostProbableActivity = result.getMostProbableActivity();
            //Get the type of activity
            int activityType = mostProbableActivity.getType();
            saveUserActivity(activityType);
        }
    }

}
