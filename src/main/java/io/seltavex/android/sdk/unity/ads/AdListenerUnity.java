package io.seltavex.android.sdk.unity.ads;

/**
 * Unity-side receiver of the banner events.
 */
public interface AdListenerUnity
{
    void onAdViewLoaded();
    void onAdViewFailedToLoad();
    void onAdViewLeftApplication();
    void onAdViewReturnedToApplication();
}
