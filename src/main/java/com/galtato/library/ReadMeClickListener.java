package com.galtato.library;

import android.app.AlertDialog;
import android.view.View;

/**
 * "ReadMe": a short help of this screen.
 */
class ReadMeClickListener implements View.OnClickListener {

    /**
     * This text names the buttons and options by their on-screen labels, so a renamed or added
     * control needs a matching change here.
     */
    private static final String HELP = "Pick a feature, fill in Title, Message and Data (and Portion, "
            + "Orientation and Speed for a sliding web page), then press Execute Test to receive it as a push.\n"
            + "No dialog: send no title or message. Background app: send the push after the app went home.\n"
            + "Rotation count: turn the screen that many times.\n"
            + "Set Location: use Latitude and Longitude as the manual location.\n"
            + "Env Check: what the library lacks. Details: app key, install id, version, push id and host.\n"
            + "SelfTestMode: show each log the library sends in the Result row.";

    private final SelftestActivity activity;

    ReadMeClickListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null listener on Close means the button just dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Galtato self test")
                .setMessage(HELP)
                .setPositiveButton("Close", null)
                .show();
    }
}
