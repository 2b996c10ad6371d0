/*
 * Collects device and application facts for the SDK (package metadata, permissions, accounts,
 * display size, network and process state, a hashed device identifier) and converts between nested
 * Map/List data and Android Bundle/Parcelable trees. Callers get the lazily created shared
 * instance from sharedInstance and call its instance methods; the class keeps no state besides
 * that instance and the hex lookup table. hasPermission joins a manifest check with a runtime
 * grant check and gates the account lookups, which getDeviceID combines with the Android ID and
 * MAC address. toBundle and toParcelableArrayList recurse into each other, as do toMap and toList,
 * so nested maps become nested Bundles and lists become ArrayLists of Bundles or
 * PrimitiveParcelable wrappers, and back.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;

import com.solvefen.lib.propeller.PropellerSDKUtil;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.RequestLogger;
import com.turbomanage.httpclient.android.AndroidHttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Contains common operations performed in the SDK.
 */
public class fuelutil {

    /**
     * Null until the first sharedInstance call creates it; the same object is returned afterwards.
     */
    private static fuelutil sInstance = null;
    /**
     * Lookup table indexed by a 4-bit value 0..15, giving its lowercase hex digit.
     */
    private static char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

    /**
     * Private, so instances come only from sharedInstance.
     */
    private fuelutil()
    {

    }

    /**
     * Writes each byte as two lowercase hex characters, high nibble first, so the output is twice
     * the input length; null input gives null and an empty array gives an empty string.
     */
    private String bytesToHex(byte[] bytes){

        if (bytes == null) {
            return null;
        }

        int byteCount = bytes.length;
        char[] chars = new char[byteCount * 2];
        for (int j = 0; j < byteCount; j++) {
            // Masking turns a signed byte into 0..255 so the shift below never sees a negative
            // value; e.g. byte 0xAB (-85) gives v=171, high nibble 10 -> 'a', low nibble 11 ->
            // 'b'.
            int v = bytes[j] & 0xFF;
            chars[j * 2] = HEX_ARRAY[v >>> 4];
            chars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }

        return new String(chars);
    }

    /**
     * Returns an empty array, never null, when GET_ACCOUNTS is not both declared and granted, so
     * callers can loop over the result without a null check.
     */
    private Account[] getDeviceAccounts(Context context, String accountType) {

        Account[] accounts;
        if (!hasPermission(context, Manifest.permission.GET_ACCOUNTS)) {

            accounts = new Account[]{};

        } else {

            AccountManager accountManager = AccountManager.get(context);
            // A null or empty type asks for accounts of every type.
            if (TextUtils.isEmpty(accountType)) {
                accounts = accountManager.getAccounts();
            } else {
                accounts = accountManager.getAccountsByType(accountType);
            }
        }

        return accounts;
    }

    /**
     * Path used below HONEYCOMB_MR2, taking width and height from Display's older getters.
     */
    private Point getRawDisplaySize(Display display) {
        return new Point(display.getWidth(), display.getHeight());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private Point getRawDisplaySizePost13(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Point getRawDisplaySizePost14(Display display) {
        Point size = new Point();
        try {
            // Try the device-specific methods to get raw resolution
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            size.x = (Integer) mGetRawW.invoke(display);
            size.y = (Integer) mGetRawH.invoke(display);
        } catch (Exception ignored) {
            // Anything goes wrong - fall back to method built-in to the API
            display.getSize(size);
        }
        return size;
    }

    /**
     * getRealSize reports the full display size, including areas taken by system decorations.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Point getRawDisplaySizePost17(Display display) {
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    /**
     * True only when the app's own package lists the permission in requestedPermissions by exact
     * string match; a null context or empty permission gives false. GET_PERMISSIONS is passed
     * because requestedPermissions is filled only when that flag is requested.
     */
    private boolean hasDefinedPermission(Context context, String permission) {

        if (context==null || TextUtils.isEmpty(permission)) {
            return false;
        }

        boolean hasDefinedPermission = false;
        PackageInfo packageInfo = PropellerSDKUtil.getPackageInfo(context, context.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (packageInfo!=null) {
            String[] permissionNames = packageInfo.requestedPermissions;
            if (permissionNames!=null) {
                for (String aPermission : permissionNames) {
                    if (aPermission.equals(permission)) {
                        hasDefinedPermission = true;
                        break;
                    }
                }
            }
        }

        return hasDefinedPermission;
    }

    /**
     * Below API 23 permissions are granted at install time, so declaring one is enough and this
     * returns true; from M on the runtime grant state is asked.
     */
    private boolean hasGrantedPermission(Context context, String permission) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return hasGrantedPermission23(context, permission);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasGrantedPermission23(Context context, String permission) {
        int checkResult = ActivityCompat.checkSelfPermission(context, permission);
        return (checkResult== PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static fuelutil sharedInstance() {

        if (sInstance == null) {
            sInstance = new fuelutil();
        }

        return sInstance;
    }

    /**
     * Builds the target as files dir + INTERNAL_STORAGE_FOLDER + optional subfolder by plain
     * string concatenation, with no separators added, so the constant and subfolder must carry
     * their own slashes; then hands one item to a new fueldownloader through execute, with
     * outcomes reported to downloaderListener.
     */
    public void downloadFile(Context context,
                                    String itemPath,
                                    String dstInternalSubFolder,
                                    String dstFileName,
                                    fueldownloader.fuelDownloaderListener downloaderListener) {

        StringBuilder builder = new StringBuilder();
        builder.append(context.getFilesDir().getAbsolutePath());
        builder.append(fuelconstants.INTERNAL_STORAGE_FOLDER);
        if (!TextUtils.isEmpty(dstInternalSubFolder)) {
            builder.append(dstInternalSubFolder);
        }

        File downloadFile = new File(builder.toString(), dstFileName);
        fueldownloader downloader = new fueldownloader(true, downloaderListener);
        downloader.execute(new fueldownloader.fueldownloaderitem[]{
                new fueldownloader.fueldownloaderitem(itemPath, downloadFile),
        });
    }
    /**
     * Reads ANDROID_ID through the application context's content resolver.
     */
    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns versionCode, or -1 when the context is null or the package info cannot be read,
     * which keeps "unknown" apart from a real code.
     */
    public int getApplicationBuildNumber(Context context) {

        int buildNumber = -1;
        if (context!=null) {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = getPackageInfo(context, packageName);
            if (packageInfo==null) {
                Log.d("FuelIgniteEngine", "Unable to retrieve the application version code for " + packageName);
            } else {
                buildNumber = packageInfo.versionCode;
            }
        }

        return buildNumber;
    }

    /**
     * Returns 0 when application info is not found; context is dereferenced before any check, so
     * it must not be null.
     */
    public int getApplicationIconResId(Context context) {

        int iconResId = 0;
        String packageName = context.getPackageName();
        ApplicationInfo applicationInfo = getApplicationInfo(context, packageName);
        if (applicationInfo==null) {
            Log.e("FuelIgniteEngine", "Unable to retrieve the application icon for " + packageName);
        } else {
            iconResId = applicationInfo.icon;
        }

        return iconResId;
    }

    /**
     * Null when context is null, name is empty, or the package is not installed;
     * NameNotFoundException is logged as a warning rather than rethrown.
     */
    public ApplicationInfo getApplicationInfo(Context context, String name) {

        ApplicationInfo applicationInfo = null;
        if (context!=null && !TextUtils.isEmpty(name)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                applicationInfo = packageManager.getApplicationInfo(name, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("FuelIgniteEngine", "Unable to find package name " + name, e);
            }
        }

        return applicationInfo;
    }

    /**
     * Resolves the label through PackageManager.getApplicationLabel; null when context is null or
     * application info is missing.
     */
    public String getApplicationLabel(Context context) {

        String label = null;
        if (context!=null) {
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = getApplicationInfo(context, packageName);
            if (applicationInfo == null) {
                Log.e("FuelIgniteEngine", "Unable to retrieve the application label for " + packageName);
            } else {
                PackageManager packageManager = context.getPackageManager();
                label = packageManager.getApplicationLabel(applicationInfo).toString();
            }
        }

        return label;
    }

    /**
     * Returns versionName, or null when context is null, the package is not found, or the package
     * has no versionName.
     */
    public String getApplicationVersionNumber(Context context) {

        String versionNumber = null;
        if (context!=null) {
            PackageInfo packageInfo = getPackageInfo(context, context.getPackageName());
            if (packageInfo != null) {
                versionNumber = packageInfo.versionName;
            }
        }

        return versionNumber;
    }

    /**
     * Builds a new AndroidHttpClient on each call with the given user agent, connect and read
     * timeouts of 45000, up to 3 retries, and a logger that drops everything.
     */
    public AsyncHttpClient getHttpClient(Context context, String userAgent) {

        AndroidHttpClient httpClient = new AndroidHttpClient(context, userAgent);

        httpClient.setConnectionTimeout(45000);
        httpClient.setReadTimeout(45000);
        httpClient.setMaxRetries(3);

        // The logger reports logging as disabled and every callback is empty, so requests and
        // responses are never logged.
        RequestLogger logger = new RequestLogger()
        {
            @Override
            public boolean isLoggingEnabled() {
                return false;
            }

            @Override
            public void log(String message) {

            }

            @Override
            public void logRequest(HttpURLConnection conn, Object content) throws IOException {

            }

            @Override
            public void logResponse(HttpResponse res) {

            }
        };
        httpClient.setRequestLogger(logger);

        return httpClient;
    }

    public String getUrlPath(Uri uri) {

        String path;
        if (uri == null) {
            path = null;
        } else {
            // Join the decoded path segments, each prefixed with '/'
            path = "";
            List<String> segments = uri.getPathSegments();
            for (String segment : segments) {
                path += "/" + segment;
            }
        }
        return path;
    }

    public String getBaseUrl(Uri uri) {

        String s;
        if (uri==null) {
            s = null;
        } else {

            String scheme = uri.getScheme();
            String authority = uri.getEncodedAuthority();
            s = "";
            if (scheme!=null) {
                s += scheme;
                s += "://";
            }
            if (authority!=null) {
                s += authority;
            }
        }

        return s;
    }

    /**
     * Country code of the default locale, which is an empty string when the locale has no country.
     */
    public String getCountry() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * Scans accounts of every type and returns the first whose name and type are both non-empty
     * and whose name matches the email pattern, as (name, type); null when none match or the
     * permission is missing.
     */
    public Pair<String,String> getDeviceAccount(Context context) {

        Pair<String,String> account = null;
        Account[] accounts = getDeviceAccounts(context, null);
        for (Account aAccount : accounts) {
            String name = aAccount.name;
            String type = aAccount.type;
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type) && Patterns.EMAIL_ADDRESS.matcher(aAccount.name).matches()) {
                account = new Pair<String,String>(name, type);
                break;
            }
        }

        return account;
    }

    /**
     * Result is "g2_" + ANDROID_ID + the 32-character hex MD5 of account name followed by MAC
     * address. The account is the first email-like Google account, else the first email-like
     * account of any type. If MD5 is unavailable only the prefix and ID are returned.
     */
    public String getDeviceID(Context context)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("g2_");
        String androidID = getAndroidId(context);
        sb.append(androidID);
        StringBuilder hashSource = new StringBuilder();
        String googleAccountName = getGoogleAccountName(context);
        if (TextUtils.isEmpty(googleAccountName)) {
            Pair<String,String> deviceAccount = getDeviceAccount(context);
            if (deviceAccount!=null) {
                googleAccountName = deviceAccount.first;
            }
        }
        // StringBuilder.append of a null String appends the text "null", so a missing account (or
        // MAC address) still adds fixed text to the hash source, e.g. "nullnull" when both are
        // missing.
        hashSource.append(googleAccountName);
        String macAddress = getMACAddress(context);
        hashSource.append(macAddress);
        String md5DeviceID = md5(hashSource.toString());
        if (md5DeviceID!=null) {
            sb.append(md5DeviceID);
        }
        return sb.toString();
    }

    /**
     * Only "com.google" accounts are scanned; the first with a non-empty, email-like name wins,
     * and null is returned when none match or the permission is missing.
     */
    public String getGoogleAccountName(Context context) {

        String googleAccountName = null;
        Account[] accounts = getDeviceAccounts(context, "com.google");
        for (Account aAccount : accounts) {
            String name = aAccount.name;
            if (!TextUtils.isEmpty(name) && Patterns.EMAIL_ADDRESS.matcher(aAccount.name).matches()) {
                googleAccountName = name;
                break;
            }
        }

        return googleAccountName;
    }

    /**
     * Context must not be null; the value comes from the current Wi-Fi connection info.
     */
    public String getMACAddress(Context context) {
        WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wManager.getConnectionInfo().getMacAddress();
    }

    /**
     * e.g. on API 23 this returns "level 23".
     */
    public String getOSVersion() {
        return "level " + Build.VERSION.SDK_INT;
    }

    public PackageInfo getPackageInfo(Context context, String name) {
        return getPackageInfo(context, name, 0);
    }

    /**
     * Null when context is null, name is empty, or the package is not found; the miss is logged at
     * debug level rather than thrown.
     */
    public PackageInfo getPackageInfo(Context context, String name, int flags) {

        PackageInfo packageInfo = null;
        if (context!=null && !TextUtils.isEmpty(name)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                packageInfo = packageManager.getPackageInfo(name, flags);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("FuelIgniteEngine", "Unable to find package name " + name);
            }
        }

        return packageInfo;
    }

    public String getPlatform() {
        return Build.MODEL;
    }

    /**
     * Picks the size method by API level: below 13 the legacy getters, 13 getSize, 14 to 16 the
     * reflective raw getters with fallback, 17 and above getRealSize. Context must not be null.
     */
    public Point getRawDisplaySize(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point size;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            size = getRawDisplaySize(display);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            size = getRawDisplaySizePost13(display);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            size = getRawDisplaySizePost14(display);
        } else {
            size = getRawDisplaySizePost17(display);
        }

        return size;
    }

    /**
     * True only when an active network exists and reports isConnected; otherwise logs and returns
     * false. Context must not be null.
     */
    public boolean hasNetworkConnection(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean hasConnected;
        if (networkInfo==null || !networkInfo.isConnected()) {
            hasConnected = false;
            Log.d("FuelIgniteEngine", "No active network connection found");
        } else {
            hasConnected = true;
        }

        return hasConnected;
    }

    /**
     * Requires the permission to be declared in the manifest and, on API 23+, granted at runtime;
     * the && short-circuits, so the runtime check is skipped for undeclared permissions.
     */
    public boolean hasPermission(Context context, String permission) {
        return (hasDefinedPermission(context, permission) && hasGrantedPermission(context, permission));
    }

    /**
     * Looks for the process whose name equals the package name, and the first match decides. With
     * shouldBeForeground the result is true only for IMPORTANCE_FOREGROUND, otherwise any match
     * counts. False when ActivityManager is unavailable, the list is empty, or nothing matches.
     */
    public boolean isApplicationRunning(Context context, boolean shouldBeForeground) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager==null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos.isEmpty()) {
            return false;
        }

        // Check the list for this application's process
        boolean isRunning = false;
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : processInfos) {
            if (packageName.equals(appProcessInfo.processName)) {
                if (shouldBeForeground) {
                    isRunning = appProcessInfo.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                } else {
                    isRunning = true;
                }
                break;
            }
        }

        return isRunning;
    }

    /**
     * Hashes the bytes from String.getBytes, which uses the platform default charset, and returns
     * 32 lowercase hex characters; null if no MD5 provider exists. s must not be null.
     */
    public String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        digest.update(s.getBytes());
        byte[] messageDigest = digest.digest();
        return bytesToHex(messageDigest);
    }

    /**
     * Converts a map into a Bundle recursively: nested maps become nested Bundles, lists go
     * through toParcelableArrayList, and supported boxed types use the matching typed put. A null
     * map gives null. Any other value type, e.g. Short or Character, throws
     * IllegalArgumentException, and the partly filled bundle is not returned.
     */
    public Bundle toBundle(Map<String, Object> data) throws IllegalArgumentException {

        Bundle bundle;
        if (data == null) {
            bundle = null;
        } else {

            bundle = new Bundle();
            for(String key: data.keySet()) {
                Object aDatum = data.get(key);
                // Skipping means the key is absent from the Bundle, so toMap on the result will
                // not contain it; list elements, by contrast, keep their nulls.
                if (aDatum==null) {
                    // Null values are skipped
                } else if (aDatum instanceof Map) {
                    @SuppressWarnings("unchecked") Map<String, Object> datumMap = (Map<String,Object>)aDatum;
                    Bundle innerBundle = toBundle(datumMap);
                    bundle.putBundle(key, innerBundle);
                } else if (aDatum instanceof List) {
                    @SuppressWarnings("unchecked") List<Object> datumList = (List<Object>)aDatum;
                    ArrayList<Parcelable> parcelableArrayList = toParcelableArrayList(datumList);
                    bundle.putParcelableArrayList(key, parcelableArrayList);
                } else {

                    // Each type is stored with its own typed put so that toMap later sees the same
                    // boxed type back.
                    if (aDatum instanceof Boolean) {
                        bundle.putBoolean(key, (Boolean) aDatum);
                    } else if (aDatum instanceof Byte) {
                        bundle.putByte(key, (Byte) aDatum);
                    } else if (aDatum instanceof Float) {
                        bundle.putFloat(key, (Float) aDatum);
                    } else if (aDatum instanceof Double) {
                        bundle.putDouble(key, (Double) aDatum);
                    } else if (aDatum instanceof Integer) {
                        bundle.putInt(key, (Integer) aDatum);
                    } else if (aDatum instanceof Long) {
                        bundle.putLong(key, (Long) aDatum);
                    } else if (aDatum instanceof String) {
                        bundle.putString(key, (String) aDatum);
                    } else {
                        throw new IllegalArgumentException("Unsupported data type " + aDatum.getClass().getSimpleName());
                    }
                }
            }
        }

        return bundle;
    }

    /**
     * Inverse of toParcelableArrayList: Bundles become maps through toMap and PrimitiveParcelable
     * wrappers are unwrapped with value(). Nulls stay at their positions so indexes line up, and
     * any other Parcelable throws. A null list gives null.
     */
    public List<Object> toList(ArrayList<Parcelable> parcelables) throws IllegalArgumentException {

        List<Object> list;
        if (parcelables==null) {
            list = null;
        } else {
            list = new ArrayList<Object>();
            for(Parcelable aDatum: parcelables) {

                if (aDatum==null) {
                    list.add(null);
                } else if (aDatum instanceof Bundle) {
                    Bundle aDatumBundle = (Bundle) aDatum;
                    Map<String, Object> aDatumMap = toMap(aDatumBundle);
                    list.add(aDatumMap);
                } else if (aDatum instanceof PrimitiveParcelable) {
                    PrimitiveParcelable aDatumParcelablePrimitive = (PrimitiveParcelable) aDatum;
                    Object value = aDatumParcelablePrimitive.value();
                    list.add(value);
                } else {
                    throw new IllegalArgumentException("Unsupported data type " + aDatum.getClass().getSimpleName());
                }
            }
        }

        return list;
    }

    /**
     * Inverse of toBundle: nested Bundles become maps, any ArrayList goes through toList, and null
     * or supported boxed values are copied unchanged; any other type throws
     * IllegalArgumentException. A null bundle gives null.
     */
    public Map<String, Object> toMap(Bundle bundle) throws IllegalArgumentException {

        Map<String, Object> map;
        if (bundle==null) {
            map = null;
        } else {
            map = new HashMap<String, Object>();
            for(String key: bundle.keySet()) {

                Object aBundleValue = bundle.get(key);
                if (aBundleValue instanceof Bundle) {
                    Bundle bundleValue = (Bundle) aBundleValue;
                    Map<String, Object> dataMap = toMap(bundleValue);
                    map.put(key, dataMap);
                } else if (aBundleValue instanceof ArrayList) {
                    // Every ArrayList found is treated as a list of Parcelables, as produced by
                    // toParcelableArrayList.
                    @SuppressWarnings("unchecked") ArrayList<Parcelable> parcelableArrayValue = (ArrayList<Parcelable>) aBundleValue;
                    List<Object> list = toList(parcelableArrayValue);
                    map.put(key, list);
                } else if (aBundleValue==null
                        || aBundleValue instanceof Boolean
                        || aBundleValue instanceof Byte
                        || aBundleValue instanceof Float
                        || aBundleValue instanceof Double
                        || aBundleValue instanceof Integer
                        || aBundleValue instanceof Long
                        || aBundleValue instanceof String) {
                    map.put(key, aBundleValue);
                } else {
                    throw new IllegalArgumentException("Unsupported data type " + aBundleValue.getClass().getSimpleName());
                }
            }
        }

        return map;
    }

    /**
     * Converts a list element by element, keeping nulls in place, turning maps into Bundles via
     * toBundle and wrapping boxed primitives and strings in PrimitiveParcelable, since an
     * ArrayList<Parcelable> cannot hold them directly; e.g. [1, "a", {k=2}, null] gives
     * [wrapper(1), wrapper("a"), Bundle{k=2}, null]. Other types throw.
     */
    public ArrayList<Parcelable> toParcelableArrayList(List<Object> list) throws IllegalArgumentException {

        ArrayList<Parcelable> parcelables;
        if (list == null) {
            parcelables = null;
        } else {
            parcelables = new ArrayList<Parcelable>();
            for(Object aDatum: list) {
                if (aDatum==null) {
                    parcelables.add(null);
                } else if (aDatum instanceof Map) {

                    @SuppressWarnings("unchecked") Map<String,Object> datumMap = (Map<String,Object>)aDatum;
                    Bundle dataBundle = toBundle(datumMap);
                    parcelables.add(dataBundle);
                } else if (aDatum instanceof Boolean
                        || aDatum instanceof Byte
                        || aDatum instanceof Float
                        || aDatum instanceof Double
                        || aDatum instanceof Integer
                        || aDatum instanceof Long
                        || aDatum instanceof String) {

                    // toList recovers the original value from this wrapper through value().
                    PrimitiveParcelable parcelablePrimitive = new PrimitiveParcelable(aDatum);
                    parcelables.add(parcelablePrimitive);
                } else {
                    throw new IllegalArgumentException("Unsupported data type " + aDatum.getClass().getSimpleName());
                }
            }
        }

        return parcelables;
    }
}
