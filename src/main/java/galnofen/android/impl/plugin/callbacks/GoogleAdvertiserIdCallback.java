/*
 * Callback that receives an advertising id as a string.
 */
package galnofen.android.impl.plugin.callbacks;

public interface GoogleAdvertiserIdCallback {

    void onGoogleAdvertiserIdReceived(String advertisingId);
}
