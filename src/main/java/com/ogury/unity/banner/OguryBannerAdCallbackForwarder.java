/*
 * Receives banner ad events from the Ogury SDK and relays each one to Unity through the send
 * helpers inherited from CallbackForwarder. Each message is tagged with the banner's instance ID.
 * A load also updates the wrapping OguryBannerAd, and errors are split by code.
 */
package com.ogury.unity.banner;

import com.ogury.core.OguryError;
import com.ogury.ed.OguryAdImpressionListener;
import com.ogury.ed.OguryBannerAdListener;
import com.ogury.unity.CallbackForwarder;

/**
 * Callback forwarder callback with {@link OguryBannerAd}.
 *
 * @hide
 */
public class OguryBannerAdCallbackForwarder
        extends CallbackForwarder
        implements OguryBannerAdListener, OguryAdImpressionListener {

    private int instanceId;
    private OguryBannerAd bannerAd;

    OguryBannerAdCallbackForwarder(OguryBannerAd bannerAd, int instanceId) {
        this.instanceId = instanceId;
        this.bannerAd = bannerAd;
    }

    @Override
    public void onAdLoaded() {
        // The wrapper's loaded flag is updated before ForwardOnAdLoaded is sent, so it is already
        // set when that message goes out.
        bannerAd.setIsLoaded(true);
        sendEmptyMessage("ForwardOnAdLoaded", instanceId);
    }

    @Override
    public void onAdDisplayed() {
        sendEmptyMessage("ForwardOnAdDisplayed", instanceId);
    }

    @Override
    public void onAdImpression() {
        sendEmptyMessage("ForwardOnAdImpression", instanceId);
    }

    @Override
    public void onAdClicked() {
        sendEmptyMessage("ForwardOnAdClicked", instanceId);
    }

    @Override
    public void onAdClosed() {
        sendEmptyMessage("ForwardOnAdClosed", instanceId);
    }

    @Override
    public void onAdError(OguryError e) {
        // Codes 2008 and 2009 get their own message names with no payload. Every other code goes
        // out as ForwardOnAdError with the numeric code and null text.
        switch (e.getErrorCode()) {
            case 2008:
                sendEmptyMessage("ForwardOnAdNotAvailable", instanceId);
                break;
            case 2009:
                sendEmptyMessage("ForwardOnAdNotLoaded", instanceId);
                break;
            default:
                sendErrorMessage("ForwardOnAdError", instanceId, e.getErrorCode(), null);
                break;
        }

    }
}
