package com.galtato.library;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;

import com.galtato.library.base.GaltaTo;

/**
 * "Env Check": lists what the library needs from the app and lacks.
 */
class EnvCheckClickListener implements View.OnClickListener {

    private final SelftestActivity activity;

    EnvCheckClickListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StringBuilder missing = new StringBuilder();
        if (TextUtils.isEmpty(GaltaTo.getAppKey(activity))) {
            missing.append("\napp key");
        }
        if (!granted(Manifest.permission.INTERNET)) {
            missing.append("\nINTERNET permission");
        }
        if (!granted(Manifest.permission.ACCESS_NETWORK_STATE)) {
            missing.append("\nACCESS_NETWORK_STATE permission");
        }
        // Either location permission is enough; this is reported only when both are missing.
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            missing.append("\nlocation permission");
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network are both reported as "active
        // network".
        if (cm == null || cm.getActiveNetworkInfo() == null) {
            missing.append("\nactive network");
        }
        // Each missing item goes on its own line after "Missing:", for example "Missing:\napp
        // key\nINTERNET permission".
        activity.resultValue.setText(missing.length() == 0 ? "OK" : "Missing:" + missing);
    }

    private boolean granted(String permission) {
        // Outside an IPC call, this checks the app's own grant.
        return activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
