/*
 * Runs an app's code-reading flow. NFC tags and QR scans become codes that are either handed
 * straight back to the app or verified through a server task, and each result reaches an activity
 * in the app's own package by intent. initialize builds one instance that owns four inner
 * managers. ActivityManager tracks activities through lifecycle callbacks and turns NFC-handler
 * resumes into detected codes. NfcManager holds the per-activity foreground-dispatch rules,
 * CodeManager moves one current code through its status steps, and UserManager keeps the signed-in
 * user in shared preferences. The static entry points check initialization, then delegate to these
 * managers, which share instance_ and the static application fields.
 */
package io.seltavex.android.sdk.content;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.widget.Toast;

import com.pelvirel.android.net.NetworkManager;
import com.pelvirel.android.util.MEKActivityHelper;
import com.pelvirel.android.util.MEKContextHelper;
import com.pelvirel.android.util.MEKDebug;
import com.pelvirel.android.util.MEKHandlerHelper;
import com.pelvirel.android.util.MEKLog;
import com.pelvirel.android.util.MEKPermissionHelper;
import com.pelvirel.android.util.MEKTime;

import io.seltavex.android.sdk.app.AlertDialogActivity;
import io.seltavex.android.sdk.app.CodeActivationActivity;
import io.seltavex.android.sdk.app.CodeScannerActivity;
import io.seltavex.android.sdk.app.IntentHandlerActivity;
import io.seltavex.android.sdk.app.IntentHandlerActivity2;
import io.seltavex.android.sdk.app.NoDisplayActivity;
import io.seltavex.android.sdk.code.ActivateCallbackAdapter;
import io.seltavex.android.sdk.net.ServerAPI;
import io.seltavex.android.sdk.task.PcoTask;
import io.seltavex.android.sdk.task.PcoTaskFactory;
import io.seltavex.android.sdk.task.PcoTaskName;
import io.seltavex.android.sdk.task.PcoTaskResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Provide global information and Seltavex SDK related operations for a specific
 * app.
 * <p>
 * Most Seltavex SDK operations go through the SeltavexSdk class. It keeps
 * track of the current logged in user and provides methods for user login and
 * logout.
 * <p>
 * There is a singleton object to represent current app initialized at
 * {@link #initialize(Activity)}. Call it in your Activity's
 * <code>onCreate()</code> method to initialize the Seltavex SDK.
 */
public final class SeltavexSdk {
    /**
     * Keeps resumed activities as a stack of weak references, newest last, so the SDK can start
     * screens from the top activity without keeping activities alive. NFC intent-handler
     * activities never enter the stack; their intents are processed instead. Registering in the
     * constructor makes the application's later lifecycle events reach this object.
     */
    private class ActivityManager implements Application.ActivityLifecycleCallbacks {
        /**
         * Tracks the one activation activity treated as current. Resuming another instance
         * replaces this reference, and destroying this instance drops it.
         */
        private WeakReference<CodeActivationActivity> activateActivityRef_;
        private ArrayList<WeakReference<Activity>> activityList_ = new ArrayList<>();
        /**
         * Set by onActivityResumed and reset by the matching onActivityPaused, so it is null while
         * no tracked activity is in the foreground.
         */
        private Activity currentResumeActivity_;
        private Application application_;

        private ActivityManager(Application app, Activity currentActivity) {
            application_ = app;
            application_.registerActivityLifecycleCallbacks(this);
            // The activity passed to initialize is already resumed when the callbacks are
            // registered, so it is pushed here by hand; otherwise it would only appear after its
            // next resume.
            updateActivityListOnResumed(currentActivity);
        }

        /**
         * Destroying the tracked CodeActivationActivity drops the reference; a different tracked
         * instance is kept.
         */
        private void checkActivateActivityOnDestroy(Activity destroyedActivity) {
            // Uses exact class equality, so subclasses of the activation activity are not tracked
            // by this check.
            if (CodeActivationActivity.class.equals(destroyedActivity.getClass())) {
                CodeActivationActivity activateActivity = getActivateActivity();
                if (activateActivity != destroyedActivity && activateActivity != null) {
                    MEKLog.w(LOG_TAG,
                            "checkActivateActivityOnDestroy: current activity not equal and will be kept.");
                    return;
                }

                activateActivityRef_ = null;
            }
        }

        private boolean checkActivateActivityOnResume(Activity resumedActivity) {
            // When a different activation activity resumes, the previous tracked one is finished
            // and replaced, so at most one reference is held. The method returns true for any
            // activation activity and false for every other class.
            if (CodeActivationActivity.class.equals(resumedActivity.getClass())) {
                CodeActivationActivity activateActivity = getActivateActivity();
                if (activateActivity != resumedActivity) {
                    if (activateActivity != null) {
                        MEKLog.w(LOG_TAG,
                                "checkActivateActivityOnResume: current activity not equal and will be finished.");
                        // A failing finish is ignored, so the new instance is still recorded
                        // below.
                        try {
                            activateActivity.finish();
                        } catch (Exception e) {
                        }
                    }

                    activateActivityRef_ = new WeakReference<>((CodeActivationActivity) resumedActivity);
                }

                return true;
            } else
                return false;
        }

        private String describeActivityList() {
            String result = "Total activity count in manager: " + activityList_.size();
            // Walks from newest to oldest, so the text lists the stack top first. Cleared
            // references are printed as "-null" and left in place.
            for (int i = activityList_.size() - 1; i >= 0; --i) {
                Activity ac = activityList_.get(i).get();
                if (ac != null)
                    result += "\n-" + ac.getClass().getName() + (ac.isFinishing() ? "[finishing]" : "");
                else
                    result += "\n-null";
            }

            return result;
        }

        /**
         * Finishes each live tracked activity of exactly this class and returns how many it
         * finished. onActivityResumed uses it to close QR scanners once an NFC code arrives.
         */
        private int finishActivitiesByClass(Class clazz) {
            int finishedCount = 0;

            int size = activityList_.size();
            for (int i = size - 1; i >= 0; --i) {
                Activity a = activityList_.get(i).get();
                if (a != null && a.getClass().equals(clazz)) {
                    a.finish();
                    ++finishedCount;
                }
            }
            return finishedCount;
        }

        private CodeActivationActivity getActivateActivity() {
            return activateActivityRef_ != null ? activateActivityRef_.get() : null;
        }

        /**
         * Returns the newest live activity, skipping finishing ones unless acceptFinished is true.
         * Cleared references found on the way are removed; removing index i only shifts entries
         * that were already visited, so the downward loop stays correct.
         */
        private Activity getTopActivity(boolean acceptFinished) {
            for (int i = activityList_.size() - 1; i >= 0; --i) {
                Activity a = activityList_.get(i).get();
                if (a == null)
                    activityList_.remove(i);
                else if (acceptFinished || !a.isFinishing())
                    return a;
            }

            return null;
        }

        /**
         * Works like the one-argument version but passes over exceptThis. It finds the screen
         * beneath an NFC handler or beneath the activation screen.
         */
        private Activity getTopActivity(boolean acceptFinished, Activity exceptThis) {
            for (int i = activityList_.size() - 1; i >= 0; --i) {
                Activity a = activityList_.get(i).get();
                if (a == null)
                    activityList_.remove(i);
                else {
                    if (a == exceptThis)
                        continue;

                    if (acceptFinished || !a.isFinishing())
                        return a;
                }
            }

            return null;
        }

        /**
         * Handler activities receive NFC and provider intents and are never pushed on the stack.
         */
        private boolean isIntentHandlerActivity(Activity activity) {
            Class c = activity.getClass();
            return (IntentHandlerActivity.class.equals(c) || IntentHandlerActivity2.class.equals(c));
        }

        /**
         * Starts toActivityClazz on top of currentActivity when it is tracked, or else on top of
         * the newest tracked activity, even a finishing one. SINGLE_TOP with REORDER_TO_FRONT
         * brings an existing instance forward instead of stacking a copy. With no tracked
         * activity, the screen is started from the application only when multiProcessAllowed is
         * true; otherwise the method returns false. Exceptions are logged and give false.
         */
        private boolean showActivityClass(Activity currentActivity, Class toActivityClazz, Intent extras,
                boolean multiProcessAllowed) {
            try {
                // A null or untracked currentActivity yields -1, because live entries are never
                // null; the top activity is used in its place.
                if (updateActivityListAndGetIndex(currentActivity) < 0) {
                    currentActivity = getTopActivity(true);
                }

                if (currentActivity != null) {
                    Intent intent = new Intent(currentActivity, toActivityClazz);
                    if (extras != null)
                        intent.putExtras(extras);

                    int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
                    intent.addFlags(flags);
                    if (currentActivity.isFinishing()) {
                        MEKLog.e(LOG_TAG, "showActivityClass from finishing activity may cause problem: "
                                + SeltavexSdk.this.activityManager_.describeActivityList());
                    }

                    currentActivity.startActivity(intent);
                } else if (multiProcessAllowed) {
                    MEKLog.d(LOG_TAG, "start activity from app: "
                            + SeltavexSdk.this.activityManager_.describeActivityList());

                    Intent intent = new Intent(application_, toActivityClazz);
                    if (extras != null)
                        intent.putExtras(extras);

                    // Starting an activity from the application context instead of an activity
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                    intent.addFlags(flags);
                    application_.startActivity(intent);
                } else {
                    return false;
                }

                return true;
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "showActivityClass error", e);
                return false;
            }
        }

        /**
         * Returns the index of activity after cleared references have been purged. Each removal
         * decrements result, which keeps an index already found correct, because later removals
         * lie below it. Example: for [A, null, B] and target B, i=2 sets result to 2, and i=1
         * removes the null and lowers result to 1, which is B's index in [A, B]. When the target
         * is absent, removals push result below -1, so it is clamped back to -1.
         */
        private int updateActivityListAndGetIndex(Activity activity) {
            int result = -1;
            int size = activityList_.size();

            for (int i = size - 1; i >= 0; --i) {
                WeakReference<Activity> ref = activityList_.get(i);
                Activity a = ref.get();
                if (a == null) {
                    activityList_.remove(i);
                    --result;
                    continue;
                }
                if (a == activity)
                    result = i;
            }

            return result < -1 ? -1 : result;
        }

        /**
         * Removes only the matching entry and reports whether it was present.
         */
        private boolean updateActivityListAndRemove(Activity activity) {
            int index = updateActivityListAndGetIndex(activity);
            if (index >= 0) {
                activityList_.remove(index);
                return true;
            } else
                return false;
        }

        private void updateActivityListOnDestroyed(Activity activity) {
            updateActivityListAndRemove(activity);
            checkActivateActivityOnDestroy(activity);
        }

        /**
         * Removing before adding moves an activity that is already tracked to the top instead of
         * listing it twice.
         */
        private void updateActivityListOnResumed(Activity activity) {
            if (!isIntentHandlerActivity(activity)) {
                updateActivityListAndRemove(activity);
                activityList_.add(new WeakReference<Activity>(activity));
                checkActivateActivityOnResume(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        /**
         * A handler activity carries either an NFC intent or a login/logout result extra, and is
         * processed without being tracked. Any other activity is pushed on the stack and gets
         * foreground dispatch according to its rule. Resuming it also triggers delivery of a code
         * still waiting for its target.
         */
        @Override
        public void onActivityResumed(final Activity activity) {
            currentResumeActivity_ = activity;
            if (isIntentHandlerActivity(activity)) {
                Intent handleIntent = activity.getIntent();

                // parseNfcIntent marks the intent as used, so resuming the same handler with the
                // same intent gives null and no second detection.
                CodeWrapper code = CodeWrapper.parseNfcIntent(handleIntent);
                if (verifyCodeWrapper(code)) {
                    // The rule comes from the live, non-finishing activity beneath the handler,
                    // the screen the user was on, not from the handler itself.
                    int rule = nfcManager_.getNFCForegroundRuleForActivity(
                            getTopActivity(false, activity));
                    // Any open scanner is closed, because the NFC code replaces the scan.
                    finishActivitiesByClass(QRScannerClass);

                    // checkDuplicate drops a tag equal to the current code. The detect-only and
                    // disabled rules are processed synchronously, while detect-and-verify is
                    // posted to the main looper.
                    boolean activated = codeManager_.codeDetected(
                            code, true, rule != NFCFOREGROUND_RULE_DETECTANDVERIFY, rule);
                    // When nothing was started and the intent did not come from foreground
                    // dispatch, NoDisplayActivity is shown. multiProcessAllowed is false, so it
                    // appears only if some tracked activity exists.
                    if (!activated && !nfcManager_.isForegroundDispatchIntent(handleIntent))
                        showActivityClass(null, NoDisplayActivity.class, null, false);
                } else if (handleIntent.hasExtra("io.seltavex.android.sdk.content.INTENT_EXTRA_KEY_LOGINRESULT")
                        || handleIntent.hasExtra("io.seltavex.android.sdk.content.INTENT_EXTRA_KEY_LOGOUTRESULT")) {
                    // If NoDisplayActivity cannot be shown because no activity is tracked, the
                    // app's launch intent is started instead and the user refresh is skipped.
                    if (showActivityClass(null, NoDisplayActivity.class, null, false))
                        codeManager_.startUpdateUserFromProvider();
                    else {
                        Intent intent = application_
                                .getPackageManager()
                                .getLaunchIntentForPackage(appPackageName_);
                        application_.startActivity(intent);
                    }
                } else {
                    MEKLog.e(
                            LOG_TAG,
                            "Unknown intent received by "
                                    + activity.getClass().getSimpleName() + ": "
                                    + handleIntent.toString());
                }
            } else {
                updateActivityListOnResumed(activity);
                nfcManager_.enableForegroundDispatch(activity);
                // A code that sendCodeIntent held back is waiting for this activity. Posting lets
                // the resume finish before the result intent goes out, and checkTarget false keeps
                // it from being held again.
                if (codeManager_.pendingSendCode_ != null) {
                    MEKHandlerHelper.postOnMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            codeManager_.sendPendingCodeIntent(false);
                        }
                    });
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Clears the field only for the recorded activity, so a late pause of an older
            // activity does not erase a newer resume.
            if (currentResumeActivity_ == activity)
                currentResumeActivity_ = null;

            // Foreground dispatch is turned off on every pause and turned on again on the next
            // resume.
            nfcManager_.disableForegroundDispatch(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            updateActivityListOnDestroyed(activity);
        }
    }

    /**
     * Holds the single current code and moves it through detection, the activation screen, the
     * wait for that screen's callback, the server task and the stored outcome. Outcomes are kept
     * in activationResults_ under random ids, and codes for the app pass through pendingSendCode_.
     */
    private class CodeManager implements PcoTask.Callback {
        private static final int MESSAGE_TYPE_SHORTTOAST = 0;

        /**
         * The callback is held weakly; an activation activity registers here and may be collected
         * after it is destroyed.
         */
        private WeakReference<ActivateCallback> activateCallbackRef_;
        private CodeWrapper currentCode_;
        private String pendingMessage;
        private int pendingMessageType;
        /**
         * startActivityTime is set when the activation screen is launched and bounds how long
         * notifyCodeReadyToActivate waits for a callback. clear resets both times.
         */
        private long startMainTaskTime = 0, startActivityTime = 0;
        private int codeIntentFlags_;
        /**
         * succeededTimes feeds shouldPromptLogin. Neither count is reset in this class.
         */
        private int succeededTimes = 0, failedTimes = 0;
        private Hashtable<String, CodeWrapper> activatingCodes_ = new Hashtable<>();
        private ConcurrentHashMap<String, SeltavexCode.ActivationResult> activationResults_ = new ConcurrentHashMap<>();
        /**
         * The code waiting to be delivered by intent. getVerifiedSeltavexCodeImpl also reads it
         * and gives it precedence over the intent's own code.
         */
        private SeltavexCode pendingSendCode_;
        private CodeActivationActivity activityToFinishAfterSendCode_;

        /**
         * Draws an id from Math.random and draws again while putIfAbsent reports an entry under
         * that key, so every stored result keeps its own key. The code carries this id, and the
         * entry is removed when the app consumes the code.
         */
        private String addActivationResult(boolean succeeded, String result) {
            SeltavexCode.ActivationResult ar = new SeltavexCode.ActivationResult(
                    String.valueOf(Math.random()),
                    succeeded,
                    result);

            while (activationResults_.putIfAbsent(ar.getId(), ar) != null) {
                ar = new SeltavexCode.ActivationResult(
                        String.valueOf(Math.random()),
                        succeeded,
                        result);
            }

            return ar.getId();
        }

        private void clear() {
            currentCode_ = null;
            startMainTaskTime = 0;
            startActivityTime = 0;
        }

        /**
         * Runs when the activation task ends. The identity and status check drops results for a
         * wrapper that is no longer current or no longer activating, for example after clear or a
         * newer detection. The raw response is stored with false as its flag, the code error is
         * derived from the code, and the verification outcome bumps succeededTimes or failedTimes.
         */
        private void codeActivated(CodeWrapper code, PcoTaskResult result) {
            synchronized (this) {
                if (currentCode_ == code && currentCode_.status_ == CodeWrapper.STATUS_ACTIVATING) {
                    currentCode_.code_.setActivationResultId(instance_.codeManager_.addActivationResult(
                            false,
                            result.getRawString()));
                    currentCode_.status_ = CodeWrapper.STATUS_ACTIVATERESULTREADY;
                    currentCode_.codeError_ = SeltavexCode.getCodeErrorFromCode(application_, currentCode_.code_);
                    if (currentCode_.code_.isVerificationSucceeded())
                        ++ succeededTimes;
                    else
                        ++ failedTimes;

                    // Without a callback to show the outcome, the code is finished as canceled so
                    // the slot is freed.
                    ActivateCallback cb = getActivateCallback();
                    if (cb != null)
                        cb.onActivateCodeDone(currentCode_.code_, currentCode_.codeError_);
                    else {
                        MEKLog.e(LOG_TAG, "codeActivated error: no callback!");
                        finishActivateCode(true);
                    }
                }
            }
        }

        /**
         * Returns false for a duplicate of the current code, after a short toast, or when an
         * exception is thrown; otherwise it returns true. A new code replaces the current one
         * whatever its status.
         */
        private boolean codeDetected(CodeWrapper code, boolean checkDuplicate, boolean immediate, int rule) {
            try {
                synchronized (this) {
                    if (checkDuplicate && currentCode_ != null && currentCode_.equalsCode(code)) {
                        Toast.makeText(
                                application_,
                                MEKActivityHelper.getResourceString(application_, "pco_t_note_duplicate_code"),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    currentCode_ = code;
                    if (immediate)
                        notifyCodeUpdate(rule);
                    else
                        notifyCodeUpdateOnMain(rule);

                    return true;
                }
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "codeDetected error", e);
                return false;
            }
        }

        /**
         * The activation screen calls this when it is done. On cancel, a result entry with true
         * and no text is attached before the code is released.
         */
        private void finishActivateCode(boolean canceled) {
            SeltavexCode code = null;
            synchronized (this) {
                if (currentCode_ != null)
                    code = currentCode_.code_;

                if (canceled && code != null)
                    code.setActivationResultId(addActivationResult(true, null));

                // clear runs before delivery, so the slot is already free when the result intent
                // starts another screen. notifyCodeActivateFinished then sends the code only if
                // verification succeeded and was not cancelled.
                clear();
                if (code != null)
                    notifyCodeActivateFinished(code);
            }
        }

        private ActivateCallback getActivateCallback() {
            return activateCallbackRef_ != null ? activateCallbackRef_.get() : null;
        }

        private SeltavexCode.ActivationResult getActivationResultById(String id) {
            return id != null ? activationResults_.get(id) : null;
        }

        /**
         * Returns the first resolved activity whose package is this app's, so the result intent
         * can be pinned to a class here. It returns null when none matches.
         */
        private ResolveInfo getActivityInfoForIntent(Intent intent, int flag) {
            PackageManager pm = application_.getPackageManager();
            List<ResolveInfo> infoList = pm.queryIntentActivities(intent, flag);

            for (ResolveInfo info : infoList) {
                if (info.activityInfo != null && appPackageName_.equals(info.activityInfo.packageName))
                    return info;
            }

            return null;
        }

        private ActivateCallbackAdapter getCallbackAdapter() {
            return activateCallbackRef_ != null ? (ActivateCallbackAdapter) activateCallbackRef_.get() : null;
        }

        /**
         * checkTarget is true, so delivery can be deferred until the target activity resumes.
         */
        private void notifyCodeActivateFinished(SeltavexCode code) {
            if (!code.isVerificationCancelled() && code.isVerificationSucceeded()) {
                pendingSendCode_ = code;
                sendPendingCodeIntent(true);
            }
        }

        private void notifyCodeDetectFinished(SeltavexCode code) {
            pendingSendCode_ = code;
            sendPendingCodeIntent(true);
        }

        /**
         * Delivers without the target check, so sendCodeIntent reports success. The slot is then
         * emptied so the next resume does not send the same code again.
         */
        private void notifyCodeDetectForAdapter(SeltavexCode code) {
            pendingSendCode_ = code;
            sendPendingCodeIntent(false);

            pendingSendCode_ = null;
        }

        /**
         * Runs right after the activation screen is launched and again when that screen registers
         * its callback. Whichever call finds a callback and status WAITACTIVATEREADY advances the
         * code; the other returns. With no callback, the code is abandoned once more than 100000
         * ms have passed since startActivityTime.
         */
        private void notifyCodeReadyToActivate() {
            if (currentCode_ == null)
                return;

            try {
                ActivateCallback callback = getActivateCallback();
                if (callback == null) {
                    if (MEKTime.systemMilliSeconds() - startActivityTime > 100000) {
                        MEKLog.wtf(LOG_TAG, "notifyCodeReadyToActivate: no activate callback after 10 seconds!");
                        clear();
                    }

                    return;
                } else if (currentCode_.status_ != CodeWrapper.STATUS_WAITACTIVATEREADY) {
                    return;
                }

                try {
                    // The screen is told first, then the status moves on, so a second call returns
                    // at the status check above.
                    callback.onActivateCodeStart(currentCode_.code_, currentCode_.codeError_);
                    currentCode_.status_ = CodeWrapper.STATUS_WAITACTIVATESTART;

                    // isCentralProviderAvailable returns false, so startUpdateUserFromProvider
                    // returns false and the server task starts at once. With a provider,
                    // activation would wait for onPcoTaskFinished.
                    if (!startUpdateUserFromProvider())
                        currentCode_.startActivating();
                } catch (Exception e) {
                    MEKLog.wtf(LOG_TAG, "callback onActivateCodeStart error", e);
                    clear();
                }
            } catch (Exception e) {
                MEKLog.wtf(LOG_TAG, "notifyCodeReadyToActivate error", e);
                clear();
            }
        }

        private void notifyCodeReadyToActivateOnMain() {
            MEKHandlerHelper.postOnMainLooper(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        notifyCodeReadyToActivate();
                    }
                }
            });
        }

        /**
         * Branches on the rule. DISABLED leaves the code current and does nothing else. DETECTONLY
         * tags resultAction and returns the code at once. Adapter mode asks the adapter, or with
         * none set, returns the code directly. Otherwise a fresh code gets the activation screen.
         */
        private void notifyCodeUpdate(int rule) {
            if (rule == NFCFOREGROUND_RULE_DISABLED)
                return;

            try {
                if (rule == NFCFOREGROUND_RULE_DETECTONLY) {
                    SeltavexCode code = currentCode_.code_;
                    code.resultAction = "detect_code";
                    // clear runs before delivery, so the next tag is not treated as a duplicate of
                    // this one.
                    clear();
                    notifyCodeDetectFinished(code);
                } else if (codeAdapterMode_) {
                    if (SeltavexSdk.this.codeManager_.getCallbackAdapter() != null)
                        notifyCodeUpdateForAdapter();
                    else
                        notifyCodeDetectForAdapter(currentCode_.code_);
                } else {
                    // Only a freshly detected code starts the screen. A code already past
                    // INITIALIZED is left alone, so repeated notifications do not open the screen
                    // twice.
                    if (currentCode_.status_ == CodeWrapper.STATUS_INITIALIZED) {
                        currentCode_.status_ = CodeWrapper.STATUS_WAITACTIVATEREADY;
                        if (SeltavexSdk.this.activityManager_.showActivityClass(
                                null, CodeActivateClass, null, true)) {
                            // The launch time starts the wait. The call that follows usually finds
                            // no callback yet and returns, and setActivateCallback continues the
                            // flow later.
                            startActivityTime = MEKTime.systemMilliSeconds();
                            notifyCodeReadyToActivate();
                        }
                    }
                }
            } catch (Exception e) {
                MEKLog.wtf(LOG_TAG, "notifyCodePreActivate error", e);
                clear();
            }
        }

        /**
         * The adapter's answer from onCodeDetected counts only if the code also has no error. Only
         * a code in INITIALIZED then moves on to activation; every refusal, thrown exception or
         * wrong status clears the current code.
         */
        private void notifyCodeUpdateForAdapter() {
            ActivateCallbackAdapter adapter = SeltavexSdk.this.codeManager_.getCallbackAdapter();
            if (adapter == null || currentCode_ == null)
                return;

            boolean activateCode;
            try {
                activateCode = adapter.onCodeDetected(currentCode_.code_, currentCode_.codeError_);
                activateCode = activateCode && currentCode_.codeError_ == SeltavexCode.CODEERROR_NOERROR;
            } catch (Exception e) {
                activateCode = false;
                MEKLog.e(LOG_TAG, "adapter.onCodeDetected error", e);
            }
            if (activateCode) {
                if (currentCode_.status_ == CodeWrapper.STATUS_INITIALIZED) {
                    currentCode_.status_ = CodeWrapper.STATUS_WAITACTIVATEREADY;
                    notifyCodeReadyToActivate();
                } else {
                    MEKLog.e(LOG_TAG, "code status error before activate: " + currentCode_.status_);
                    clear();
                }
            } else {
                MEKLog.i(LOG_TAG, "code won't be activated because of adapter or error: "
                        + currentCode_.code_.getContent() + ", errorCode: " + currentCode_.codeError_);
                clear();
            }
        }

        private void notifyCodeUpdateForAdapterOnMain() {
            MEKHandlerHelper.postOnMainLooper(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        notifyCodeUpdateForAdapter();
                    }
                }
            });
        }

        private void notifyCodeUpdateOnMain(final int rule) {
            MEKHandlerHelper.postOnMainLooper(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        notifyCodeUpdate(rule);
                    }
                }
            });
        }

        private void removeActivationResultById(String id) {
            if (id != null)
                activationResults_.remove(id);
        }

        /**
         * The callback is treated as the activation activity. The scanner is reopened from it, and
         * then it is finished. Returns false when no callback is registered.
         */
        private boolean retryActivateCode() {
            Activity act = (Activity) getActivateCallback();
            if (act != null) {
                clear();

                setActivateCallback(null);
                startCodeScanner(act);
                act.finish();
                return true;
            } else
                return false;
        }

        /**
         * Sends the code to an activity of this app with the given action and the flags set by
         * setCodeIntentFlags. It returns false only when checkTarget defers delivery. Errors are
         * logged and still count as sent, so the pending code is dropped.
         */
        private boolean sendCodeIntent(SeltavexCode code, String sendMessageAction, boolean checkTarget) {
            try {
                Intent intent = new Intent();
                intent.addFlags(codeIntentFlags_);
                intent.setAction(sendMessageAction);
                code.putCodeToIntent(intent);

                boolean noMatchedClass = true;

                // MATCH_DEFAULT_ONLY keeps only activities whose filter declares CATEGORY_DEFAULT,
                // as an implicit startActivity would need.
                ResolveInfo info = getActivityInfoForIntent(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null) {
                    intent.setClassName(application_, info.activityInfo.name);
                    noMatchedClass = false;
                }

                // When no class matches, the intent is still started below, without a class, after
                // this log line.
                if (noMatchedClass) {
                    MEKLog.e(LOG_TAG, "sendCodeIntent: no matched activity found within package!");
                } else if (checkTarget) {
                    final Activity targetActivity = SeltavexSdk.this.activityManager_.getTopActivity(false,
                            activityToFinishAfterSendCode_);
                    if (targetActivity != null
                            && targetActivity != SeltavexSdk.this.activityManager_.currentResumeActivity_) {
                        if (targetActivity.getClass().getName().equalsIgnoreCase(
                                intent.getComponent().getClassName())) {
                            if (activityToFinishAfterSendCode_ != null) {
                                activityToFinishAfterSendCode_.finish();
                                activityToFinishAfterSendCode_ = null;
                            }

                            MEKLog.d(LOG_TAG, "Activity list when wait target activity to resume: \n"
                                    + SeltavexSdk.this.activityManager_.describeActivityList());

                            return false;
                        }
                    }
                }

                // The newest tracked activity, even a finishing one, starts the intent so it joins
                // the current task. With none, the application context needs
                // FLAG_ACTIVITY_NEW_TASK.
                Activity callerActivity = SeltavexSdk.this.activityManager_.getTopActivity(true);
                if (callerActivity != null) {
                    if (callerActivity.isFinishing()) {
                        MEKLog.e(LOG_TAG, "sendCodeIntent from finishing activity may cause problem: "
                                + SeltavexSdk.this.activityManager_.describeActivityList());
                    }

                    callerActivity.startActivity(intent);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application_.startActivity(intent);
                }
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "sendCodeIntent: ", e);
            }

            // The activation screen named by setActivityToFinishAfterSendCode closes after
            // delivery, whether the send succeeded or threw.
            if (activityToFinishAfterSendCode_ != null) {
                activityToFinishAfterSendCode_.finish();
                activityToFinishAfterSendCode_ = null;
            }
            return true;
        }

        /**
         * The action is "powercoreresult." plus the package name, and the app's result activity
         * has to declare it. The slot is cleared only after a real send, so a deferred code is
         * retried on the target's resume.
         */
        private void sendPendingCodeIntent(boolean checkTarget) {
            if (pendingSendCode_ != null) {
                boolean success = sendCodeIntent(
                        pendingSendCode_,
                        "powercoreresult." + SeltavexSdk.appPackageName_,
                        checkTarget);
                if (success)
                    pendingSendCode_ = null;
            }
        }

        /**
         * A non-null callback posts a readiness check to the main looper, so a code waiting for
         * the activation screen continues once that screen registers.
         */
        private void setActivateCallback(ActivateCallback cb) {
            if (cb == null)
                activateCallbackRef_ = null;
            else {
                activateCallbackRef_ = new WeakReference<>(cb);
                notifyCodeReadyToActivateOnMain();
            }
        }

        private void setCodeIntentFlags(int codeFlags) {
            codeIntentFlags_ = codeFlags;
        }

        /**
         * Starts the CENTRAL_PROVIDER task only when the provider is available, and reports
         * whether it did.
         */
        private boolean startUpdateUserFromProvider() {
            if (isCentralProviderAvailable()) {
                PcoTaskFactory.exectueTask("CENTRAL_PROVIDER", "", this);
                return true;
            }

            return false;
        }

        /**
         * After a successful provider task, the current user becomes the parsed user, or null when
         * the text is missing or does not parse. Exceptions while parsing are ignored.
         */
        @Override
        public final void onPcoTaskFinished(PcoTaskResult taskResult) {
            PcoTaskName.TaskId taskId = PcoTaskName.getTaskId(taskResult.getTask().getTaskName());
            switch (taskId) {
                case CENTRAL_PROVIDER:
                    try {
                        if (taskResult.isSucceeded()) {
                            if (taskResult.getRawString() != null) {
                                SeltavexUser user = SeltavexUser.fromJSONString(taskResult.getRawString());
                                if (user != null)
                                    SeltavexSdk.setCurrentUser(user);
                                else
                                    SeltavexSdk.setCurrentUser(null);
                            } else {
                                SeltavexSdk.setCurrentUser(null);
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Doesn't matter success or not, start send code to server
                    if (currentCode_ != null
                            && currentCode_.status_ == CodeWrapper.STATUS_WAITACTIVATESTART) {
                        currentCode_.startActivating();
                    }
                    break;
            }
        }
    }

    /**
     * Pairs a SeltavexCode with its status and error. Status moves 1 INITIALIZED, 2 waiting for
     * the activation screen, 3 waiting for the task to start, 4 activating, 5 result ready.
     * CodeManager compares these values to ignore repeated triggers and stale results.
     */
    private static class CodeWrapper implements PcoTask.Callback {
        private static final int STATUS_INITIALIZED = 1;
        private static final int STATUS_WAITACTIVATEREADY = 2;
        private static final int STATUS_WAITACTIVATESTART = 3;
        private static final int STATUS_ACTIVATING = 4;
        private static final int STATUS_ACTIVATERESULTREADY = 5;

        private SeltavexCode code_;
        private int codeError_ = 0;
        private int status_;

        private CodeWrapper(SeltavexCode code) {
            code_ = code;
            status_ = STATUS_INITIALIZED;
        }

        /**
         * Compares by code content, and null gives false.
         */
        private boolean equalsCode(CodeWrapper code) {
            return (code != null && code_.equalsCode(code.code_));
        }

        /**
         * The first call marks the intent as used, so a later call with the same intent returns
         * null. It also returns null when the intent holds no code or parsing throws.
         */
        private static CodeWrapper parseNfcIntent(Intent nfcIntent) {
            try {
                if (instance_.nfcManager_.isIntentUsed(nfcIntent, true))
                    return null;

                SeltavexCode pco = SeltavexCode.parseNfcIntent(nfcIntent);
                if (pco != null)
                    return new CodeWrapper(pco);
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "parseNfcIntent error", e);
            }

            return null;
        }

        private static CodeWrapper parseQRScanner(CodeScannerActivity activity) {
            try {
                SeltavexCode pco = SeltavexCode.parseQRCodeScanner(activity);
                if (pco != null)
                    return new CodeWrapper(pco);
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "parseQRScanner error", e);
            }

            return null;
        }

        /**
         * Before each activation it sets the global API version and server type to the defaults.
         * It then runs ACTIVATE_CORE with the code and a source tag: "2" for NFC, which also sends
         * the tag id, "1" for QR and "3" for direct entry. Any other source sends an empty bundle.
         */
        private void startActivating() {
            status_ = STATUS_ACTIVATING;

            SeltavexSdk.setApiVersion(DEFAULT_API_VERSION);
            SeltavexSdk.setServer(DEFAULT_SERVER);

            Bundle arg = new Bundle();
            if (code_.getSource() == SeltavexCode.SOURCE_NFC)
            {
                arg.putString("PCO_CODE", code_.getContentCode());
                arg.putString("PCO_CODE_SOURCE", "2");
                arg.putString("NFC_TAG_ID", code_.getNfcTagId());
            } else if (code_.getSource() == SeltavexCode.SOURCE_QRCODE)
            {
                arg.putString("PCO_CODE", code_.getContentCode());
                arg.putString("PCO_CODE_SOURCE", "1");
            } else if (code_.getSource() == SeltavexCode.SOURCE_DIRECT) {
                arg.putString("PCO_CODE", code_.getContentCode());
                arg.putString("PCO_CODE_SOURCE", "3");
            }

            // The task reports back to this wrapper, which passes itself to codeActivated for the
            // identity check.
            PcoTaskFactory.exectueTask("ACTIVATE_CORE", arg, this);
        }

        @Override
        public final void onPcoTaskFinished(PcoTaskResult taskResult) {
            PcoTaskName.TaskId taskId = PcoTaskName.getTaskId(taskResult.getTask().getTaskName());
            switch (taskId) {
                case ACTIVATE_CORE:
                    instance_.codeManager_.codeActivated(this, taskResult);
                    break;
            }
        }
    }

    /**
     * One compiled regular expression over full activity class names, paired with the rule it
     * grants.
     */
    private static class NFCForegroundRule {
        private Pattern pattern;
        private String patternString;
        private int rule;

        /**
         * Returns null for a null pattern or one that fails to compile, because compile throws on
         * bad syntax and the exception is swallowed.
         */
        private static NFCForegroundRule create(String patternString, int rule) {
            if (patternString != null) {
                try {
                    Pattern pattern = Pattern.compile(patternString);
                    if (pattern != null) {
                        NFCForegroundRule r = new NFCForegroundRule();
                        r.pattern = pattern;
                        r.patternString = patternString;
                        r.rule = rule;
                        return r;
                    }
                } catch (Exception e) {
                }
            }

            return null;
        }

        /**
         * matches() needs the whole name to fit. For example, the pattern "com\\.app\\..*" accepts
         * "com.app.Main", while the pattern "Main" rejects it.
         */
        private boolean matches(String fullClassName) {
            if (pattern != null && fullClassName != null) {
                return pattern.matcher(fullClassName).matches();
            } else
                return false;
        }
    }

    /**
     * Holds the foreground-dispatch rules and routes tags seen by the foreground activity through
     * IntentHandlerActivity. Extras mark where an intent came from and whether it was already
     * consumed.
     */
    private class NfcManager {

        private static final String INTENT_EXTRA_KEY_SOURCE = "io.seltavex.android.sdk.SeltavexNfc.INTENT_EXTRA_KEY_SOURCE";
        private static final String INTENT_EXTRA_KEY_USED = "io.seltavex.android.sdk.SeltavexNfc.INTENT_EXTRA_KEY_USED";
        private static final String INTENT_EXTRA_VALUE_FOREGROUNDDISPATCH = "io.seltavex.android.sdk.SeltavexNfc.INTENT_EXTRA_VALUE_FOREGROUNDDISPATCH";

        /**
         * The rule used when no pattern matches or no activity is given.
         */
        private int DEFAULT_NFCFOREGROUND_RULE = NFCFOREGROUND_RULE_DETECTANDVERIFY;
        private IntentFilter[] intentFilters_;

        /**
         * Keyed by pattern text, so adding the same pattern again replaces its rule. This map's
         * iteration order is not defined, so when several patterns match one class, which rule
         * wins is not fixed.
         */
        private ConcurrentHashMap<String, NFCForegroundRule> nfcForegroundRules_ =
                new ConcurrentHashMap<>();

        /**
         * Returns false and keeps existing rules when the pattern is null or invalid.
         */
        private boolean addNFCForegroundRule(String fullClassNamePattern, int rule) {
            if (fullClassNamePattern != null) {
                NFCForegroundRule r = NFCForegroundRule.create(fullClassNamePattern, rule);
                if (r != null) {
                    nfcForegroundRules_.put(fullClassNamePattern, r);
                    MEKLog.i(LOG_TAG, "addNFCForegroundRule added: " + fullClassNamePattern + "," + rule);
                    return true;
                }
            } else
                MEKLog.e(LOG_TAG, "addNFCForegroundRule: fullClassNamePatten is null");

            return false;
        }

        private void disableForegroundDispatch(Activity activity) {
            try {
                NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
                if (adapter != null)
                    adapter.disableForegroundDispatch(activity);
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "disableForegroundDispatch error", e);
            }
        }

        /**
         * Dispatch is enabled only when the device has NFC switched on and the activity's rule is
         * not DISABLED. The tech list is null, so the intent filters alone decide which tags reach
         * the handler.
         */
        private boolean enableForegroundDispatch(Activity activity) {
            try {
                NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
                if (adapter != null && adapter.isEnabled() && getNFCForegroundRuleForActivity(activity) != NFCFOREGROUND_RULE_DISABLED) {
                    adapter.enableForegroundDispatch(
                            activity,
                            getForegroundPendingIntent(activity),
                            getForegroundIntentFilters(),
                            null);
                    return true;
                }
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "enableForegroundDispatch error", e);
            }

            return false;
        }

        /**
         * Built once and cached: an NDEF_DISCOVERED filter with category DEFAULT for http and
         * https URIs on one fixed host and any path starting with "/". If adding a part throws,
         * the partly built filter is still cached.
         */
        private IntentFilter[] getForegroundIntentFilters() {
            if (intentFilters_ == null) {
                IntentFilter http = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
                try {
                    http.addCategory(Intent.CATEGORY_DEFAULT);
                    http.addDataScheme("http");
                    http.addDataScheme("https");
                    http.addDataAuthority("pco.example", null);
                    http.addDataPath("/", PatternMatcher.PATTERN_PREFIX);
                } catch (Exception e) {
                    MEKLog.e(LOG_TAG, "getForegroundIntentFilters error", e);
                }
                intentFilters_ = new IntentFilter[] {http};
            }

            return intentFilters_;
        }

        /**
         * The pending intent opens IntentHandlerActivity with a source extra, which lets
         * isForegroundDispatchIntent tell dispatched intents from other intents the handler
         * receives.
         */
        private PendingIntent getForegroundPendingIntent(Activity activity) {
            Intent splitIntent = new Intent(activity, IntentHandlerActivity.class);
            splitIntent.putExtra(INTENT_EXTRA_KEY_SOURCE, INTENT_EXTRA_VALUE_FOREGROUNDDISPATCH);
            return PendingIntent.getActivity(activity, 0, splitIntent, 0);
        }

        /**
         * Returns the rule of the first pattern that matches the activity's full class name, or
         * else the default.
         */
        private int getNFCForegroundRuleForActivity(Activity activity) {
            if (activity != null) {
                String fullClassName = activity.getClass().getName();
                if (fullClassName != null) {
                    for (Map.Entry<String, NFCForegroundRule> entry : nfcForegroundRules_.entrySet()) {
                        NFCForegroundRule rule = entry.getValue();
                        if (rule.matches(fullClassName))
                            return rule.rule;
                    }

                    return DEFAULT_NFCFOREGROUND_RULE;
                }
            }

            return DEFAULT_NFCFOREGROUND_RULE;
        }

        /**
         * Marks the incoming intent as used. If any foreground filter matches, it sends a copy
         * through the foreground pending intent. Returns false when the intent was already used,
         * matches nothing, or fails.
         */
        private boolean handleForegroundIntentManually(Intent intent, Activity activity) {
            try {
                if (!isIntentUsed(intent, true)) {
                    for (IntentFilter filter : getForegroundIntentFilters()) {
                        if (filter.match(null, intent, false, LOG_TAG) >= 0) {
                            Intent newIntent = new Intent(intent);
                            // The copy carries the used flag, so the flag is removed; otherwise
                            // the handler's parseNfcIntent would reject it.
                            newIntent.removeExtra(INTENT_EXTRA_KEY_USED);
                            getForegroundPendingIntent(activity).send(activity, 0, newIntent);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "handleIntentManually", e);
            }

            return false;
        }

        private boolean isForegroundDispatchIntent(Intent intent) {
            return intent != null && INTENT_EXTRA_VALUE_FOREGROUNDDISPATCH.equals(intent.getStringExtra(INTENT_EXTRA_KEY_SOURCE));
        }

        /**
         * The first call returns false and, with markUsed, stamps the intent; later calls return
         * true. A null intent is never reported as used.
         */
        private boolean isIntentUsed(Intent intent, boolean markUsed) {
            if (intent != null) {
                if (intent.getBooleanExtra(INTENT_EXTRA_KEY_USED, false))
                    return true;
                else if (markUsed) {
                    intent.putExtra(INTENT_EXTRA_KEY_USED, true);
                }
            }

            return false;
        }

        /**
         * True whenever the device has an adapter, whether NFC is switched on or off.
         */
        private boolean isNfcAvailable(Context context) {
            try {
                NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
                return adapter != null;
            } catch (Exception e) {
            }

            return false;
        }

        private boolean isNfcEnabled(Context context) {
            try {
                NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
                return adapter != null && adapter.isEnabled();
            } catch (Exception e) {
            }

            return false;
        }

        /**
         * Returns true only when this exact pattern text was registered.
         */
        private boolean removeNFCForegroundRule(String fullClassNamePattern) {
            if (fullClassNamePattern != null) {
                if (nfcForegroundRules_.containsKey(fullClassNamePattern)) {
                    nfcForegroundRules_.remove(fullClassNamePattern);
                    MEKLog.i(LOG_TAG, "removeNFCForegroundRule removed: " + fullClassNamePattern);
                    return true;
                }
            } else
                MEKLog.e(LOG_TAG, "removeNFCForegroundRule: fullClassNamePatten is null");

            return false;
        }

    }

    /**
     * Keeps the current user in memory and in shared preferences. Login starts either through an
     * external provider app or through a USER_LOGIN task.
     */
    private class UserManager implements PcoTask.Callback {
        private SeltavexUser currentUser_;
        /**
         * Non-null while a USER_LOGIN task runs, so repeated login calls do not start another.
         */
        private PcoTask loginTask_;

        private SeltavexUser getCurrentUser() {
            return currentUser_;
        }

        /**
         * isCentralProviderAvailable returns false, so login goes through the USER_LOGIN task.
         */
        private void loginUser() {
            try {
                if (SeltavexSdk.isCentralProviderAvailable()) {
                    Intent intent = new Intent("powercorelogin.io.seltavex.centralapp");
                    intent.putExtra("io.seltavex.android.sdk.content.INTENT_EXTRA_KEY_APPPACKAGE", appPackageName_);
                    intent.putExtra("io.seltavex.android.sdk.content.INTENT_EXTRA_KEY_APPTITLE", SeltavexSdk.getAppLabel());
                    intent.putExtra("io.seltavex.android.sdk.content.INTENT_EXTRA_KEY_CALLBACKACTION", "powercoreintent." + appPackageName_);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application_.startActivity(intent);
                    MEKLog.d(LOG_TAG, "start login user through central provider: " + intent.getAction());
                } else if (loginTask_ == null) {
                    loginTask_ = PcoTaskFactory.exectueTask("USER_LOGIN", "", this);
                }
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "loginUser", e);

                // With a provider, one retry follows an exception; setting isCentralIntentError_
                // stops any retry after that.
                if (SeltavexSdk.isCentralProviderAvailable() && !isCentralIntentError_) {
                    isCentralIntentError_ = true;
                    loginUser();
                }
            }
        }

        private void logoutUser() {
            try {
                // Computed before the user is cleared, because setCurrentUser(null) empties
                // currentUser_.
                boolean clearCentral = currentUser_ != null && SeltavexSdk.isCentralProviderAvailable();
                SeltavexSdk.setCurrentUser(null);

                if (clearCentral) {
                    Intent intent = new Intent("powercorelogout.io.seltavex.centralapp");
                    intent.putExtra("io.seltavex.android.sdk.content.INTENT_EXTRA_KEY_APPPACKAGE", appPackageName_);
                    intent.putExtra("io.seltavex.android.sdk.content.INTENT_EXTRA_KEY_APPTITLE", SeltavexSdk.getAppLabel());
                    intent.putExtra("io.seltavex.android.sdk.content.INTENT_EXTRA_KEY_CALLBACKACTION", "powercoreintent." + appPackageName_);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application_.startActivity(intent);
                    MEKLog.d(LOG_TAG, "start logout user through central provider");
                }
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "logoutUser", e);
            }
        }

        /**
         * The stored JSON goes through the static setCurrentUser, which also refreshes the access
         * token and writes the user back.
         */
        private void readStoredUser() {
            try {
                SharedPreferences sp = application_.getSharedPreferences(SHAREDPREF_FILENAME, 0);
                String userString = sp.getString(SHAREDPREF_KEY_USER, null);
                if (userString != null)
                    SeltavexSdk.setCurrentUser(SeltavexUser.fromJSONString(userString));
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "readStoredUser", e);
            }
        }

        private void setCurrentUser(SeltavexUser user) {
            setCurrentUser(user, true);
        }

        private void setCurrentUser(SeltavexUser user, boolean save) {
            currentUser_ = user;
            try {
                if (save) {
                    SharedPreferences sp = application_.getSharedPreferences(SHAREDPREF_FILENAME, 0);
                    SharedPreferences.Editor editor = sp.edit();
                    // In SharedPreferences, putString with null removes the key, so clearing the
                    // user erases the stored copy. commit writes synchronously.
                    editor.putString(SHAREDPREF_KEY_USER, currentUser_ == null ? null : currentUser_.toJSONString());
                    editor.commit();
                }
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "setCurrentUser, save error", e);
            }
        }

        /**
         * A successful USER_LOGIN result holds a URI, which is opened with ACTION_VIEW.
         */
        @Override
        public void onPcoTaskFinished(PcoTaskResult taskResult) {
            try {
                PcoTaskName.TaskId taskId = PcoTaskName.getTaskId(taskResult.getTask().getTaskName());
                switch (taskId) {
                    case USER_LOGIN:
                        loginTask_ = null;
                        if (taskResult.isSucceeded()) {
                            ActivateCallback callback = SeltavexSdk.this.codeManager_.getActivateCallback();
                            // The URI is opened only from the callback activity, and only when it
                            // is the top non-finishing activity.
                            if (callback != null && callback instanceof Activity) {
                                Activity activity = (Activity) callback;
                                if (activity != null
                                        && activity == SeltavexSdk.this.activityManager_.getTopActivity(false)) {
                                    activity.startActivity(
                                            new Intent(Intent.ACTION_VIEW, Uri.parse(taskResult.getRawString())));
                                }
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "UserManager.onPcoTaskFinished", e);
            }
        }

    }

    /**
     * key type: boolean
     * default value: false
     * Using ActivateCallbackAdapter in SeltavexSdk
     */
    public static final String META_DATA_NAME_SETTINGS_CODEADAPTERMODE = "io.seltavex.sdk.Settings.CodeAdapterMode";
    /**
     * key type: string
     * The id string provided by Seltavex
     */
    public static final String META_DATA_NAME_POWERCOREAPPLICATIONID = "io.seltavex.sdk.ApplicationId";
    /**
     * key type: boolean
     * default value: false
     * true to make Seltavex SDK UI occupy whole screen
     */
    public static final String META_DATA_NAME_THEMEFULLSCREEN = "io.seltavex.sdk.Theme.Fullscreen";
    /**
     * NFC foreground rule: a detected Seltavex code is verified through the server.
     * This is the default rule when no rule matches.
     *
     * @see #addNFCForegroundRule
     */
    public static final int NFCFOREGROUND_RULE_DETECTANDVERIFY = 2;
    /**
     * NFC foreground rule: a detected Seltavex code is returned to the app
     * without verification.
     *
     * @see #addNFCForegroundRule
     */
    public static final int NFCFOREGROUND_RULE_DETECTONLY = 1;
    /**
     * NFC foreground rule: foreground dispatch is not enabled for matched activities.
     *
     * @see #addNFCForegroundRule
     */
    public static final int NFCFOREGROUND_RULE_DISABLED = 0;
    /**
     * CodeWrapper.startActivating applies these before every activation.
     */
    private static final String DEFAULT_API_VERSION = ServerAPI.APIVersion.V2.toString();
    private static final String DEFAULT_SERVER = ServerAPI.ServerType.PROD.toString();
    /**
     * Used by shouldPromptLogin together with PROMPTLOGIN_AFTER_FIRST_SUCCEEDED_TIMES; see the
     * worked numbers there.
     */
    private static final int PROMPTLOGIN_AFTER_EVERY_SUCCEEDED_TIMES = 3;
    private static final int PROMPTLOGIN_AFTER_FIRST_SUCCEEDED_TIMES = 2;
    private static final String SHAREDPREF_FILENAME = "SeltavexSdkPref";
    private static final String SHAREDPREF_KEY_ACTIVATEFIRSTTIME = "ActivateFirstTime";
    private static final String SHAREDPREF_KEY_USER = "User";
    private static final String SHAREDPREF_KEY_RESOURCELOCALE = "ResourceLocale";
    private static final Class CodeActivateClass = CodeActivationActivity.class;
    private static final Class QRScannerClass = CodeScannerActivity.class;
    private static final String LOG_TAG = SeltavexSdk.class.getSimpleName();
    private static Application application_;
    private static String appPackageName_;
    private static boolean codeAdapterMode_;
    /**
     * Makes the location request happen at most once per process.
     */
    private static boolean hasRequestedLocationForActivation_;
    /**
     * Set by setResourcesLocale, so initialize does not override a locale chosen before it runs.
     */
    private static boolean hasResLocaleSetOutside_;
    private static boolean initialized_;
    private static SeltavexSdk instance_;
    private static String pcoAppId_;
    private static boolean pcoThemeFullScreen_;
    private static boolean returnCodeDetection_;
    /**
     * Limits loginUser to one retry after an exception.
     */
    private static boolean isCentralIntentError_;
    private ActivityManager activityManager_;
    private NfcManager nfcManager_;
    private CodeManager codeManager_;
    private UserManager userManager_;

    /**
     * ActivityManager registers for callbacks and records currentActivity while it is built. That
     * path touches only its own fields, so it runs safely before the other managers exist.
     */
    private SeltavexSdk(Application app, Activity currentActivity) {
        activityManager_ = new ActivityManager(application_, currentActivity);
        nfcManager_ = new NfcManager();
        codeManager_ = new CodeManager();
        userManager_ = new UserManager();
    }

    /**
     * Set rules for Activity to enable or disable seltavex code detect feature in NFC foreground-dispatch mode.
     *
     * @param fullClassNamePattern regular expression which matches the full class name of Activity.
     *                             Refers {@link java.util.regex.Pattern Pattern}
     * @param rule                 {@link #NFCFOREGROUND_RULE_DISABLED NFCFOREGROUND_RULE_DISABLED},
     *                             {@link #NFCFOREGROUND_RULE_DETECTONLY NFCFOREGROUND_RULE_DETECTONLY} or
     *                             {@link #NFCFOREGROUND_RULE_DETECTANDVERIFY NFCFOREGROUND_RULE_DETECTANDVERIFY}.
     * @see #removeNFCForegroundRule(String fullClassNamePattern)
     */
    public static void addNFCForegroundRule(String fullClassNamePattern, int rule) {
        // After a rule is added, it applies at once to the top activity, but only when that
        // activity is the resumed one, where dispatch is currently set up.
        if (!checkInitialized("addForegroundIgnorePrefix"))
            return;

        if (instance_.nfcManager_.addNFCForegroundRule(fullClassNamePattern, rule)) {
            Activity a = instance_.activityManager_.getTopActivity(true);
            if (a != null && a == instance_.activityManager_.currentResumeActivity_) {
                if (instance_.nfcManager_.getNFCForegroundRuleForActivity(a) == NFCFOREGROUND_RULE_DISABLED)
                    instance_.nfcManager_.disableForegroundDispatch(a);
                else
                    instance_.nfcManager_.enableForegroundDispatch(a);
            }
        }
    }

    /**
     * Set flags added to the intent which delivers the code result to the app.
     *
     * @param intentFlags Intent flags.
     */
    public static void addResultIntentFlags(int intentFlags) {
        // The flags are stored, and later result intents add them when they are sent.
        if (checkInitialized("addResultIntentFlags"))
            instance_.codeManager_.setCodeIntentFlags(intentFlags);
    }

    /**
     * Logs the caller's tag when not initialized and returns the flag, so callers can return
     * early.
     */
    private static boolean checkInitialized(String logTag) {
        if (!initialized_)
            MEKLog.e(LOG_TAG, "SeltavexSdk is NOT initialized for: " + logTag);

        return initialized_;
    }

    // 0: granted, 1: permission requested, 2: already requested before
    protected static int checkLocationPermissionForActivation(Activity activity, int permissionCheckCode) {
        // Only the first denied check in a process shows the system request and returns 1; later
        // denied checks return 2 without asking.
        if (MEKPermissionHelper.checkPermission(activity, "android.permission.ACCESS_FINE_LOCATION"))
            return 0;
        else if (!hasRequestedLocationForActivation_) {
            hasRequestedLocationForActivation_ = true;
            MEKPermissionHelper.requestPermission(
                    activity, "android.permission.ACCESS_FINE_LOCATION", permissionCheckCode);
            return 1;
        } else
            return 2;
    }

    protected static void finishActivateCode(boolean succeeded) {
        if (!checkInitialized("finishActivateCode"))
            return;

        instance_.codeManager_.finishActivateCode(succeeded);
    }

    private static String getAccessToken() {
        return ServerAPI.getAccessToken();
    }

    protected static SeltavexCode.ActivationResult getActivationResultById(String id) {
        return instance_.codeManager_.getActivationResultById(id);
    }

    protected static String getAppLabel() {
        checkInitialized("getAppLabel");

        final CharSequence label = application_.getApplicationInfo().loadLabel(application_.getPackageManager());
        return label.toString();
    }

    protected static String getAppPackageName() {
        checkInitialized("getAppPackageName");
        return appPackageName_;
    }

    protected static Application getApplication() {
        checkInitialized("getApplication");
        return application_;
    }

    /**
     * Returns current language resource setting code of Seltavex SDK, such as "en".
     *
     * @param context The context used to initialize Seltavex SDK.
     * @return Language code of Seltavex SDK resources.
     * @see #setResourcesLocale(Context, String)
     */
    public static String getCurrentLanguageCode(Context context) {
        return MEKContextHelper.getResourceString(context, "pco_t_language_code");
    }

    /**
     * Return current logged in user or <code>null</code>.
     */
    protected static SeltavexUser getCurrentUser() {
        return instance_.userManager_.getCurrentUser();
    }

    /**
     * Get fullscreen mode for Seltavex SDK UI.
     *
     * @return fullscreen mode.
     * @see #setFullscreenMode
     */
    public static boolean getFullscreenMode() {
        checkInitialized("getFullscreen");
        return pcoThemeFullScreen_;
    }

    protected static String getPcoAppId() {
        checkInitialized("getPcoAppId");
        return pcoAppId_;
    }

    protected static String getPcoAppLink() {
        checkInitialized("getPcoAppId");
        return "pco" + pcoAppId_;
    }

    /**
     * Returns <code>null</code> or pending receiver's result. To prevent result
     * be handled multiple times, the same intent passed into this method for
     * first time will consume result whether or not code handled. If you don't
     * want pending result be consumed, use
     * {@link #hasPendingResult(Activity, Intent)} to check
     * before using this method.
     */
    public static SeltavexResult getPendingResult(Activity fromActivity, Intent intent) {
        // Consuming is done by passing true, which clears the pending code and its stored
        // activation result.
        return SeltavexResult.createResultFromCode(getVerifiedSeltavexCodeImpl(fromActivity, intent, true));
    }

    /**
     * In adapter mode there is no result to hand over. A code waiting in pendingSendCode_ takes
     * precedence over the one in the intent. With consume, the pending slot is emptied and the
     * stored activation result is removed, so the result cannot be read twice. Without consume
     * nothing changes, which hasPendingResult relies on.
     */
    private static SeltavexCode getVerifiedSeltavexCodeImpl(Activity fromActivity, Intent intent, boolean consume) {
        if (codeAdapterMode_)
            return null;

        SeltavexCode code = SeltavexCode.getCodeFromIntent(intent, consume);
        if (instance_.codeManager_.pendingSendCode_ != null) {
            code = instance_.codeManager_.pendingSendCode_;

            if (consume)
                instance_.codeManager_.pendingSendCode_ = null;
        }

        if (code != null) {
            if (consume)
                instance_.codeManager_.removeActivationResultById(code.getActivationResultId());
        }

        return code;
    }

    /**
     * When you need to trigger seltavex code read/write flow manually, call
     * this method. This can be helpful in front-page activity when nfc tag
     * detected before an intent to your default Activity in your app.
     * @return <code>true</code> if the intent matches and was forwarded for code handling or <code>false</code>.
     */
    public static boolean handleNFCForegroundIntent(Intent intent, Activity activity) {
        if (!checkInitialized("handleForegroundIntent"))
            return false;

        return instance_.nfcManager_.handleForegroundIntentManually(intent, activity);
    }

    protected static void handleQRCodeScanner(CodeScannerActivity activity) {
        if (!checkInitialized("closeQRCodeScanner"))
            return;

        // A QR code that passes verifyCodeWrapper is detected synchronously with the
        // detect-and-verify rule, which opens the activation screen before the scanner finishes. A
        // code that fails leaves the scanner open.
        CodeWrapper code = CodeWrapper.parseQRScanner(activity);
        if (verifyCodeWrapper(code)) {
            instance_.codeManager_.codeDetected(code, true, true, NFCFOREGROUND_RULE_DETECTANDVERIFY);
            activity.finish();
        }
    }

    /**
     * Return whether there is pending receiver's result for specified intent.
     * A pending result means the receiver have already gotten result but not
     * yet have result handled.
     *
     * @param fromActivity The Activity intent comes from.
     * @param intent       The intent may contains receiver's result.
     * @return <code>true</code> if code being detected and verified gotten or
     * <code>false</code>.
     */
    public static boolean hasPendingResult(Activity fromActivity, Intent intent) {
        return getVerifiedSeltavexCodeImpl(fromActivity, intent, false) != null;
    }

    /**
     * Initialize Seltavex SDK with an Activity. Must be called before any
     * other Seltavex SDK method.
     *
     * @param activity A valid Activity instance.
     */
    public static synchronized void initialize(final Activity activity) {
        // Only the first successful call takes effect. A failure before the instance is built
        // returns without setting initialized_, so a later call can try again.
        if (initialized_)
            return;

        try {
            if (activity == null)
                throw new Exception("activity is null!");

            MEKDebug.setDebugFromAppDebuggable(activity, true);
            application_ = activity.getApplication();
            appPackageName_ = application_.getPackageName();
            instance_ = new SeltavexSdk(application_, activity);
        } catch (Exception e) {
            MEKLog.wtf(LOG_TAG, "initialize error: ", e);
            return;
        }

        try {
            // A missing meta-data bundle throws here and is logged, which leaves the app id null
            // and both flags false.
            ApplicationInfo ai = application_.getPackageManager().getApplicationInfo(appPackageName_, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            pcoAppId_ = bundle.getString(META_DATA_NAME_POWERCOREAPPLICATIONID);
            if (pcoAppId_ == null)
                MEKLog.wtf(LOG_TAG, "Critical Error! can not find Seltavex application id! key: " + META_DATA_NAME_POWERCOREAPPLICATIONID);
            pcoThemeFullScreen_ = bundle.getBoolean(META_DATA_NAME_THEMEFULLSCREEN, false);
            codeAdapterMode_ = bundle.getBoolean(META_DATA_NAME_SETTINGS_CODEADAPTERMODE, false);
        } catch (Exception e) {
            MEKLog.w(LOG_TAG, "get meta data error: ", e);
        }

        // Loading the stored user needs instance_, because setCurrentUser goes through it.
        instance_.userManager_.readStoredUser();
        // A locale saved by setResourcesLocale in an earlier run is applied again; with none
        // saved, the device default is used.
        if (!hasResLocaleSetOutside_) {
            setResourcesLocaleInternal(application_, loadResourceLocale());
        }

        // Set last, so public calls made while setup runs are still refused.
        initialized_ = true;
        MEKLog.i(LOG_TAG, "SeltavexSdk initialized.");
    }

    /**
     * Reads a flag that defaults to true. With cleanFirstTime it is stored as false, so only the
     * first such call returns true.
     */
    private static boolean isActivateFirstTime(boolean cleanFirstTime) {
        boolean firstTime = false;
        try {
            SharedPreferences sp = application_.getSharedPreferences(SHAREDPREF_FILENAME, 0);
            firstTime = sp.getBoolean(SHAREDPREF_KEY_ACTIVATEFIRSTTIME, true);
            if (cleanFirstTime) {
                SharedPreferences.Editor sEdit = sp.edit();
                sEdit.putBoolean(SHAREDPREF_KEY_ACTIVATEFIRSTTIME, false);
                sEdit.commit();
            }
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "isActivateFirstTime", e);
        }

        return firstTime;
    }

    /**
     * Whether the central provider app can be used for user login. Currently always <code>false</code>.
     */
    protected static boolean isCentralProviderAvailable() {
        return false;
    }

    /**
     * Whether advanced mode enabled by metadata key:
     * {@link #META_DATA_NAME_SETTINGS_CODEADAPTERMODE}.
     */
    public static boolean isCodeAdapterModeEnabled() {
        return codeAdapterMode_;
    }

    protected static boolean isLogin() {
        return getCurrentUser() != null;
    }

    /**
     * Whether device running your app has NFC supported with no considering of it's state.
     */
    public static boolean isNFCAvailable() {
        if (!checkInitialized("isNFCAvailable"))
            return false;

        return instance_.nfcManager_.isNfcAvailable(application_);
    }

    /**
     * Whether NFC supported by the device running your app is enabled.
     * Checking of NFC availability is inside as well.
     */
    public static boolean isNFCEnabled() {
        if (!checkInitialized("isNFCEnabled"))
            return false;

        return instance_.nfcManager_.isNfcEnabled(application_);
    }

    private static String loadResourceLocale() {
        String resLocale = null;
        try {
            SharedPreferences sp = application_.getSharedPreferences(SHAREDPREF_FILENAME, 0);
            resLocale = sp.getString(SHAREDPREF_KEY_RESOURCELOCALE, null);
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "loadResourceLocale", e);
        }
        return resLocale;
    }

    protected static void loginUser() {
        if (!checkInitialized("loginUser"))
            return;

        instance_.userManager_.loginUser();
    }

    protected static void logoutUser() {
        if (!checkInitialized("logoutUser"))
            return;

        instance_.userManager_.logoutUser();
    }

    /**
     * Cancel nfc-foreground rule by {@code fullClassNamePattern}.
     *
     * @param fullClassNamePattern regular expression which matches the full class name of Activity.
     *                             Refers {@link java.util.regex.Pattern Pattern}
     * @see #addNFCForegroundRule(String fullClassNamePattern, int rule)
     */
    public static void removeNFCForegroundRule(String fullClassNamePattern) {
        if (!checkInitialized("removeForegroundIgnorePrefix"))
            return;

        // As in addNFCForegroundRule, the new rule set is applied at once to the activity that is
        // resumed.
        if (instance_.nfcManager_.removeNFCForegroundRule(fullClassNamePattern)) {
            Activity a = instance_.activityManager_.getTopActivity(true);
            if (a != null && a == instance_.activityManager_.currentResumeActivity_) {
                if (instance_.nfcManager_.getNFCForegroundRuleForActivity(a) == NFCFOREGROUND_RULE_DISABLED)
                    instance_.nfcManager_.disableForegroundDispatch(a);
                else
                    instance_.nfcManager_.enableForegroundDispatch(a);
            }
        }
    }

    /**
     * Trigger retry readCode flow when activating.
     */
    protected static boolean retryActivateCode() {
        if (!checkInitialized("retryActivateCode"))
            return false;

        return instance_.codeManager_.retryActivateCode();
    }

    private static void saveResourceLocale(Context context, String localeTag) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SHAREDPREF_FILENAME, 0);
            SharedPreferences.Editor sEdit = sp.edit();
            sEdit.putString(SHAREDPREF_KEY_RESOURCELOCALE, localeTag);
            sEdit.commit();
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "saveResourceLocale", e);
        }
    }

    private static void setAccessToken(String uniqueKey) {
        ServerAPI.setAccessToken(uniqueKey);
    }

    /**
     * In adapter mode the adapter is asked about the current code right away, on the main looper.
     */
    public static void setActivateCallback(ActivateCallback callback) {
        if (checkInitialized("start activate callback")) {
            instance_.codeManager_.setActivateCallback(callback);
            if (codeAdapterMode_)
                instance_.codeManager_.notifyCodeUpdateForAdapterOnMain();
        }
    }

    protected static void setActivityToFinishAfterSendCode(CodeActivationActivity activity) {
        if (!checkInitialized("setActivityToFinishAfterSendCode"))
            return;

        // sendCodeIntent finishes this activity after delivering, or while waiting for the target.
        instance_.codeManager_.activityToFinishAfterSendCode_ = activity;
    }

    private static void setApiVersion(String apiVersion) {
        ServerAPI.setDefaultAPIVersion(ServerAPI.APIVersion.valueOf(apiVersion));
    }

    /**
     * Updates the user in memory and in storage, sets the API access token, and tells the
     * registered callback about the change.
     */
    protected static void setCurrentUser(SeltavexUser user) {
        instance_.userManager_.setCurrentUser(user);

        setAccessToken(user != null ? user.getAccessToken() : null);

        ActivateCallback callback = instance_.codeManager_.getActivateCallback();
        if (callback != null) {
            callback.onCurrentUserUpdated(user);
        }
    }

    /**
     * Set whether Seltavex SDK UI occupies the whole screen.<br/>
     * Must be called after {@link #initialize(Activity)}.
     *
     * @param value <code>true</code> or <code>false</code>.
     */
    public static void setFullscreenMode(boolean value) {
        if (checkInitialized("setFullscreen"))
            pcoThemeFullScreen_ = value;
    }

    /**
     * Set Seltavex SDK resources to use a specified Locale. Depending on the
     * locale, different alternate resources may be loaded from the
     * application's package by framework.
     * <p>
     * There are no alternative resources by default according to the
     * "rules of device locale" , of the application <a
     * href="http://developer.android.com/guide/topics/resources
     * /localization.html#how-android-finds-the-best-matching-directory">package
     * resource search</a>. By calling this method, you can specify a locale
     * instead.
     * <p>
     * The locale is saved and applied again on the next initialization. <br/>
     * The optimal time of calling this method is right before initialization of
     * Seltavex SDK.
     *
     * @param context     The context used to initialize Seltavex SDK.
     * @param languageTag Unicode locale id according to <a
     *                    href="http://tools.ietf.org/html/bcp47">BCP 47</a> .
     * @see #getCurrentLanguageCode(Context)
     */
    public static void setResourcesLocale(Context context, String languageTag) {
        // Set before saving, so initialize keeps this choice.
        hasResLocaleSetOutside_ = true;
        saveResourceLocale(context, languageTag);
        setResourcesLocaleInternal(context, languageTag);
    }

    /**
     * A null tag falls back to Locale.getDefault. The given context's resources get the new
     * locale, and the SDK's language code is then read back from them for the log.
     */
    private static void setResourcesLocaleInternal(Context context, String languageTag) {
        Locale locale;
        if (languageTag != null) {
            locale = MEKContextHelper.parseLanguageTag(languageTag);
            MEKLog.i(LOG_TAG, "langaugeTag: " + languageTag + ", to Locale: " + locale.toString());
        } else {
            locale = Locale.getDefault();
            MEKLog.i(LOG_TAG, "use default locale: " + locale.toString());
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        languageTag = getCurrentLanguageCode(context);
        MEKLog.i(LOG_TAG, "SDK language is changed to: " + languageTag);
    }

    private static void setServer(String server) {
        ServerAPI.setServerType(ServerAPI.ServerType.valueOf(server));
    }

    protected static boolean shouldFinishImmediatelyIfSucceeded() {
        return false;
    }

    protected static boolean shouldPromptLogin() {
        if (!checkInitialized("shouldPromptLogin"))
            return false;

        if (!isLogin()) {
            // Worked numbers: succeededTimes 2 gives 0, so prompt; 5 gives 3, so prompt; 3 gives
            // 1, so no prompt. 0 gives -2, and -2 % 3 is -2 in Java, so no prompt. A logged-in
            // user gets false.
            int times = instance_.codeManager_.succeededTimes - PROMPTLOGIN_AFTER_FIRST_SUCCEEDED_TIMES;
            return times == 0 || times % PROMPTLOGIN_AFTER_EVERY_SUCCEEDED_TIMES == 0;
        }
        return false;
    }

    public static boolean showNFCSettings(final Activity sourceActivity) {
        // Opens the system NFC settings screen and returns false regardless of the outcome.
        MEKPermissionHelper.openSystemNfcSettings(sourceActivity, Intent.FLAG_ACTIVITY_NEW_TASK);
        return false;
    }

    private static void showSimpleAlertDialog(String title, String message) {
        // multiProcessAllowed is true, so the alert can appear even when no activity is tracked.
        instance_.activityManager_.showActivityClass(
                null, AlertDialogActivity.class,
                AlertDialogActivity.addIntentExtras(null, title, message), true);
    }

    private static void showSimpleAlertDialogResid(String titleResName, String messageResName) {
        showSimpleAlertDialog(
                MEKActivityHelper.getResourceString(application_, titleResName),
                MEKActivityHelper.getResourceString(application_, messageResName));
    }

    /**
     * Show a QR-Code scanner Activity to recognize Seltavex QR-Code.
     */
    public static void startCodeScanner(Activity callerActivity) {
        if (!checkInitialized("showQRCodeScanner"))
            return;

        Intent extra = new Intent();
        // The scanner receives a preferred camera resolution of 800 by 600 as an int array.
        extra.putExtra("preferredCameraResolution", new int[] {800, 600});
        instance_.activityManager_.showActivityClass(callerActivity, QRScannerClass, extra, true);
    }

    protected static void updateUser() {
        if (!checkInitialized("updateUser"))
            return;

        instance_.codeManager_.startUpdateUserFromProvider();
    }

    /**
     * In adapter mode a non-null code passes with no network check. Outside adapter mode a code
     * needs network, or else a no-network alert is shown. A null code with a recorded parse error
     * shows a format alert, and every null candidate returns false.
     */
    private static boolean verifyCodeWrapper(CodeWrapper candidate) {
        if (codeAdapterMode_) {
            if (candidate == null) {
                // no code to carry the error, only the last error is cleared
                SeltavexCode.getLastError(true);
                return false;
            }

            return true;
        } else if (candidate != null) {
            if (!NetworkManager.isNetworkAvailable(application_)) {
                showSimpleAlertDialogResid("pco_t_seltavex_error", "pco_t_error_no_network");
                return false;
            }

            return true;
        } else {
            if (SeltavexCode.getLastError(true) != 0) {
                showSimpleAlertDialogResid("pco_t_seltavex_error", "pco_t_error_unknown_code_format");
                return false;
            } else
                return false;
        }
    }

}
