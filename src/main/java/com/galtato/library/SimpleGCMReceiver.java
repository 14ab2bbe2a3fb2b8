package com.galtato.library;

/**
 * Simple GCM Receiver should subclass GCMReceiver.
 * You can change in manifest file for <receiver> android:name="com.galtato.library.SimpleGCMReceiver"
 */
public class SimpleGCMReceiver extends GCMReceiver {

    /**
     * Gives the base receiver SimpleGCMIntentService's fully qualified class name.
     */
    @Override
    public String getServiceClassName() {
        return SimpleGCMIntentService.class.getName();
    }

}
