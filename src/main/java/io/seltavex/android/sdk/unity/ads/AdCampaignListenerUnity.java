/*
 * Callback contract that receives fetched campaigns as one JSON string plus an error code.
 */
package io.seltavex.android.sdk.unity.ads;

public interface AdCampaignListenerUnity
{
    void onCampaignFetched(String campaigns, int errorCode);
    void onCampaignLeavingApplication(String url, int errorCode);
}
