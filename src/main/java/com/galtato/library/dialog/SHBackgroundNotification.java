package com.galtato.library.dialog;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galtato.library.base.GaltatoText;
import com.galtato.library.gcm.GcmMessage;

/**
 * Shows a push as a system notification while the app is in the background. The notification's
 * id is the push code; tapping it accepts the push, dismissing it declines it.
 */
public class SHBackgroundNotification {

    private final Context context;

    private final Bundle extras;

    public SHBackgroundNotification(Context context, Bundle extras) {
        this.context = context;
        this.extras = extras;
    }

    public void display() {
        GcmMessage message = new GcmMessage(extras);
        // With no title, the app's label is used.
        String title = message.title != null ? message.title
                : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // msg is preferred and alert is the fallback.
        String text = message.msg != null ? message.msg : message.alert;

        Notification notification = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setContentIntent(result(GaltatoText.BROADCAST_GALTATO_ACCEPTED, message.code))
                .setDeleteIntent(result(GaltatoText.BROADCAST_GALTATO_DECLINED, message.code))
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A new push with the same code replaces the notification already shown for that code.
        manager.notify(message.code, notification);
    }

    private PendingIntent result(String action, int code) {
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        // Limits the broadcast to this app's receivers.
        intent.setPackage(context.getPackageName());
        // Accept and decline use different actions, so their PendingIntents stay apart.
        // FLAG_UPDATE_CURRENT puts the latest extras on an existing one with the same action and
        // code.
        return PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
