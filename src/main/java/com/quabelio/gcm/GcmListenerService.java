/*
 * Receives GCM downstream messages, logs the sender and message text, and posts each message as a
 * notification that opens MainActivity. After posting, it sets AppState.hasNewMessage so other
 * code can tell that a message arrived.
 */
package com.quabelio.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quabelio.smartplugtr.MainActivity;
import com.quabelio.smartplugtr.util.AppState;

import digimagus.quabelio.acplug.R;

import java.util.Random;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A bundle with no message key gives null here, and the notification is then built with
        // null content text.
        String message = data.getString("message");
        Log.d("GcmListenerService", "From: " + from);
        Log.d("GcmListenerService", "Message: " + message);
        // Both branches are empty, so topic messages and direct messages are handled the same way
        // below.
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }
        showNotification(message);
    }

    private void showNotification(String message) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setClass(this, MainActivity.class);
        // A launcher-style MAIN intent with these flags brings an existing app task to the front
        // instead of stacking a new MainActivity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.icon_plug)
                .setContentTitle("GCM Message")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id makes each message a separate notification instead of replacing the last
        // one; only two equal ids would overwrite each other.
        notificationManager.notify(new Random().nextInt()/* ID of notification */, notificationBuilder.build());
        AppState.hasNewMessage = true;
    }
}
