package com.galtato.library.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galtato.library.base.GaltaTo;
import com.galtato.library.base.GaltatoText;
import com.galtato.library.gcm.GcmMessage;

/**
 * Shows a push as a dialog on the activity in front; its buttons accept, decline or postpone it.
 */
public class SHForegroundNotification {

    private final Context context;

    private final Bundle extras;

    private SHForegroundNotification(Context context, Bundle extras) {
        this.context = context;
        this.extras = extras;
    }

    public static SHForegroundNotification getDialogInstance(Context context, Bundle extras) {
        return new SHForegroundNotification(context, extras);
    }

    public void display() {
        final Activity activity = GaltaTo.INSTANCE.getCurrentActivity();
        // With no activity in front, the push is dropped without a dialog or broadcast.
        if (activity == null) {
            return;
        }
        // This changes the caller's Bundle, and the package name then goes out with every button's
        // broadcast.
        extras.putString(GaltatoText.SHPACKAGENAME, context.getPackageName());
        final GcmMessage message = new GcmMessage(extras);
        // display may run on the service's worker thread, and the AlertDialog must be built on the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(message.title)
                        .setMessage(message.msg)
                        .setPositiveButton(GaltatoText.GALTATO_YES, result(GaltatoText.BROADCAST_GALTATO_ACCEPTED, message))
                        .setNegativeButton(GaltatoText.GALTATO_CANCEL, result(GaltatoText.BROADCAST_GALTATO_DECLINED, message))
                        .setNeutralButton(GaltatoText.GALTATO_LATER, result(GaltatoText.BROADCAST_GALTATO_POSTPONED, message))
                        .show();
            }
        });
    }

    private DialogInterface.OnClickListener result(final String action, final GcmMessage message) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(action);
                intent.putExtras(extras);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                // An accepted code 8000 also opens message.data as a URI. context need not be an
                // activity, so FLAG_ACTIVITY_NEW_TASK is required to start it.
                if (GaltatoText.BROADCAST_GALTATO_ACCEPTED.equals(action) && message.code == 8000) {
                    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(message.data));
                    view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(view);
                }
            }
        };
    }
}
