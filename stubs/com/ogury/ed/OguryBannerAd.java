/*
 * Part of the ad SDK's stand-in (the SDK is not rebuilt): its banner, a view. Load marks it loaded;
 * once on screen, a loaded banner reports it displayed and its impression, one not loaded reports
 * error 2009. Each call is logged under the tag "OgurySdk".
 */
package com.ogury.ed;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.ogury.core.OguryError;

public class OguryBannerAd extends FrameLayout {

    private final String adUnitId;
    private OguryBannerAdListener listener;
    private OguryAdImpressionListener impressionListener;
    private boolean loaded;

    public OguryBannerAd(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(OguryBannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdImpressionListener(OguryAdImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    public void load() {
        Log.i(StandInAd.TAG, "OguryBannerAd(" + adUnitId + ").load()");
        loaded = true;
        listener.onAdLoaded();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(StandInAd.TAG, "OguryBannerAd(" + adUnitId + ") on screen");
        if (!loaded) {
            listener.onAdError(new OguryError(2009, "The ad is not loaded."));
            return;
        }
        listener.onAdDisplayed();
        impressionListener.onAdImpression();
    }
}
