package io.seltavex.android.sdk.ads;

/**
 * Receives the events of an AdView. Override the methods of the events you need.
 */
public abstract class AdViewListener {

    public void onAdViewLoaded(AdView adView) {
    }

    public void onAdViewFailedToLoad(AdView adView) {
    }

    public void onAdViewLeftApplication(AdView adView) {
    }

    public void onAdViewReturnedToApplication(AdView adView) {
    }
}
