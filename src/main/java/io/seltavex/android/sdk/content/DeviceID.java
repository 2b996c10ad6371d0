/*
 * Builds two device identifiers and keeps them in static arrays indexed by IDVersion ordinal, each
 * paired with a type code. V1 joins a fixed prefix, the build serial and the Android ID. V2
 * prefers the advertising ID, then the current user account, and otherwise copies V1's id and
 * type. DeviceIDTask fills both in executeTask, and isSharedResultReady turns true once V2 is set.
 * DeviceID instances only read the shared arrays, so every instance returns the same values.
 */
package io.seltavex.android.sdk.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.pelvirel.android.ads.AdvertisingIdClient;
import com.pelvirel.android.util.MEKAccountHelper;
import com.pelvirel.android.util.MEKTask;

public final class DeviceID {

    /**
     * Sizing both arrays from the enum keeps ordinal indexing in range for every version. A slot
     * stays null until its generator runs.
     */
    private static String ids_[] = new String[IDVersion.values().length];
    private static String types_[] = new String[IDVersion.values().length];

    private static final String IDTYPE_ANDROID_SERIAL_AND_ANDROIDID = "101";
    private static final String IDTYPE_ANDROID_ADVERTISINGID = "102";
    private static final String IDTYPE_ANDROID_USERACCOUNT = "103";

    public enum IDVersion {
        V1, V2
    }

    private static String getDeviceIDStatic(IDVersion ver) {
        return ids_[ver.ordinal()];
    }

    private static String getDeviceIDTypeStatic(IDVersion ver) {
        return types_[ver.ordinal()];
    }

    private static void setIdAndType(IDVersion ver, String id, String type) {
        ids_[ver.ordinal()] = id;
        types_[ver.ordinal()] = type;
    }

    @SuppressLint("HardwareIds")
	private static void generateDeviceIdV1(Context context) {
        // The result has the form "android|<serial>|<androidId>". A null Android ID becomes the
        // text "null" through string concatenation.
        String id = "android|";
        id += Build.SERIAL;
        id += "|" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        setIdAndType(IDVersion.V1, id, IDTYPE_ANDROID_SERIAL_AND_ANDROIDID);
    }

    private static void generateDeviceIdV2(Context context) {
        String id = null;
        // Any failure while fetching the advertising ID is swallowed, leaving id null so the
        // account source is tried next.
        try {
            id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception ignore) {
        }
        if (id != null) {
            setIdAndType(IDVersion.V2, id, IDTYPE_ANDROID_ADVERTISINGID);
        } else {
            id = MEKAccountHelper.getCurrentUserAccount(context);
            if (id != null) {
                setIdAndType(IDVersion.V2, id, IDTYPE_ANDROID_USERACCOUNT);
            } else {
                // use the device id V1 to generate device id V2
                final String oldID = getDeviceIDStatic(IDVersion.V1);
                // executeTask runs V1 first, so this branch generates V1 only when V2 is built
                // without it.
                if (oldID == null) {
                    generateDeviceIdV1(context);
                }
                setIdAndType(IDVersion.V2, getDeviceIDStatic(IDVersion.V1), getDeviceIDTypeStatic(IDVersion.V1));
            }
        }
    }

    public String getDeviceID(IDVersion ver) {
        return getDeviceIDStatic(ver);
    }

    public String getDeviceIDType(IDVersion ver) {
        return getDeviceIDTypeStatic(ver);
    }

    private DeviceID() {
    }

    /**
     * Creates a fresh task for each call. Results land in the shared static arrays and can be read
     * afterwards through the task's getDeviceID().
     */
    public static void getDeviceID(final int taskKey, final Context context, final MEKTask.MEKTaskCallback callback) {
        new DeviceIDTask(taskKey, context).execute(callback);
    }

    public static class DeviceIDTask extends MEKTask {

        private Context context_;
        private DeviceID deviceID_;

        public DeviceIDTask(int key, Context context) {
            super(key);
            this.context_ = context;
            this.deviceID_ = new DeviceID();
        }

        @Override
        protected void executeTask() {
            // A null context leaves both IDs unset, so isSharedResultReady stays false unless an
            // earlier run already filled V2.
            if (context_ == null) {
                return;
            }
            generateDeviceIdV1(context_);
            generateDeviceIdV2(context_);
        }

        @Override
        public boolean isSharedResultReady() {
            return deviceID_.getDeviceID(DeviceID.IDVersion.V2) != null;
        }

        public DeviceID getDeviceID() {
            return deviceID_;
        }
    }
}
