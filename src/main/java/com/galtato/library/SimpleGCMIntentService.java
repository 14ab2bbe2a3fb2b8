/*
 * Subclasses GCMIntentService with an empty onMessage, so this class does nothing with the
 * context, id and extras it receives.
 */
package com.galtato.library;

import android.content.Context;
import android.os.Bundle;

import com.galtato.library.gcm.GCMIntentService;

/**
 * Simple push notification extending GCMIntentService
 */
public class SimpleGCMIntentService extends GCMIntentService {
    @Override
    public void onMessage(Context context, int id, Bundle extras) {
    }
}
