/*
 * Reports each step of purchase and restore flows: request, completion, cancellation and failure,
 * with purchase details or string maps.
 */
package galnofen.android.appevent.impl;

import java.util.HashMap;

public interface TrackIapCallback {

    void onPurchaseEventCancel(TrackIapInfo trackIapInfo);

    void onPurchaseEventComplete(TrackIapInfo trackIapInfo);

    void onPurchaseEventFail(TrackIapInfo trackIapInfo, HashMap<String, String> errorMessages);

    void onPurchaseEventRequest(TrackIapInfo trackIapInfo);

    void onRestoreEventComplete(HashMap<String, String> restoreIds);

    void onRestoreEventFail(HashMap<String, String> restoreIds);

    void onRestoreEventRequest();
}
