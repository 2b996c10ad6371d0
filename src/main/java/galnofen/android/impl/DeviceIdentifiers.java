/*
 * Wraps this install's and device's identifiers in DeviceIdentifier values. The install id is a
 * random UUID written to the "galnofen_device" preferences the first time this class is built, and
 * read back on later builds. The Android id is read once in the constructor. The telephony device
 * id and the Wi-Fi MAC are looked up again on each call.
 */
package galnofen.android.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import galnofen.android.DeviceIdentifier;

/**
 * The identifiers of this install and device. The install id is made once and kept; an id the
 * app has no permission for stays empty.
 */
public class DeviceIdentifiers {

    private final DeviceIdentifier installId;
    private final DeviceIdentifier androidId;
    private final Context context;

    public DeviceIdentifiers(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences("galnofen_device", Context.MODE_PRIVATE);
        String id = prefs.getString("installId", null);
        // The id is made only when none is stored, so it lasts for as long as the app's
        // preferences do.
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before the constructor returns.
            prefs.edit().putString("installId", id).commit();
        }
        this.installId = new DeviceIdentifier(id);
        this.androidId = new DeviceIdentifier(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public DeviceIdentifier getInstallId() {
        return installId;
    }

    public DeviceIdentifier getAndroidId() {
        return androidId;
    }

    public DeviceIdentifier getTelephonyDeviceId() {
        try {
            // A refused permission raises SecurityException, which is a RuntimeException, so it
            // ends in an empty identifier.
            return new DeviceIdentifier(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (RuntimeException e) {
            return new DeviceIdentifier(null);
        }
    }

    public DeviceIdentifier getMacAddress() {
        try {
            return new DeviceIdentifier(((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
        } catch (RuntimeException e) {
            return new DeviceIdentifier(null);
        }
    }
}
