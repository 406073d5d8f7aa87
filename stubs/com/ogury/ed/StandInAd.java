/*
 * Part of the ad SDK's stand-in (the SDK is not rebuilt): what its full-screen and thumbnail ads do.
 * Load marks the ad loaded; show of a loaded ad reports it displayed, its impression, then closed;
 * show before load reports error 2009. Each call is logged under the tag "OgurySdk".
 */
package com.ogury.ed;

import android.content.Context;
import android.util.Log;

import com.ogury.core.OguryError;

abstract class StandInAd<L extends OguryAdListener> {

    static final String TAG = "OgurySdk";

    private final String adUnitId;
    L listener;
    private OguryAdImpressionListener impressionListener;
    private boolean loaded;

    StandInAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void setAdImpressionListener(OguryAdImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    public void load() {
        load("load()");
    }

    void load(String call) {
        log(call);
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        show("show()");
    }

    void show(String call) {
        log(call);
        if (!loaded) {
            listener.onAdError(new OguryError(2009, "The ad is not loaded."));
            return;
        }
        loaded = false;
        listener.onAdDisplayed();
        impressionListener.onAdImpression();
        onShown();
        listener.onAdClosed();
    }

    void onShown() {
    }

    void log(String call) {
        Log.i(TAG, getClass().getSimpleName() + "(" + adUnitId + ")." + call);
    }
}
