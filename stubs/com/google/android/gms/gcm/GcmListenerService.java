/*
 * Stand-in for Google Play services' GcmListenerService: takes the cloud-message intent that GcmReceiver started it
 * with and hands the message on: its "from" and the remaining extras to onMessageReceived, or onDeletedMessages /
 * onSendError by "message_type".
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
            String type = extras.getString("message_type");
            if ("deleted_messages".equals(type)) {
                onDeletedMessages();
            } else if ("send_error".equals(type)) {
                onSendError(extras.getString("google.message_id"), extras.getString("error"));
            } else {
                String from = extras.getString("from");
                extras.remove("from");
                extras.remove("message_type");
                onMessageReceived(from, extras);
            }
        } finally {
            GcmReceiver.completeWakefulIntent(intent);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onSendError(String msgId, String error) {
    }
}
