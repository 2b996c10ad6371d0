package com.pelvirel.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Permission helper class
 */
public class MEKPermissionHelper {

    /**
     * Return codes of checkPermissionAndRequest. Compare against these names. PERMISSION_DENIED is
     * never returned by that method.
     */
    public static final int PERMISSION_DENIED = 3;
    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_NEEDEXPLANATION = 2;
    public static final int PERMISSION_REQUESTED = 1;

    /**
     * Check permission
     * @param context
     * @param permission
     * @return
     */
    public static boolean checkPermission(Context context, String permission) {
        // Checks only whether this app holds the permission, using the compat check so it also
        // works below API 23.
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                context, permission));
    }

    /**
     * Check permission and request permission if necessary.
     * @param activity
     * @param permission
     * @param requestCode
     * @return
     */
    public static int checkPermissionAndRequest(Activity activity, String permission, int requestCode) {
        // If the permission is missing and a rationale should be shown, no request is made. The
        // caller must explain first and then call requestPermission. After PERMISSION_REQUESTED,
        // the answer arrives later in the activity's permission-result callback with this
        // requestCode.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return PERMISSION_NEEDEXPLANATION;
            } else {
                ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
                return PERMISSION_REQUESTED;
            }
        }
        return PERMISSION_GRANTED;
    }

    /**
     * Check permission
     * @param permission
     * @param context
     * @return
     */
    public static boolean checkPermissionGranted(String permission, Context context) {
        // Unlike checkPermission, this also passes when the calling process of an IPC holds the
        // permission, not only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check if a specific permission is granted in a set of results.
     * @param grantResults
     * @param permissionIndex  Index of the specific permission to check.
     * @return
     */
    public static boolean isPermissionGrantedInResults(int[] grantResults, int permissionIndex) {
        // The bounds check comes first, so an index past the end gives false instead of throwing.
        // For example, an interrupted request can deliver empty results.
        return (grantResults.length > permissionIndex &&
                grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Check if a specific permission is granted in a set of results.
     * @param grantResults
     * @param permissions
     * @param permission
     * @return
     */
    public static boolean isPermissionGrantedInResults(int[] grantResults, String[] permissions, String permission) {
        // permissions and grantResults line up by position. The scan runs from the end, so a
        // duplicated permission is decided by its last entry. A permission that is not found gives
        // false.
        for (int i = permissions.length - 1; i >= 0; --i) {
            if (permission.equals(permissions[i])) {
                return isPermissionGrantedInResults(grantResults, i);
            }
        }
        return false;
    }

    public static boolean openAppSettings(Activity activity, int addFlags) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The settings screen is addressed by a "package:" URI holding this app's package
            // name.
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);

            // Zero means no extra flags. Non-zero flags are OR-ed into the intent.
            if (addFlags != 0) {
                intent.addFlags(addFlags);
            }

            activity.startActivity(intent);
            return true;
        }
        catch (Exception e) {
            // Any failure to start the screen, such as no activity handling the intent, is logged
            // and reported as false rather than thrown.
            MEKLog.e("MEKPermissionHelper", "openCameraSettings error", e);
        }
        return false;
    }

    public static boolean openSystemNfcSettings(Activity activity, int addFlags) {
        try {
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);

            if (addFlags != 0) {
                intent.addFlags(addFlags);
            }

            activity.startActivity(intent);
            return true;
        }
        catch (Exception e) {
            MEKLog.e("MEKPermissionHelper", "openNfcSettings error", e);
        }
        return false;
    }


    /**
     * Request permission.
     * @param activity
     * @param permission
     * @param requestCode
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
    }

    /**
     * Request permissions.
     * @param activity
     * @param permissions
     * @param requestCode
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Check if should show request permission rationale.
     * @param activity
     * @param permission
     * @return
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

}
