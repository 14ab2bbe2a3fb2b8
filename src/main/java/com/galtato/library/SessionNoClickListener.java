package com.galtato.library;

import android.text.TextUtils;
import android.view.View;

import com.galtato.library.api.log.GaltatoLogManager;

/**
 * "Session No": the session id the server gave.
 */
class SessionNoClickListener implements View.OnClickListener {

    private final SelftestActivity activity;

    SessionNoClickListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String sessionId = GaltatoLogManager.getSessionId(activity);
        // TextUtils.isEmpty covers both null and "", so a missing or empty id shows "No session
        // yet".
        activity.resultValue.setText(TextUtils.isEmpty(sessionId) ? "No session yet" : "Session: " + sessionId);
    }
}
