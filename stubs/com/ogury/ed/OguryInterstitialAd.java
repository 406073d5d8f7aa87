/*
 * Part of the ad SDK's stand-in (the SDK is not rebuilt): its interstitial ad.
 */
package com.ogury.ed;

import android.content.Context;

public class OguryInterstitialAd extends StandInAd<OguryInterstitialAdListener> {

    public OguryInterstitialAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }
}
