/*
 * Adapts the SDK's campaign callbacks for a Unity-side listener. Fetched campaigns are turned into
 * one string by AdCampaign.convertCampaignsToJSONString before they are forwarded. The
 * leaving-application URL and both error codes pass through unchanged. When the wrapped listener
 * is null, both callbacks do nothing.
 */
package io.seltavex.android.sdk.unity.ads;

import io.seltavex.android.sdk.ads.AdCampaign;
import io.seltavex.android.sdk.ads.AdCampaignListener;

public class AdCampaignListenerImplUnity implements AdCampaignListener
{
    /**
     * May be null; it is checked again on every callback.
     */
    private AdCampaignListenerUnity listenerUnity_;

//////////////////////////////////////////////////////////////////////////////////////////////////////

    public AdCampaignListenerImplUnity(AdCampaignListenerUnity listenerUnity) { listenerUnity_ = listenerUnity; }

//////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCampaignFetched(AdCampaign[] campaigns, int errorCode)
    {
        if (listenerUnity_ != null) {
            listenerUnity_.onCampaignFetched(AdCampaign.convertCampaignsToJSONString(campaigns), errorCode);
        }
    }

    @Override
    public void onCampaignLeavingApplication(String url, int errorCode)
    {
        if (listenerUnity_ != null) {
            listenerUnity_.onCampaignLeavingApplication(url, errorCode);
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////
}
