package com.galtato.library;

import android.view.View;

/**
 * "Beacon test": sends a beacon push (8012) with the Title and Message.
 */
class BeaconTestClickListener implements View.OnClickListener {

    private final SelftestActivity activity;

    BeaconTestClickListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This uses the same payload and send path as Execute Test, so No dialog and Background
        // app apply here too.
        ExecuteTestClickListener.send(activity, ExecuteTestClickListener.newPayload(activity, 8012));
    }
}
