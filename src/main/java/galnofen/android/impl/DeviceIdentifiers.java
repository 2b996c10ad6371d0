package galnofen.android.impl;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import galnofen.android.DeviceIdentifier;
import galnofen.android.impl.app.AppTracker;

/**
 * The identifiers of this device and install; one the device does not give is empty.
 */
public class DeviceIdentifiers {

    private final Context context;
    private final AppTracker appTracker;

    public DeviceIdentifiers(Context context, AppTracker appTracker) {
        this.context = context;
        this.appTracker = appTracker;
    }

    public DeviceIdentifier getInstallId() {
        return new DeviceIdentifier(appTracker.getInstallId());
    }

    public DeviceIdentifier getAndroidId() {
        return new DeviceIdentifier(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public DeviceIdentifier getTelephonyDeviceId() {
        try {
            return new DeviceIdentifier(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (RuntimeException e) {
            return new DeviceIdentifier(null);
        }
    }

    public DeviceIdentifier getMacAddress() {
        try {
            return new DeviceIdentifier(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
        } catch (RuntimeException e) {
            return new DeviceIdentifier(null);
        }
    }
}
