/*
 * Keeps one campaign registry for the whole process and drives campaign fetches and event reports
 * through asynchronous tasks that call back into onPcoTaskFinished. initialize must succeed first,
 * because it loads the ad application id from manifest meta-data and sets the flag that
 * fetchCampaigns and notifyCampaignEvent check. A finished fetch rebuilds the id-to-campaign map
 * and passes the campaigns and a result code to every live listener. A finished click event looks
 * up the campaign's destination URL, tells the listeners, and then opens the URL from the activity
 * that reported the click. Listeners are held weakly and compared by identity.
 */
package io.seltavex.android.sdk.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelvirel.android.util.MEKLog;

import io.seltavex.android.sdk.task.PcoTask;
import io.seltavex.android.sdk.task.PcoTaskResult;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class AdCampaignManager
        implements PcoTask.Callback {
    /**
     * Key of the manifest meta-data entry that initialize reads the app id from; that id is then
     * given to each fetch and event task.
     */
    public static final String META_DATA_NAME_POWERCOREADAPPLICATIONID = "io.seltavex.sdk.AdApplicationId";

    private static final String LOG_TAG = AdCampaignManager.class.getSimpleName();

    /**
     * Values for setDebugFlag: 0 resets, and the other two are tested as bits, so 3 has both bits
     * set and selects staging because that bit is checked first.
     */
    public static final int DEBUG_FLAG_RESET = 0;
    public static final int DEBUG_FLAG_STAGINGSERVER = 1;
    public static final int DEBUG_FLAG_PRODUCTIONSERVER = 2;

    /**
     * Copied from the most recently finished fetch task, failed or not, and handed to each event
     * task.
     */
    private String adUserIdForAuth_;
    /**
     * Null until a fetch finishes, and set back to null by a failed fetch or by a successful one
     * whose task returned no list.
     */
    private ConcurrentHashMap<String, AdCampaign> adCampaignMap_;
    /**
     * Weak references let registered listeners be collected; addListener and removeListener prune
     * cleared entries, and the notify loops skip them. The copy-on-write set allows removal while
     * those loops iterate.
     */
    private CopyOnWriteArraySet<WeakReference<AdCampaignListener>> listenerSet_ = new CopyOnWriteArraySet<>();

    private Application application_;
    /**
     * onPcoTaskFinished recognizes the fetch result by identity with this field.
     */
    private AdCampaignFetchTask fetchTask_;
    private String appId_;
    /**
     * Set when a fetch starts and cleared only when that task reports back, so at most one fetch
     * runs at a time.
     */
    private boolean fetchingCampaigns_;
    private boolean initialized_;

    private AdCampaignManager() {
    }

    /**
     * The holder class is initialized by the JVM once, on first access, so the instance is created
     * lazily and exactly once.
     */
    public static AdCampaignManager getInstance() {
        return SingletonHolder.instance_;
    }

    /**
     * Returns true only when the listener was not already present; a repeated add leaves a single
     * entry and returns false.
     */
    public boolean addListener(AdCampaignListener listener) {
        boolean result = false;

        try {
            boolean addThis = true;
            AdCampaignListener oneListener;

            for (WeakReference<AdCampaignListener> ref : listenerSet_) {
                oneListener = ref.get();

                if (oneListener == null) {
                    listenerSet_.remove(ref);
                } else if (oneListener == listener) {
                    addThis = false;
                }
            }

            if (addThis) {
                listenerSet_.add(new WeakReference<>(listener));
                result = true;
            }
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "addListener error", e);
        }

        return result;
    }

    public boolean fetchCampaigns() {
        boolean result = false;

        if (initialized_) {
            try {
                if (fetchingCampaigns_) {
                    //already started to fetch
                } else {
                    // Passing this as the callback routes the task's completion to
                    // onPcoTaskFinished.
                    fetchTask_ = new AdCampaignFetchTask(null, this);
                    fetchTask_.appContext = application_.getApplicationContext();
                    fetchTask_.adAppId = appId_;
                    fetchTask_.execute();

                    // Set only after execute returns, so if building or starting the task throws,
                    // the flag stays false and a later call can try again.
                    fetchingCampaigns_ = true;
                    result = true;
                }
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "fetchCampaigns error", e);
            }
        } else {
            MEKLog.e(LOG_TAG, "must initialize first before invoke fetchCampaigns()");
        }

        return result;
    }

    public AdCampaign getCampaignById(String id) {
        AdCampaign result = null;

        if (adCampaignMap_ != null && id != null) {
            result = adCampaignMap_.get(id);
        }

        return result;
    }

    /**
     * Copies the values in the map's own iteration order, not the fetch order, and returns null
     * rather than an empty array when there is no map.
     */
    public AdCampaign[] getCampaigns() {
        AdCampaign[] result = null;

        if (adCampaignMap_ != null) {
            int index = 0;

            result = new AdCampaign[adCampaignMap_.size()];

            for (AdCampaign oneCampaign : adCampaignMap_.values()) {
                result[index++] = oneCampaign;
            }
        }

        return result;
    }

    //must call first before do anything else
    public void initialize(Activity activityContext) {
        // Reads the id from the application's manifest meta-data. A missing bundle or key leaves
        // appId_ null, so the method returns without setting initialized_ and can be called again;
        // after one success, any later call only logs a warning.
        if (initialized_) {
            MEKLog.w(LOG_TAG, "initialize() can not be called more than once!");
            return;
        }

        try {
            application_ = activityContext.getApplication();
            appId_ = application_.getPackageManager().getApplicationInfo(application_.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(META_DATA_NAME_POWERCOREADAPPLICATIONID);
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "initialize() error", e);
        }

        if (appId_ == null) {
            MEKLog.wtf(LOG_TAG, "Critical Error! can not find ad application id! value for meta-data: " +
                    META_DATA_NAME_POWERCOREADAPPLICATIONID);
            return;
        }

        initialized_ = true;
    }

    public boolean isFetchingCampaigns() {
        return fetchingCampaigns_;
    }

    /**
     * Before any fetch has filled the map, every id is rejected here. The activity goes to the
     * task so that a finished click can open the destination from it.
     */
    public boolean notifyCampaignEvent(String id, int eventType, Activity activityContext) {
        boolean result = false;

        if (initialized_) {
            if (getCampaignById(id) != null) {
                try {
                    AdCampaignEventTask eventTask = new AdCampaignEventTask(null, this);

                    eventTask.adUserIdForAuth = adUserIdForAuth_;
                    eventTask.adCampaignId = id;
                    eventTask.adAppId = appId_;
                    eventTask.adEventType = eventType;
                    eventTask.activity = activityContext;
                    eventTask.execute();

                    result = true;
                } catch (Exception e) {
                    MEKLog.e(LOG_TAG, "notifyCampaignEvent error", e);
                }
            } else {
                MEKLog.e(LOG_TAG, "id not found for notifyCampaignEvent(): " + id);
            }
        } else {
            MEKLog.e(LOG_TAG, "must initialize first before invoke notifyCampaignEvent()");
        }

        return result;
    }

    /**
     * Runs for both task kinds created here, since each is given this manager as its callback.
     */
    @Override
    public void onPcoTaskFinished(PcoTaskResult pcoTaskResult) {
        PcoTask task = pcoTaskResult.getTask();

        // Matched by identity with the running fetch; any other task is handled only if it is an
        // AdCampaignEventTask.
        if (task == fetchTask_) {
            fetchingCampaigns_ = false;
            fetchTask_ = null;

            AdCampaignFetchTask castedTask = (AdCampaignFetchTask) task;
            int result = AdCampaign.ERROR_NOERROR;
            AdCampaign[] campaigns = null;

            adUserIdForAuth_ = castedTask.adUserIdForAuth;
            // The old campaigns are dropped before the outcome is checked, so even a failed fetch
            // clears them.
            adCampaignMap_ = null;

            if (pcoTaskResult.isSucceeded()) {
                if (castedTask.campaignList != null) {
                    // A repeated id keeps the last campaign put: a list of three where two share
                    // an id gives a map, and a listener array, of two.
                    adCampaignMap_ = new ConcurrentHashMap<>(castedTask.campaignList.size());

                    for (AdCampaign oneCampaign : castedTask.campaignList) {
                        adCampaignMap_.put(oneCampaign.getId(), oneCampaign);
                    }
                }

                // On success with a null list, this is null while the result stays ERROR_NOERROR.
                campaigns = getCampaigns();
            } else {
                // On a failed fetch the listeners get no campaigns (null).
                result = AdCampaign.ERROR_FETCHCAMPAIGNS;
            }

            // The try surrounds the whole loop, so an exception from one listener ends the
            // notification for the listeners after it.
            try {
                AdCampaignListener listener;

                for (WeakReference<AdCampaignListener> ref : listenerSet_) {
                    listener = ref.get();

                    if (listener != null) {
                        listener.onCampaignFetched(campaigns, result);
                    }
                }
            } catch (Exception e) {
                MEKLog.e(LOG_TAG, "listener.onCampaignFetched() error", e);
            }
        } else if (task instanceof AdCampaignEventTask) {
            AdCampaignEventTask castedTask = (AdCampaignEventTask) task;

            // Only click events are followed up here. Other event types finish without any further
            // action.
            if (castedTask.adEventType == AdCampaign.EVENT_CLICK) {
                AdCampaign camp = null;
                Intent intent = null;
                int result = AdCampaign.ERROR_NOERROR;
                String urlString = null;

                try {
                    camp = getCampaignById(castedTask.adCampaignId);
                    urlString = camp.getDestUrl();

                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                } catch (Exception e) {
                    MEKLog.e(LOG_TAG, "campaign or url error, " + castedTask.adCampaignId + "," + urlString);
                }

                // ERROR_OPENDESTURL covers several cases: the campaign is no longer in the map (a later
                // fetch replaced it), the URL is missing or could not be parsed, or there is no
                // activity.
                if (camp == null || intent == null || castedTask.activity == null) {
                    result = AdCampaign.ERROR_OPENDESTURL;
                }

                try {
                    AdCampaignListener listener;

                    for (WeakReference<AdCampaignListener> ref : listenerSet_) {
                        listener = ref.get();

                        if (listener != null) {
                            // urlString is null here when the campaign could not be found.
                            listener.onCampaignLeavingApplication(urlString, result);
                        }
                    }
                } catch (Exception e) {
                    MEKLog.e(LOG_TAG, "listener.onCampaignLeavingApplication() error", e);
                }

                // Listeners are told before the activity is started. With ERROR_OPENDESTURL nothing
                // is started.
                if (result == AdCampaign.ERROR_NOERROR) {
                    try {
                        // A failure here, for example when no activity handles the URL, is only
                        // logged, and listeners have already been given ERROR_NOERROR.
                        castedTask.activity.startActivity(intent);
                    } catch (Exception e) {
                        MEKLog.e(LOG_TAG, "open dest url error: " + urlString);
                    }
                }
            }
        }
    }

    /**
     * Removes each entry that refers to this listener and prunes cleared ones; returns false when
     * the listener was not registered.
     */
    public boolean removeListener(AdCampaignListener listener) {
        boolean result = false;

        try {
            AdCampaignListener oneListener;

            for (WeakReference<AdCampaignListener> ref : listenerSet_) {
                oneListener = ref.get();

                if (oneListener == null) {
                    listenerSet_.remove(ref);
                } else if (oneListener == listener) {
                    listenerSet_.remove(ref);
                    result = true;
                }
            }
        } catch (Exception e) {
            MEKLog.e(LOG_TAG, "removeListener error", e);
        }

        return result;
    }

    /**
     * 0 recurses with DEBUG_FLAG_PRODUCTIONSERVER (2). 1 or 3 selects staging and 2 selects
     * production. A value with neither low bit set, such as 4, changes nothing.
     */
    public void setDebugFlag(int debugFlag) {
        if (0 == debugFlag) {
            setDebugFlag(DEBUG_FLAG_PRODUCTIONSERVER);
        } else if ((debugFlag & DEBUG_FLAG_STAGINGSERVER) != 0) {
            AdCampaignApi.setServerType(1);
            MEKLog.d(LOG_TAG, "set debug flag: staging server");
        } else if ((debugFlag & DEBUG_FLAG_PRODUCTIONSERVER) != 0) {
            AdCampaignApi.setServerType(0);
            MEKLog.d(LOG_TAG, "set debug flag: production server");
        }
    }

    /**
     * The instance is built when this class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        public static final AdCampaignManager instance_ = new AdCampaignManager();
    }
}
