/*
 * Relays opt-in video ad events from the Ogury SDK to Unity, tagging each message with the owning
 * wrapper's instance ID. Besides the shared event set, it forwards rewards as a JSON object. It
 * splits errors by code in the same way as the other ad forwarders.
 */
package com.ogury.unity.optinvideo;

import com.ogury.core.OguryError;
import com.ogury.ed.OguryAdImpressionListener;
import com.ogury.ed.OguryOptinVideoAdListener;
import com.ogury.ed.OguryReward;
import com.ogury.unity.CallbackForwarder;
import com.ogury.unity.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback forwarder callback with {@link com.ogury.ed.OguryOptinVideoAd}.
 */
public class OguryOptinVideoAdCallbackForwarder
        extends CallbackForwarder
        implements OguryOptinVideoAdListener, OguryAdImpressionListener {

    private final int instanceId;

    OguryOptinVideoAdCallbackForwarder(int instanceId) {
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
        // Codes 2008 and 2009 have their own messages with no payload. Any other code goes out as
        // ForwardOnAdError with the code and null text.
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

    @Override
    public void onAdRewarded(OguryReward reward) {
        JSONObject message = new JSONObject();
        try {
            // Absent fields are left out of the JSON rather than written as null. For example, a
            // reward named "coins" with a null value sends {"name":"coins"}.
            if (reward.getName() != null) {
                message.put("name", reward.getName());
            }
            if (reward.getValue() != null) {
                message.put("value", reward.getValue());
            }
            sendMessage("ForwardOnAdRewarded", instanceId, message);
        } catch (JSONException e) {
            // On failure nothing is sent to Unity; the error is only logged.
            Logger.error("Failed to serialize reward.", e);
        }
    }

}
