/*
 * Reports connectivity as a NetworkStatus on request and pushes a fresh status through the
 * callback center on each connectivity broadcast.
 */
package galnofen.android.impl.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import galnofen.android.impl.NetworkStatus;
import galnofen.android.impl.UpdateNetworkStatusCallback;
import galnofen.android.impl.callback.CallbackCenter;

/**
 * The phone's connectivity as a NetworkStatus; each change is told on the system channel.
 */
public class NetworkStatusHandler {

    private final ConnectivityManager connectivity;

    public NetworkStatusHandler(Context context, final CallbackCenter callbackCenter) {
        this.connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The receiver stays registered on the given context; each broadcast reads the current
        // status, not the intent's extras.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                callbackCenter.getCallbackOnDefaultAndSystemChannel(UpdateNetworkStatusCallback.class, null, false)
                        .onUpdateNetworkStatus(getNetworkStatus());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public NetworkStatus getNetworkStatus() {
        // No connectivity service or no active network counts as offline; a network counts as
        // online only when isConnected is true.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return new NetworkStatus(info != null && info.isConnected());
    }
}
