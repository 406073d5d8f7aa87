/*
 * Relays thumbnail ad events from the Ogury SDK to Unity as messages named after each event. Each
 * message is tagged with the instance ID of the wrapper that created this forwarder. One object
 * acts as both the ad listener and the impression listener.
 */
package com.ogury.unity.thumbnailad;

import com.ogury.core.OguryError;
import com.ogury.ed.OguryAdImpressionListener;
import com.ogury.ed.OguryThumbnailAdListener;
import com.ogury.unity.CallbackForwarder;

/**
 * Callback forwarder callback with {@link com.ogury.ed.OguryThumbnailAd}.
 */
public class OguryThumbnailAdCallbackForwarder
        extends CallbackForwarder
        implements OguryThumbnailAdListener, OguryAdImpressionListener {

    private final int instanceId;

    OguryThumbnailAdCallbackForwarder(int instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public void onAdLoaded() {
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
        // Codes 2008 and 2009 get their own messages with no payload. Every other code is sent as
        // ForwardOnAdError with the code and null for the text.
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
