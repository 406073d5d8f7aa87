/*
 * Part of the ad SDK's stand-in (the SDK is not rebuilt): its opt-in video ad, which rewards the
 * user once shown.
 */
package com.ogury.ed;

import android.content.Context;

public class OguryOptinVideoAd extends StandInAd<OguryOptinVideoAdListener> {

    public OguryOptinVideoAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    @Override
    void onShown() {
        listener.onAdRewarded(new OguryReward("coins", "1"));
    }
}
