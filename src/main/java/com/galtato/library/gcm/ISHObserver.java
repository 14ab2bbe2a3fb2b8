package com.galtato.library.gcm;

import android.os.Bundle;

/**
 * Implemented by the app to receive custom pushes (code 8049); registered with
 * GCMIntentService.updateAppGcmReceiverList.
 */
public interface ISHObserver {
    /**
     * Receives the extras Bundle of each custom push.
     */
    void update(Bundle extras);
}
