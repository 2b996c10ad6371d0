/*
 * Stand-in for the Tune attribution SDK's com.tune.Tune (that SDK is not served by Maven Central, and its
 * servers are not here). It measures nothing over the network: each call the app makes is kept in order in
 * TOLD, as "method(arg, ...)", so that the console and the tests can read it, and printed.
 */
package com.tune;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tune {

    /** Every call told to the SDK since the process started, in order. */
    public static final List<String> TOLD = new ArrayList<String>();

    private static Tune instance;

    private Tune() {
    }

    private static void tell(String method, Object... args) {
        StringBuilder call = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        call.append(')');
        synchronized (TOLD) {
            TOLD.add(call.toString());
        }
        System.out.println("Tune." + call);
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        instance = new Tune();
        tell("init", advertiserId, conversionKey);
        return instance;
    }

    public static synchronized Tune getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debug) {
        tell("setDebugMode", debug);
    }

    public void setUserId(String userId) {
        tell("setUserId", userId);
    }

    public void setExistingUser(boolean existing) {
        tell("setExistingUser", existing);
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean limitAdTracking) {
        tell("setGoogleAdvertisingId", advertisingId, limitAdTracking);
    }

    public void setUserEmail(String email) {
        tell("setUserEmail", email);
    }

    public void setEmailCollection(boolean collect) {
        tell("setEmailCollection", collect);
    }

    public void setAndroidId(String androidId) {
        tell("setAndroidId", androidId);
    }

    public void setDeviceId(String deviceId) {
        tell("setDeviceId", deviceId);
    }

    public void setMacAddress(String macAddress) {
        tell("setMacAddress", macAddress);
    }

    public void setShouldAutoCollectDeviceLocation(boolean collect) {
        tell("setShouldAutoCollectDeviceLocation", collect);
    }

    public void setReferralSources(Activity activity) {
        tell("setReferralSources", activity.getClass().getName());
    }

    public void measureSession() {
        tell("measureSession");
    }

    public void measureEvent(String eventName) {
        tell("measureEvent", eventName);
    }

    public void measureEvent(TuneEvent event) {
        tell("measureEvent", event);
    }
}
