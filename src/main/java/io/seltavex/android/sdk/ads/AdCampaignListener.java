/*
 * Callbacks that report fetched campaigns and departure to a campaign's destination URL, each with
 * an int error code.
 */
package io.seltavex.android.sdk.ads;

public interface AdCampaignListener {
	public void onCampaignFetched(AdCampaign[] campaignlist, int errorCode);
	public void onCampaignLeavingApplication(String destUrl, int errorCode);
}
