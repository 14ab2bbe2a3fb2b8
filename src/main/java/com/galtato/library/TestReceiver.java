package com.galtato.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows each log the library queues in self-test mode in the Result row, and keeps the last one.
 */
class TestReceiver extends BroadcastReceiver {

    private final SelftestActivity activity;

    TestReceiver(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String result = intent.getStringExtra("result");
        // A receiver registered by an activity runs on the main thread, so the view can be updated
        // directly.
        activity.resultValue.setText(result);
        // Same file and key that onResume reads, so the text survives the activity.
        context.getSharedPreferences("shtestpref", Context.MODE_PRIVATE).edit()
                .putString("shtestmoderesult", result).commit();
    }
}
