package galnofen.android.impl;

import galnofen.android.Callback;

/**
 * Told, on the system channel, each time the network status changes.
 */
public interface UpdateNetworkStatusCallback extends Callback {
    void onUpdateNetworkStatus(NetworkStatus networkStatus);
}
