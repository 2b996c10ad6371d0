/*
 * Stand-in for Google Play services' GcmReceiver, the receiver of the system's cloud-message broadcast
 * (com.google.android.c2dm.intent.RECEIVE). It starts the app's listener service with the intent; the wake lock the
 * real one holds is not needed here.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent);
    }

    public static ComponentName startWakefulService(Context context, Intent intent) {
        return context.startService(intent);
    }

    public static boolean completeWakefulIntent(Intent intent) {
        return intent != null;
    }
}
