package com.galtato.library;

import android.view.View;

import com.galtato.library.api.UriUtil;
import com.galtato.library.api.install.InstallManager;
import com.galtato.library.base.GaltaTo;
import com.galtato.library.base.GaltatoText;
import com.galtato.library.gcm.GcmUtil;

/**
 * "Details": what the library runs with.
 */
class DetailsClickListener implements View.OnClickListener {

    private final SelftestActivity activity;

    DetailsClickListener(SelftestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The values are read again on every click, so an install id or push id that arrives after
        // the screen opened still shows. A null value prints as the text "null".
        activity.resultValue.setText("App key: " + GaltaTo.getAppKey(activity)
                + "\nInstall id: " + InstallManager.INSTANCE.getInstallId(activity)
                + "\nLibrary version: " + GaltatoText.SHLIBRARY_VERSION
                + "\nPush id: " + GcmUtil.getRegistrationId(activity)
                + "\nHost: " + UriUtil.getHostUri(activity));
    }
}
