package com.solvefen.lib.fuelsdk.fuelimpl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fuelstorage {

    // Internal enum which describes possible shared preferences
    private enum SharedPreferenceType {
        /**
         * Each qualifier is part of the preference file name, so renaming one leaves the data
         * under the old name unread. The version picks the storage format: 0 keeps one preference
         * per key, and 1 keeps the whole Bundle as a JSON string under "data". Changing a version
         * makes the next store of that type clear its file.
         */
        USER_DETAILS ( ".user_details", 0 ),
        IGNITE_USER_DATA ( ".user_ignite_data", 0 ),
        DYNAMIC_DATA ( ".dynamic_data", 0 ),
        APPLICATION ( ".application", 0 ),
        ANALYTICS_EVENTS ( ".analytics_events", 0 ),
        FUEL_PROXY_CACHE ( ".fuel_proxy_cache", 0 ),
        DYNAMICS_USER_CONDITIONS ( ".dynamics_user_conditions", 0 ),
        DYNAMICS_USER_VALUES ( ".dynamics_user_values", 1 ),
        DYNAMICS_FUEL_DATA ( ".dynamics_fuel_data", 1 ),
        LOCAL_NOTIFICATIONS ( ".local_notifications", 1 ),
        POSTED_LOCAL_NOTIFICATIONS ( ".posted_local_notifications", 1 ),
        ENABLED_NOTIFICATIONS_MASK ( ".enabled_notifications_mask", 0 ),
        LOCALIZATION_FUEL_DATA ( ".localization_fuel_data", 0 ),
        NOTIFICATION_ICON ( ".notification_icon", 0 ),
        LOCAL_NOTIFICATION_MESSAGES ( ".local_notification_messages", 1 ),
        LOCAL_NOTIFICATION_ACTIVE_STATES ( ".local_notification_active_states", 1 );
        
        private String mQualifier;
        private int mVersion;
        
        SharedPreferenceType( String qualifier, int version ) {
            this.mQualifier = qualifier;
            this.mVersion = version;
        }
        
        public String qualifier() {
            return this.mQualifier;
        }
        
        public int version() {
            return this.mVersion;
        }
    }
    
    // Static constants
    private static final String SHARED_PREFERENCES_QUALIFIER = ".psdk";
    private static final String SHARED_PREFERENCES_KEY_VERSION = "version";
    private static final String SHARED_PREFERENCES_KEY_DATA = "data";
    private static final String SHARED_PREFERENCES_KEY_APPLICATION_ICON = "applicationIcon";
    private static final String SHARED_PREFERENCES_KEY_APPLICATION_LAUNCH_ACTIVITY = "applicationLaunchActivity";
    
    // Private vars
    private static fuelstorage sInstance = null;
    
    // Constructor
    private fuelstorage() {
        // Do nothing
    }
    
    // Private methods
    /**
     * Utility method to retrieve a SharedPreferences object for the specified type
     *
     * @param context The context to use when getting the SharedPreferences object
     * @param type The type of SharedPreferences object to obtain
     * @return The SharedPreferences object when available; otherwise, null
     */
    private SharedPreferences getSharedPreferences( Context context, SharedPreferenceType type, boolean sendAnalytics ) {
        SharedPreferences sharedPreferences = null;
        
        if ( context != null && type != null ) {
            String packageName = context.getApplicationContext().getPackageName();
            
            // The file name is the package name, then ".psdk", then the qualifier. For example,
            // package "com.example.game" with USER_DETAILS gives
            // "com.example.game.psdk.user_details". The application context is used so the same
            // file is reached whichever context is passed in.
            sharedPreferences = context.getApplicationContext().getSharedPreferences( packageName + SHARED_PREFERENCES_QUALIFIER + type.qualifier(), Context.MODE_PRIVATE );
            
            // Let's send an analytic, if appropriate
            if ( sharedPreferences == null && sendAnalytics == true ) {
                Map<String, Object> attributes = new HashMap<String, Object>();
                attributes.put( "type", type.name() );
                fuelanalytics.sharedInstance().sendErrorAnalytics( "Fuel Persistent Storage", "Unable to retrieve shared preferences for type", attributes );
            }
        }
        
        return sharedPreferences;
    }
    
    private Bundle loadBundle( SharedPreferenceType type, boolean errorAnalytics ) {
        // These overloads take their context from fuelimpl.getActivity(). When that is null,
        // getSharedPreferences returns null, so nothing is loaded (null is returned) or stored
        // (false is returned).
        return this.loadBundle( fuelimpl.getActivity(), type, errorAnalytics );
    }
    
    private Bundle loadBundle( Context context, SharedPreferenceType type, boolean errorAnalytics ) {
        Bundle bundle = null;
        
        // Gain access to the shared preferences we're working with
        SharedPreferences sharedPreferences = this.getSharedPreferences( context, type, errorAnalytics );
        
        if ( sharedPreferences != null ) {
            // Exposing us to handle versioning, in addition to storing, to support for new features in the future
            int version = sharedPreferences.getInt( SHARED_PREFERENCES_KEY_VERSION, 0 );
            
            // The version saved in the file, not the type's declared version, picks the decoding.
            // A file written under an older version still loads after the enum changes, until the
            // next store clears it. A version 1 type whose file was cleared has no version key, so
            // it reads through case 0 and gives an empty Bundle rather than null.
            switch ( version ) {
                case 0:
                    bundle = new Bundle();
                    
                    // Get a Map representing all the collected shared preferences, no use in using a Bundle since they'll be backed by a Map
                    Map<String ,?> all = sharedPreferences.getAll();
                    
                    // Each stored preference becomes a Bundle entry of the same type. Values of
                    // any other type are left out and only logged or reported.
                    for ( String key: all.keySet() ) {
                        if ( key != null && key != SHARED_PREFERENCES_KEY_VERSION ) {
                            // Pluck the object out
                            Object object = all.get( key );
                            
                            // Let's validate it
                            if ( object != null ) {
                                if ( object instanceof String ) {
                                    bundle.putString( key, (String)object );
                                } else if ( object instanceof Long ) {
                                    bundle.putLong( key, (Long)object );
                                } else if ( object instanceof Integer ) {
                                    bundle.putInt( key, (Integer)object );
                                } else if ( object instanceof Double ) {
                                    bundle.putDouble( key, (Double)object );
                                } else if ( object instanceof Float ) {
                                    bundle.putFloat( key, (Float)object );
                                } else if ( object instanceof Boolean ) {
                                    bundle.putBoolean( key, (Boolean)object );
                                } else {
                                    // Unable to process shared preference because there's no support yet for it in Fuel
                                    Log.d( "FuelIgniteEngine", "Unable to load unhandled type for " + key );
                                    
                                    // Reporting is optional so callers can load without sending
                                    // analytics, as loadCachedAnalyticsEvents does.
                                    if ( errorAnalytics == true ) {
                                        Map<String, Object> attributes = new HashMap<String, Object>();
                                        attributes.put( "key", key );
                                        attributes.put( "data", object.getClass().getSimpleName() );
                                        attributes.put( "type", type.name() );
                                        attributes.put( "version", version );
                                        fuelanalytics.sharedInstance().sendErrorAnalytics( "Fuel Persistent Storage", "Encountered unhandled type while loading Bundle", attributes );
                                    }
                                }
                            }
                        }
                    }
                    
                    break;
                case 1:
                    // JSON based storage of data, @see also storeBundle()'s case 1
                    String json = sharedPreferences.getString( SHARED_PREFERENCES_KEY_DATA, null );
                    JSONObject jsonObject = fueljsonhelper.sharedInstance().parseJSONObject( json );
                    
                    if ( jsonObject != null ) {
                        // Let's convert the JSONObject to a Bundle
                        try {
                            bundle = fueljsonhelper.sharedInstance().toBundle( jsonObject );
                        } catch ( JSONException e ) {
                            Log.d( "FuelIgniteEngine", "Unable to coerce JSONObject to Bundle" );
                            
                            if ( errorAnalytics == true ) {
                                Map<String, Object> attributes = new HashMap<String, Object>();
                                attributes.put( "data", json );
                                attributes.put( "type", type.name() );
                                attributes.put( "version", version );
                                fuelanalytics.sharedInstance().sendErrorAnalytics( "Fuel Persistent Storage", "Unable to coerce JSONObject while loading Bundle", attributes );
                            }
                        }
                    }
                    
                    break;
                default:
                    // Unable to process shared preference because there's no support yet for it in Fuel
                    Log.d( "FuelIgniteEngine", "Unable to load unhandled version " + version );
                    
                    if ( errorAnalytics == true ) {
                        Map<String, Object> attributes = new HashMap<String, Object>();
                        attributes.put( "type", type.name() );
                        attributes.put( "version", version );
                        fuelanalytics.sharedInstance().sendErrorAnalytics( "Fuel Persistent Storage", "Encountered unsupported version while loading Bundle", attributes );
                    }
                    
                    break;
            }
        }
        
        // The result is null when the preferences are unavailable, the version is unsupported or
        // JSON decoding fails. A version 0 file always yields a Bundle, which may be empty.
        return bundle;
    }
    
    private List<Object> loadList( SharedPreferenceType type, boolean errorAnalytics ) {
        return this.loadList( fuelimpl.getActivity(), type, errorAnalytics );
    }
    
    private List<Object> loadList( Context context, SharedPreferenceType type, boolean errorAnalytics ) {
        List<Object> list = null;
        
        // Gain access to the shared preferences we're working with
        SharedPreferences sharedPreferences = this.getSharedPreferences( context, type, errorAnalytics );
        
        if ( sharedPreferences != null ) {
            // Exposing us to handle versioning, in addition to storing, to support for new features in the future
            int version = sharedPreferences.getInt( SHARED_PREFERENCES_KEY_VERSION, 0 );
            
            switch ( version ) {
                // For lists, version 0 already means JSON under "data", unlike bundles, where
                // version 0 means one preference per key.
                case 0:
                    // JSON based storage of data, @see also storeList()'s case 0
                    String json = sharedPreferences.getString( SHARED_PREFERENCES_KEY_DATA, null );
                    JSONArray jsonArray = fueljsonhelper.sharedInstance().parseJSONArray( json );
                    
                    if ( jsonArray != null ) {
                        // Let's convert the JSONArray to a List
                        try {
                            list = fueljsonhelper.sharedInstance().toList( jsonArray, false );
                        } catch ( JSONException e ) {
                            Log.d( "FuelIgniteEngine", "Unable to coerce JSONArray to List" );
                            
                            if ( errorAnalytics == true ) {
                                Map<String, Object> attributes = new HashMap<String, Object>();
                                attributes.put( "data", json );
                                attributes.put( "type", type.name() );
                                attributes.put( "version", version );
                                fuelanalytics.sharedInstance().sendErrorAnalytics( "Fuel Persistent Storage", "Unable to coerce JSONArray while loading List", attributes );
                            }
                        }
                    }
                    
                    break;
                default:
                    if ( errorAnalytics == true ) {
                        Map<String, Object> attributes = new HashMap<String, Object>();
                        attributes.put( "type", type.name() );
                        attributes.put( "version", version );
                        fuelanalytics.sharedInstance().sendErrorAnalytics( "Fuel Persistent Storage", "Encountered unsupported version while loading List", attributes );
                    }
                    
                    break;
            }
        }
        
        // The result is null when the file has no usable "data" entry, its version is unsupported
        // or decoding fails.
        return list;
    }
    
    /**
     * Lazy initializes: obtains the only instance of this singleton.
     *
     * @return The singleton.
     */
    public static fuelstorage sharedInstance() {
        // The instance is created on the first call and reused by every later call.
        if ( sInstance == null ) {
            sInstance = new fuelstorage();
        }
        
        return sInstance;
    }
    
    private boolean storeBundle( SharedPreferenceType type, Bundle bundle, boolean errorAnalytics ) {
        return this.storeBundle( fuelimpl.getActivity(), type, bundle, errorAnalytics );
    }
    
    private boolean storeBundle( Context context, SharedPreferenceType type, Bundle bundle, boolean errorAnalytics ) {
        boolean wasStored = false;
        
        // Gain access to the shared preferences we're working with
        SharedPreferences sharedPreferences = this.getSharedPreferences( context, type, errorAnalytics );
        
        if ( sharedPreferences != null ) {
            // Let's grab our Editor
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            
            // An empty or null bundle takes the else branch and wipes the whole preference file.
            // Passing an empty Bundle therefore deletes everything stored for that type rather
            // than storing nothing.
            if ( bundle != null && bundle.isEmpty() == false ) {
                // Flush all old data if our version differs from the type version we're persisting
                int oldVersion = sharedPreferences.getInt( SHARED_PREFERENCES_KEY_VERSION, 0 );
                int version = type.version();
                
                // The stored version is read with a default of 0, so a file with no version entry
                // counts as version 0, and a version 1 type clears such a file on its first store.
                // Editor.clear() is applied before the puts at commit time whatever the call
                // order, so the values put below survive the clear.
                if ( oldVersion != version ) {
                    sharedPreferencesEditor.clear();
                }
                
                switch ( version ) {
                    // Version 0 writes each key as its own preference and never writes the version
                    // key. Keys absent from the bundle keep their old values, so a version 0 store
                    // merges into the file instead of replacing it. A null value removes its key:
                    // storeWebProxyCache(null) gives a non-empty bundle, and only the "cache"
                    // entry is removed.
                    case 0:
                        // We straight up store in concrete data types
                        for ( String key : bundle.keySet() ) {
                            if ( key != null ) {
                                // Pluck the object out
                                Object object = bundle.get( key );
                                
                                // Let's check if the value is being deleted, or if it's validate
                                if ( object == null ) {
                                    sharedPreferencesEditor.remove( key );
                                } else if ( object instanceof String ) {
                                    sharedPreferencesEditor.putString( key, (String)object );
                                } else if ( object instanceof Long ) {
                                    sharedPreferencesEditor.putLong( key, (Long)object );
                                } else if ( object instanceof Integer ) {
                                    sharedPreferencesEditor.putInt( key, (Integer)object );
                                } else if ( object instanceof Float ) {
                                    sharedPreferencesEditor.putFloat( key, (Float)object );
                                } else if ( object instanceof Boolean ) {
                                    sharedPreferencesEditor.putBoolean( key, (Boolean)object );
                                } else {
                                    // Unable to process shared preference because there's no support yet for it in Fuel
                                    Log.d( "FuelIgniteEngine", "Unable to store unhandled type for " + key );
                                    
                                    if ( errorAnalytics == true ) {
                                        Map<String, Object> attributes = new HashMap<String, Object>();
                                        attributes.put( "key", key );
                                        attributes.put( "data", object.getClass().getSimpleName() );
                                        attributes.put( "type", type.name() );
                                        attributes.put( "version", version );
                                        fuelanalytics.sharedInstance().sendErrorAnalytics( "Fuel Persistent Storage", "Encountered unhandled type while storing Bundle", attributes );
                                    }
                                }
                            }
                        }
                        
                        break;
                    // Version 1 replaces the stored state. The whole bundle becomes one JSON
                    // string under "data", with "version" set to 1 so that loadBundle takes the
                    // JSON path.
                    case 1:
                        // Convert the Bundle to JSON
                        JSONObject jsonObject = null;
                        
                        try {
                            jsonObject = fueljsonhelper.sharedInstance().toJSONObject( bundle );
                        } catch ( JSONException e ) {
                            Log.d( "FuelIgniteEngine", "Unable to coerce Bundle into JSONObject" );
                            
                            if ( errorAnalytics == true ) {
                                Map<String, Object> attributes = new HashMap<String, Object>();
                                attributes.put( "type", type.name() );
                                attributes.put( "version", version );
                                fuelanalytics.sharedInstance().sendErrorAnalytics( "Fuel Persistent Storage", "Unable to coerce to JSONObject while storing Bundle", attributes );
                            }
                        }
                        
                        // Store the JSON
                        if ( jsonObject != null ) {
                            // The version and the data are written together, so loadBundle finds
                            // version 1 only in a file that also holds the JSON written here.
                            sharedPreferencesEditor.putInt( SHARED_PREFERENCES_KEY_VERSION, version );
                            sharedPreferencesEditor.putString( SHARED_PREFERENCES_KEY_DATA, jsonObject.toString() );
                        }
                        
                        break;
                    default:
                        // Unable to process shared preference because there's no support yet for it in Fuel
                        Log.d( "FuelIgniteEngine", "Unable to store unhandled version " + version );
                        
                        if ( errorAnalytics == true ) {
                            Map<String, Object> attributes = new HashMap<String, Object>();
                            attributes.put( "type", type.name() );
                            attributes.put( "version", version );
                            fuelanalytics.sharedInstance().sendErrorAnalytics( "Fuel Persistent Storage", "Encountered unsupported version while storing Bundle", attributes );
                        }
                        
                        break;
                }
            } else {
                // Clear the shared preferences
                sharedPreferencesEditor.clear();
            }
            
            // Commit the modifications
            wasStored = sharedPreferencesEditor.commit();
            
            // Let's send an analytic, if appropriate
            if ( wasStored == false && errorAnalytics == true ) {
                Map<String, Object> attributes = new HashMap<String, Object>();
                attributes.put( "type", type.name() );
                fuelanalytics.sharedInstance().sendErrorAnalytics( "Fuel Persistent Storage", "Unable to commit changes while storing Bundle", attributes );
            }
        }
        
        return wasStored;
    }
    
    private boolean storeList( SharedPreferenceType type, List<Object> list, boolean errorAnalytics ) {
        return this.storeList( fuelimpl.getActivity(), type, list, errorAnalytics );
    }
    
    private boolean storeList( Context context, SharedPreferenceType type, List<Object> list, boolean errorAnalytics ) {
        boolean wasStored = false;
        
        // Gain access to the shared preferences we're working with
        SharedPreferences sharedPreferences = this.getSharedPreferences( context, type, errorAnalytics );
        
        if ( sharedPreferences != null ) {
            // Let's grab our Editor
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            
            // As with storeBundle, a null or empty list clears the file, so an emptied analytics
            // cache leaves no entries behind.
            if ( list != null && list.isEmpty() == false ) {
                // Flush all old data if our version differs from the type version we're persisting
                int oldVersion = sharedPreferences.getInt( SHARED_PREFERENCES_KEY_VERSION, 0 );
                int version = type.version();
                
                if ( oldVersion != version ) {
                    sharedPreferencesEditor.clear();
                }
                
                switch ( version ) {
                    case 0:
                        // Convert the List to JSON
                        JSONArray jsonArray = null;
                        
                        try {
                            jsonArray = fueljsonhelper.sharedInstance().toJSONArray( list );
                        } catch ( JSONException e ) {
                            Log.d( "FuelIgniteEngine", "Unable to coerce List into JSONArray" );
                            
                            if ( errorAnalytics == true ) {
                                Map<String, Object> attributes = new HashMap<String, Object>();
                                attributes.put( "type", type.name() );
                                attributes.put( "version", version );
                                fuelanalytics.sharedInstance().sendErrorAnalytics( "Fuel Persistent Storage", "Unable to coerce to JSONArray while storing List", attributes );
                            }
                        }
                        
                        // Store the JSON
                        if ( jsonArray != null ) {
                            // The version is written next to the JSON so loadList can pick the
                            // decoding. For lists that value is 0.
                            sharedPreferencesEditor.putInt( SHARED_PREFERENCES_KEY_VERSION, version );
                            sharedPreferencesEditor.putString( SHARED_PREFERENCES_KEY_DATA, jsonArray.toString() );
                        }
                        
                        break;
                    default:
                        // Unable to process shared preference because there's no support yet for it in Fuel
                        Log.d( "FuelIgniteEngine", "Unable to store unhandled version " + version );
                        
                        if ( errorAnalytics == true ) {
                            Map<String, Object> attributes = new HashMap<String, Object>();
                            attributes.put( "type", type.name() );
                            attributes.put( "version", version );
                            fuelanalytics.sharedInstance().sendErrorAnalytics( "Fuel Persistent Storage", "Encountered unsupported version while storing List", attributes );
                        }
                        
                        break;
                }
            } else {
                // Clear the shared preferences
                sharedPreferencesEditor.clear();
            }
            
            // Commit the modifications
            wasStored = sharedPreferencesEditor.commit();
            
            // Let's send an analytic, if appropriate
            if ( wasStored == false && errorAnalytics == true ) {
                Map<String, Object> attributes = new HashMap<String, Object>();
                attributes.put( "type", type.name() );
                fuelanalytics.sharedInstance().sendErrorAnalytics( "Fuel Persistent Storage", "Unable to commit changes while storing List", attributes );
            }
        }
        
        return wasStored;
    }
    
    // Get the application icon
    public int loadApplicationIconData( Context context ) {
        int applicationIcon = 0;
        
        Bundle bundle = this.loadBundle( context, SharedPreferenceType.APPLICATION, true );
        
        if ( bundle != null && bundle.isEmpty() == false ) {
            // getInt gives 0 when no icon was stored.
            applicationIcon = bundle.getInt( SHARED_PREFERENCES_KEY_APPLICATION_ICON );
        }
        
        return applicationIcon;
    }
    
    // Get the application launch activity
    public String loadApplicationLaunchActivityData( Context context ) {
        String applicationLaunchActivity = null;
        
        Bundle bundle = this.loadBundle( context, SharedPreferenceType.APPLICATION, true );
        
        if ( bundle != null && bundle.isEmpty() == false ) {
            // The result is null when no launch activity was stored.
            applicationLaunchActivity = bundle.getString( SHARED_PREFERENCES_KEY_APPLICATION_LAUNCH_ACTIVITY );
        }
        
        return applicationLaunchActivity;
    }
    
    /**
     * Loads the cached analytics events.
     *
     * @return The analytics events which have been cached in shared preferences.
     */
    public List<Object> loadCachedAnalyticsEvents() {
        // Errors are not reported here, so a failure in the analytics cache does not raise further
        // error analytics.
        return this.loadList( SharedPreferenceType.ANALYTICS_EVENTS, false );
    }
    
    // Load all dynamic (based on-the-fly settings) data
    public Bundle loadDynamicData() {
        return this.loadBundle( SharedPreferenceType.DYNAMIC_DATA, true );
    }
    
    // Get all the server provided Fuel data
    public Bundle loadDynamicsFuelData() {
        return this.loadBundle( SharedPreferenceType.DYNAMICS_FUEL_DATA, true );
    }
    
    // Active values for user conditions
    public Bundle loadDynamicsUserConditions() {
        return this.loadBundle( SharedPreferenceType.DYNAMICS_USER_CONDITIONS, true );
    }
    
    // Active values for user values
    public Bundle loadDynamicsUserValues() {
        return this.loadBundle( SharedPreferenceType.DYNAMICS_USER_VALUES, true );
    }
    
    // Get the user's notification enabled mask
    public int loadEnabledNotificationsMask( Context context ) {
        int enabledNotificationsMask = 0;
        
        Bundle bundle = this.loadBundle( context, SharedPreferenceType.ENABLED_NOTIFICATIONS_MASK, true );
        
        if ( bundle != null ) {
            // Bundle.getInt returns 0 for a missing key, so an empty or never-written file gives a
            // mask of 0.
            enabledNotificationsMask = bundle.getInt( SHARED_PREFERENCES_KEY_DATA );
        }
        
        return enabledNotificationsMask;
    }
    
    /**
     * Loads active states of all local notifications.
     *
     * @return The dictionary with the active states.
     */
    public Bundle loadLocalNotificationActiveStates() {
        return this.loadBundle( SharedPreferenceType.LOCAL_NOTIFICATION_ACTIVE_STATES, true );
    }
    
    /**
     * Loads the dictionary which contains all local notification messages.
     *
     * @return The the dictionary with all the messages.
     */
    public Bundle loadLocalNotificationMessages() {
        return this.loadBundle( SharedPreferenceType.LOCAL_NOTIFICATION_MESSAGES, true );
    }
    
    // Get the local notifications the user has scheduled
    public Bundle loadLocalNotifications() {
        return this.loadBundle( SharedPreferenceType.LOCAL_NOTIFICATIONS, true );
    }
    
    // Get all the localization data
    public Bundle loadLocalizationData() {
        return this.loadBundle( SharedPreferenceType.LOCALIZATION_FUEL_DATA, true );
    }
    
    // Get the user's notification icon
    public int loadNotificationIcon( Context context ) {
        Bundle bundle = this.loadBundle( context, SharedPreferenceType.NOTIFICATION_ICON, true );
        
        if ( bundle == null ) {
            return 0;
        }
        
        // The result is 0 when the file has no "data" entry.
        return bundle.getInt( SHARED_PREFERENCES_KEY_DATA );
    }
    
    // Get the local notifications Fuel has posted
    public Bundle loadPostedLocalNotifications() {
        return this.loadBundle( SharedPreferenceType.POSTED_LOCAL_NOTIFICATIONS, true );
    }
    
    // Load details about the user
    public Bundle loadUserDetails() {
        return this.loadUserDetails( true );
    }
    
    // Load details about the user
    public Bundle loadUserDetails( boolean errorAnalytics ) {
        return this.loadBundle( SharedPreferenceType.USER_DETAILS, errorAnalytics );
    }
    
    // Load the user's Ignite data for the given configuration
    public Map<String, Object> loadUserIgniteData( String userConfigurationString ) {
        Map<String, Object> userData = null;
        
        Bundle bundle = this.loadBundle( SharedPreferenceType.IGNITE_USER_DATA, true );
        if ( bundle != null && bundle.isEmpty() == false ) {
            // The value under each configuration string is a JSON object string. A missing or
            // empty value leaves the result null.
            String configData = bundle.getString( userConfigurationString );
            
            if ( TextUtils.isEmpty( configData ) == false ) {
                try {
                    JSONObject jsonObject = fueljsonhelper.sharedInstance().parseJSONObject( configData );
                    userData = fueljsonhelper.sharedInstance().toMap( jsonObject );
                } catch ( JSONException e ) {
                    // Do nothing
                }
            }
        }
        
        return userData;
    }
    
    // Load the cached web proxy data
    public String loadWebProxyCache() {
        String cache = null;
        
        Bundle bundle = this.loadBundle( SharedPreferenceType.FUEL_PROXY_CACHE, true );
        
        if ( bundle != null && bundle.isEmpty() == false ) {
            // The result is null when nothing has been cached.
            cache = bundle.getString( "cache" );
        }
        
        return cache;
    }
    
    /**
     * Stores the cached analytics events.
     *
     * @param analyticsEvents The analytics events which need to be cached in shared preferences.
     */
    public boolean storeCachedAnalyticsEvents( List<Object> analyticsEvents ) {
        // As when loading, errors are not reported, so a failed store of the analytics cache sends
        // no error analytic of its own.
        return this.storeList( SharedPreferenceType.ANALYTICS_EVENTS, analyticsEvents, false );
    }
    
    // Store all the server provided Fuel data
    public boolean storeDynamicsFuelData( Bundle data ) {
        return this.storeBundle( SharedPreferenceType.DYNAMICS_FUEL_DATA, data, true );
    }
    
    // Values configured for user conditions
    public boolean storeDynamicsUserConditions( Bundle data ) {
        return this.storeBundle( SharedPreferenceType.DYNAMICS_USER_CONDITIONS, data, true );
    }
    
    // Values configured for user values
    public boolean storeDynamicsUserValues( Bundle data ) {
        return this.storeBundle( SharedPreferenceType.DYNAMICS_USER_VALUES, data, true );
    }
    
    /**
     * Stores active states of all local notifications.
     *
     * @param localNotificationActiveStates The dictionary with the active states.
     */
    public boolean storeLocalNotificationActiveStates( Bundle localNotificationActiveStates ) {
        return this.storeBundle( SharedPreferenceType.LOCAL_NOTIFICATION_ACTIVE_STATES, localNotificationActiveStates, true );
    }
    
    /**
     * Stores the dictionary which contains all local notification messages.
     *
     * @param data The dictionary with all the messages.
     */
    public boolean storeLocalNotificationMessages( Bundle data ) {
        return this.storeBundle( SharedPreferenceType.LOCAL_NOTIFICATION_MESSAGES, data, true );
    }
    
    // Save a local notification on the specified group
    public boolean storeLocalNotifications( String groupId, String notificationId, List<Object> notificationData ) {
        boolean wasStored = false;
        
        Bundle data = null;
        
        // An empty groupId skips the edit and leaves data null, so the store call at the end
        // clears every stored local notification.
        if ( TextUtils.isEmpty( groupId ) == false ) {
            // Load the current local notification data
            data = this.loadLocalNotifications();
            
            // Ensure a bundle exists to manipulate
            data = ( ( data == null ) ? ( new Bundle() ) : ( data ) );
            
            // Should we add/modify or delete?
            if ( TextUtils.isEmpty( notificationId ) == true ) {
                // Deleting
                data.remove( groupId );
            } else {
                // Add/modify
                Bundle notificationGroup = data.getBundle( groupId );
                
                if ( notificationGroup == null ) {
                    notificationGroup = new Bundle();
                    // The group is put before it is filled. The puts below still reach data
                    // because the Bundle holds this same object.
                    data.putBundle( groupId, notificationGroup );
                }
                
                if ( notificationData != null && notificationData.isEmpty() == false ) {
                    // Update existing notification data
                    List<android.os.Parcelable> parcelables = null;
                    
                    try {
                        parcelables = fuelutil.sharedInstance().toParcelableArrayList( notificationData );
                    } catch ( IllegalArgumentException e ) {
                        // A conversion failure returns false before anything is written, so the
                        // stored notifications stay as they were.
                        return wasStored;
                    }
                    
                    notificationGroup.putParcelableArrayList( notificationId, (ArrayList<? extends Parcelable>)parcelables );
                } else {
                    // Delete existing data
                    notificationGroup.remove( notificationId );
                    
                    // Removing a group's last notification also removes the group. When that
                    // leaves data empty, storeBundle clears the whole file.
                    if ( notificationGroup.isEmpty() == true ) {
                        data.remove( groupId );
                    }
                }
            }
        }
        
        // LOCAL_NOTIFICATIONS is a version 1 type, so the whole Bundle, nested groups included, is
        // written as one JSON string.
        wasStored = this.storeBundle( SharedPreferenceType.LOCAL_NOTIFICATIONS, data, true );
        
        return wasStored;
    }
    
    // Store all the localization data
    public boolean storeLocalizationData( Bundle data ) {
        return this.storeBundle( SharedPreferenceType.LOCALIZATION_FUEL_DATA, data, true );
    }
    
    // Store the local notifications Fuel has posted on the specified group
    public boolean storePostedLocalNotifications( String groupId, String notificationId, List<String> notificationData ) {
        boolean wasStored = false;
        
        Bundle data = null;
        
        // The same rules as storeLocalNotifications apply. An empty groupId clears all posted
        // notifications, and an empty notificationId removes the whole group. A null or empty
        // notificationData removes one notification, and the group too when it was the last.
        if ( TextUtils.isEmpty( groupId ) == false ) {
            // Load the current posted local notification data
            data = this.loadPostedLocalNotifications();
            
            // Ensure a bundle exists to manipulate
            data = ( ( data == null ) ? ( new Bundle() ) : ( data ) );
            
            // Should we add/modify or delete?
            if ( TextUtils.isEmpty( notificationId ) == true ) {
                // Deleting
                data.remove( groupId );
            } else {
                // Add/modify
                Bundle notificationGroup = data.getBundle( groupId );
                
                if ( notificationGroup == null ) {
                    notificationGroup = new Bundle();
                    data.putBundle( groupId, notificationGroup );
                }
                
                if ( notificationData != null && notificationData.isEmpty() == false ) {
                    // Update existing notification data
                    List<android.os.Parcelable> parcelables = new ArrayList<android.os.Parcelable>();
                    
                    for ( String notification : notificationData ) {
                        // Each string is wrapped so the group holds a Parcelable list, the same
                        // layout storeLocalNotifications uses.
                        parcelables.add( new PrimitiveParcelable( notification ) );
                    }
                    
                    notificationGroup.putParcelableArrayList( notificationId, (ArrayList<? extends Parcelable>)parcelables );
                } else {
                    // Delete existing data
                    notificationGroup.remove( notificationId );
                    
                    if ( notificationGroup.isEmpty() == true ) {
                        data.remove( groupId );
                    }
                }
            }
        }
        
        wasStored = this.storeBundle( SharedPreferenceType.POSTED_LOCAL_NOTIFICATIONS, data, true );
        
        return wasStored;
    }
    
    // Store details about the user
    public boolean storeUserDetails( Bundle data ) {
        return this.storeBundle( SharedPreferenceType.USER_DETAILS, data, true );
    }
    
    // Save user data to config
    public boolean storeUserIgniteData( String userConfigurationString, Map<String, Object> userData ) {
        boolean wasStored = false;
        
        // Load existing user data
        Bundle data = this.loadBundle( SharedPreferenceType.IGNITE_USER_DATA, true );
        
        // A null load means the preferences could not be read or held an unsupported version.
        // Nothing is written then, and false is returned.
        if ( data != null ) {
            // Export data as JSON
            String configData = null;
            
            try {
                configData = fueljsonhelper.sharedInstance().toJSONObject( userData ).toString();
            } catch ( JSONException e ) {
                return wasStored;
            }
            
            if ( TextUtils.isEmpty( configData ) == false ) {
                // First, store data to bundle
                data.putString( userConfigurationString, configData );
                
                // Second, store data to shared preferences
                wasStored = this.storeBundle( SharedPreferenceType.IGNITE_USER_DATA, data, true );
            }
        }
        
        return wasStored;
    }
    
    // Save user data for config
    public boolean storeUserIgniteDataChunk( String userConfigurationChunk, String userConfigurationString, Map<String, Object> userDataChunk ) {
        boolean wasStored = false;
        
        // Load existing user data
        Bundle dataBundle = this.loadBundle( SharedPreferenceType.IGNITE_USER_DATA, true );
        
        if ( dataBundle != null ) {
            // Acquire existing user data
            Map<String, Object> userData = this.loadUserIgniteData( userConfigurationString );
            
            // Ensure a map exists to manipulate
            userData = ( ( userData == null ) ? ( new HashMap<String, Object>() ) : ( userData ) );
            
            // Remove the chunk when it's empty, otherwise store it
            if ( userDataChunk == null || userDataChunk.isEmpty() == true ) {
                // A null or empty chunk removes its key, so the configuration keeps only the
                // chunks that have data.
                userData.remove( userConfigurationChunk );
            } else {
                userData.put( userConfigurationChunk, userDataChunk );
            }
            
            // Export data as JSON
            String configData = null;
            
            try {
                configData = fueljsonhelper.sharedInstance().toJSONObject( userData ).toString();
            } catch ( JSONException e ) {
                return wasStored;
            }
            
            if ( TextUtils.isEmpty( configData ) == false ) {
                // First, store data to bundle
                dataBundle.putString( userConfigurationString, configData );
                
                // Second, store data to shared preferences
                wasStored = this.storeBundle( SharedPreferenceType.IGNITE_USER_DATA, dataBundle, true );
            }
        }
        
        return wasStored;
    }
    
    // Store the cached web proxy data
    public boolean storeWebProxyCache( String data ) {
        // Create a bundle for our specific values
        Bundle bundle = new Bundle();
        // A null data still leaves one entry in the bundle, so the store below removes only the
        // "cache" preference instead of clearing the file.
        bundle.putString( "cache", data );
        
        return this.storeBundle( SharedPreferenceType.FUEL_PROXY_CACHE, bundle, true );
    }
}
