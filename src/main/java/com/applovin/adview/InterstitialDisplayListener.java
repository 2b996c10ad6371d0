/*
 * Relays the interstitial ad's display and hide callbacks to the AppLovinInterstitialActivity it
 * was built with, passing each ad to that activity's static access$ helpers.
 */
package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class InterstitialDisplayListener implements AppLovinAdDisplayListener
{
    final AppLovinInterstitialActivity activity;

    InterstitialDisplayListener( AppLovinInterstitialActivity activity ) { this.activity = activity; }

    @Override
    public void adDisplayed( final AppLovinAd ad )
    {
        // The cast assumes each displayed ad is an AppLovinAdImpl; any other AppLovinAd type
        // throws ClassCastException here.
        activity.g = (AppLovinAdImpl) ad;

        if( !activity.i )
        {
            AppLovinInterstitialActivity.access$7900( activity, ad );
        }
    }

    @Override
    public void adHidden( final AppLovinAd ad )
    {
        AppLovinInterstitialActivity.access$7500( activity, ad );
    }
}
