/*
 * Limits NFC foreground dispatch to NDEF tags that carry an http or https URL on one host, and
 * sends those tags to IntentHandlerActivity with a source extra so the receiver can recognise
 * them. Activities opt out through a static, synchronized list of class-name prefixes: adding a
 * prefix turns dispatch off for a matching activity, and removing one turns it back on. The intent
 * filter array is built once, lazily, and is shared by real dispatch and by manual re-sending. A
 * "used" extra stops the same Intent object from being re-sent twice. It also offers NFC presence
 * and enabled checks and opens the NFC settings screen.
 */
package io.seltavex.android.sdk.content;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.PatternMatcher;
import android.provider.Settings;

import com.pelvirel.android.util.MEKLog;

import io.seltavex.android.sdk.app.IntentHandlerActivity;

import java.util.ArrayList;

@Deprecated
public class SeltavexNfc {

    /**
     * SOURCE tags intents built by getForegroundPendingIntent with the FOREGROUNDDISPATCH value;
     * USED marks an intent that isIntentUsed has already consumed.
     */
    private static final String INTENT_EXTRA_KEY_SOURCE = "io.seltavex.android.sdk.SeltavexNfc.INTENT_EXTRA_KEY_SOURCE";
    private static final String INTENT_EXTRA_KEY_USED = "io.seltavex.android.sdk.SeltavexNfc.INTENT_EXTRA_KEY_USED";
    private static final String INTENT_EXTRA_VALUE_FOREGROUNDDISPATCH = "io.seltavex.android.sdk.SeltavexNfc.INTENT_EXTRA_VALUE_FOREGROUNDDISPATCH";

    private static final String LOG_TAG = SeltavexNfc.class.getSimpleName();

    /**
     * Every read and write locks on this list itself, because it is static and can be reached from
     * several threads.
     */
    private static ArrayList<String> foregroundIgnorePrefixes_ = new ArrayList<String>();

    /**
     * Built on first use by getForegroundIntentFilters with no lock, so two first calls at once
     * could each build one; both would have the same content.
     */
    private static IntentFilter[] intentFilters_;

    /**
     * A duplicate prefix is skipped and a null prefix only logs an error.
     */
    public static void addForegroundIgnorePrefix(String activityClassNamePrefix, Activity activity) {
        if (activityClassNamePrefix != null) {
            synchronized (foregroundIgnorePrefixes_) {
                if (!foregroundIgnorePrefixes_.contains(activityClassNamePrefix)) {
                    foregroundIgnorePrefixes_.add(activityClassNamePrefix);
                    MEKLog.i(LOG_TAG, "foreground nfc control removed for: " + activityClassNamePrefix);
                }
            }
            // The check runs against all registered prefixes, so dispatch is turned off for the
            // activity if any prefix matches, not only the new one.
            if (activity != null && shouldForegroundIgnoreActivity(activity)) {
                disableForegroundDispatch(activity);
            }
        } else {
            MEKLog.e(LOG_TAG, "addForegroundIgnorePrefix: activityClassNamePrefix is null");
        }
    }

    /**
     * A device with no NFC adapter makes this a no-op, and any exception from the adapter is
     * logged instead of thrown.
     */
    public static void disableForegroundDispatch(Activity activity) {
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
            if (adapter != null) {
                adapter.disableForegroundDispatch(activity);
            }
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "disableForegroundDispatch error", e);
        }
    }

    /**
     * Returns true only when an adapter exists, NFC is switched on, the activity matches no ignore
     * prefix and the call does not throw; otherwise it returns false.
     */
    public static boolean enableForegroundDispatch(Activity activity) {
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
            if (adapter != null && adapter.isEnabled() && !shouldForegroundIgnoreActivity(activity)) {
                // A null tech list means only the intent filters decide which tags reach the
                // activity.
                adapter.enableForegroundDispatch(activity, getForegroundPendingIntent(activity), getForegroundIntentFilters(), null);
                return true;
            }
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "enableForegroundDispatch error", e);
        }
        return false;
    }

    /**
     * The filter needs ACTION_NDEF_DISCOVERED, the default category, scheme http or https, one
     * host on any port (null port) and a path starting with "/", which covers every path. If a
     * step throws, the partly configured filter is still cached and reused.
     */
    private static IntentFilter[] getForegroundIntentFilters() {
        if (intentFilters_ == null) {
            IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            try {
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addDataScheme("http");
                filter.addDataScheme("https");
                filter.addDataAuthority("pco.io", null);
                filter.addDataPath("/", PatternMatcher.PATTERN_PREFIX);
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "getForegroundIntentFilters error", e);
            }
            intentFilters_ = new IntentFilter[] { filter };
        }
        return intentFilters_;
    }

    /**
     * Request code 0 and the fixed extra make every call describe the same target, which the
     * receiver can detect through isForegroundDispatchIntent.
     */
    private static PendingIntent getForegroundPendingIntent(Activity activity) {
        Intent intent = new Intent(activity, IntentHandlerActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_SOURCE, INTENT_EXTRA_VALUE_FOREGROUNDDISPATCH);
        return PendingIntent.getActivity(activity, 0, intent, 0);
    }

    // re-sends an unused, matching intent through the foreground dispatch pending intent
    public static boolean handleForegroundIntentManually(Intent intent, Activity targetActivity) {
        try {
            // With setUsed true the caller's Intent is marked used in the same step, so a second
            // call with the same object skips it and returns false.
            if (!isIntentUsed(intent, true)) {
                IntentFilter[] filters = getForegroundIntentFilters();
                for (IntentFilter filter : filters) {
                    // A negative result means no match. With a null resolver and resolve false,
                    // only the action, category, scheme, host and path are compared.
                    if (filter.match(null, intent, false, LOG_TAG) >= 0) {
                        // The copy drops the USED mark so the receiver does not treat it as
                        // consumed, while the original keeps its mark.
                        Intent intentReplace = new Intent(intent);
                        intentReplace.removeExtra(INTENT_EXTRA_KEY_USED);
                        // The copy is used as the fill-in intent, so its action, data and extras
                        // go into the pending intent's base, which already carries the source
                        // extra.
                        getForegroundPendingIntent(targetActivity).send(targetActivity, 0, intentReplace);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "handleIntentManually", e);
        }
        return false;
    }

    /**
     * True only for a non-null intent whose source extra equals the foreground dispatch value.
     */
    public static boolean isForegroundDispatchIntent(Intent intent) {
        return intent != null && INTENT_EXTRA_VALUE_FOREGROUNDDISPATCH.equals(intent.getStringExtra(INTENT_EXTRA_KEY_SOURCE));
    }

    /**
     * Returns true if the USED extra is already true. Otherwise, with setUsed, it marks the intent
     * in place and still returns false this time. Example: call (i, true) returns false and marks
     * i, and a second call (i, true) returns true. A null intent returns false.
     */
    public static boolean isIntentUsed(Intent intent, boolean setUsed) {
        boolean result = false;
        if (intent != null) {
            if (intent.getBooleanExtra(INTENT_EXTRA_KEY_USED, false) == true) {
                result = true;
            } else if (setUsed) {
                intent.putExtra(INTENT_EXTRA_KEY_USED, true);
            }
        }
        return result;
    }

    /**
     * Reports only whether the device has an adapter, whether or not NFC is switched on.
     */
    public static boolean isNfcAvailable(Context context) {
        boolean result = false;
        try {
            NfcAdapter manager = NfcAdapter.getDefaultAdapter(context);
            if (manager != null) {
                result = true;
            }
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "isNFCAvailable error", e);
        }
        return result;
    }

    /**
     * Unlike isNfcAvailable, this also requires the user to have switched NFC on.
     */
    public static boolean isNfcEnabled(Context context) {
        boolean result = false;
        try {
            NfcAdapter manager = NfcAdapter.getDefaultAdapter(context);
            if (manager != null && manager.isEnabled()) {
                result = true;
            }
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "isNFCEnabled error", e);
        }
        return result;
    }

    /**
     * Unlike the other helpers, this catches nothing, so a failure to start the settings screen
     * reaches the caller.
     */
    public static void openNfcSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * After removing the prefix, dispatch comes back only if the activity matches none of the
     * remaining prefixes.
     */
    public static void removeForegroundIgnorePrefix(String activityClassNamePrefix, Activity activity) {
        if (activityClassNamePrefix != null) {
            synchronized (foregroundIgnorePrefixes_) {
                foregroundIgnorePrefixes_.remove(activityClassNamePrefix);
            }
            if (activity != null && !shouldForegroundIgnoreActivity(activity)) {
                enableForegroundDispatch(activity);
            }
        } else {
            MEKLog.e(LOG_TAG, "removeForegroundIgnorePrefix: activityClassNamePrefix is null");
        }
    }

    /**
     * Matching is a plain prefix test on the fully qualified class name. Example: prefix
     * "io.seltavex.android.sdk.app." matches io.seltavex.android.sdk.app.IntentHandlerActivity. A
     * null activity returns false.
     */
    public static boolean shouldForegroundIgnoreActivity(Activity activity) {
        if (activity != null) {
            String name = activity.getClass().getName();
            synchronized (foregroundIgnorePrefixes_) {
                for (String prefix : foregroundIgnorePrefixes_) {
                    if (name.startsWith(prefix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
