package com.galtato.library;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecognitionIntentServiceTest {

    /**
     * Runs the service's handling of this one intent synchronously, so the result is stored before
     * the next line.
     */
    private void deliver(Intent intent) {
        Robolectric.buildIntentService(ActivityRecognitionIntentService.class, intent).create().handleIntent();
    }

    private int storedCode() {
        // Returns 99 if no code has been stored yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("shsharedpref", 0).getInt("shusersactivity", 99);
    }

    @Test
    public void aResultStoresItsCodeAndAnIntentWithoutOneKeepsIt() {
        Intent running = new Intent().putExtra(ActivityRecognitionResult.EXTRA_RESULT,
                new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.RUNNING)));
        deliver(running);
        // The stored code is the service's own number, not the DetectedActivity constant.
        assertEquals(2, storedCode());
        // An intent without a result must leave the previous code in place.
        deliver(new Intent());
        assertEquals(2, storedCode());
        deliver(new Intent().putExtra(ActivityRecognitionResult.EXTRA_RESULT,
                new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.IN_VEHICLE))));
        assertEquals(4, storedCode());
    }
}
