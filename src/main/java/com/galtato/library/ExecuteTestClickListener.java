package com.galtato.library;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.UUID;

/**
 * "Execute Test": builds a payload the way a real push arrives and sends it.
 */
class ExecuteTestClickListener implements View.OnClickListener {

    /** Push code of each feature, by spinner position; Simple message and Feedback show the plain alert. */
    private static final int[] FEATURE_CODES = {8000, 8004, 8005, 8008, 8009, 8001, 8011};

    private final SelftestActivity activity;

    ExecuteTestClickListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // testStage is the spinner position. Any value outside 0 to 6, including the case where no
        // selection was made, stops here before anything is sent.
        if (activity.testStage < 0 || activity.testStage >= FEATURE_CODES.length) {
            activity.resultValue.setText("Pick a feature to test");
            return;
        }
        Bundle extras = newPayload(activity, FEATURE_CODES[activity.testStage]);
        // "d" is always sent, even when empty. "p", "o" and "s" are left out when blank.
        extras.putString("d", text(activity.dataInput));
        putIfFilled(extras, "p", activity.portionInput);
        putIfFilled(extras, "o", activity.orientationInput);
        putIfFilled(extras, "s", activity.speedInput);
        activity.putDataPayload(extras, text(activity.option1Input), text(activity.option2Input),
                text(activity.option3Input), true);
        send(activity, extras);

        try {
            // The push goes out before any rotation starts. A blank or non-numeric count means no
            // rotation.
            activity.restartAfterDelay(Integer.parseInt(text(activity.rotationInput)));
        } catch (NumberFormatException e) {
            // no rotation asked
        }
    }

    /**
     * A payload with the code, a new message id, the title and message (unless "No dialog" is
     * checked) and the "aps" string.
     */
    static Bundle newPayload(SelftestActivity activity, int code) {
        Bundle extras = new Bundle();
        // The code and every other value are put as strings, matching how push extras arrive.
        extras.putString("c", Integer.toString(code));
        // A fresh random id on each send makes two sends with the same inputs distinct messages.
        extras.putString("i", UUID.randomUUID().toString());
        String title = null;
        String message = null;
        if (!activity.noDialogCheck.isChecked()) {
            title = text(activity.titleInput);
            message = text(activity.messageInput);
            extras.putString("t", title);
            extras.putString("m", message);
        }
        // When No dialog is checked, title and message reach putApsPayload as null.
        activity.putApsPayload(extras, title, message);
        return extras;
    }

    /** Sends the payload now, or after sending the app home when "Background app" is checked. */
    static void send(SelftestActivity activity, Bundle extras) {
        if (activity.backgroundCheck.isChecked()) {
            activity.sendAndGoHome(extras);
        } else {
            activity.broadcastPayload(extras);
        }
    }

    private static void putIfFilled(Bundle extras, String key, EditText input) {
        String value = text(input);
        if (!TextUtils.isEmpty(value)) {
            extras.putString(key, value);
        }
    }

    static String text(EditText input) {
        // The text is trimmed, so a field of only spaces counts as empty.
        return input.getText().toString().trim();
    }
}
