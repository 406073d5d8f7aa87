/*
 * Turns consent results from the Ogury choice manager into messages for Unity. Each instance is
 * bound to one pair of target method names by the forAsk or forEdit factory, so the same listener
 * code can report either an ask flow or an edit flow. Completion sends a JSON payload naming the
 * answer, and failure sends the error code and message. Both pass 0 as the instance ID.
 */
package com.ogury.unity.cm;

import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;
import com.ogury.unity.CallbackForwarder;
import com.ogury.unity.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback forwarder callback with {@link com.ogury.cm.OguryChoiceManager}.
 *
 * @hide
 */
public class OguryChoiceManagerCallbackForwarder
        extends CallbackForwarder
        implements OguryConsentListener {

    private final String completeMethodName;
    private final String errorMethodName;

    /**
     * Private, so instances come only from forAsk and forEdit, which fix the two method names.
     */
    private OguryChoiceManagerCallbackForwarder(String completeMethodName, String errorMethodName) {
        this.completeMethodName = completeMethodName;
        this.errorMethodName = errorMethodName;
    }

    static OguryChoiceManagerCallbackForwarder forAsk() {
        return new OguryChoiceManagerCallbackForwarder("ForwardOnAskCompleted", "ForwardOnAskFailed");
    }

    static OguryChoiceManagerCallbackForwarder forEdit() {
        return new OguryChoiceManagerCallbackForwarder("ForwardOnEditCompleted", "ForwardOnEditFailed");
    }

    @Override
    public void onComplete(com.ogury.cm.OguryChoiceManager.Answer answer) {
        try {
            JSONObject payload = new JSONObject();
            // Each SDK answer maps to a fixed label; for example, FULL_APPROVAL becomes
            // {"answer":"FullApproval"}. An answer that matches none of these cases leaves the
            // payload empty, and the payload is still sent.
            switch (answer) {
                case NO_ANSWER:
                    payload.put("answer", "NoAnswer");
                    break;
                case REFUSAL:
                    payload.put("answer", "Refusal");
                    break;
                case FULL_APPROVAL:
                    payload.put("answer", "FullApproval");
                    break;
                case PARTIAL_APPROVAL:
                    payload.put("answer", "PartialApproval");
                    break;
                case CCPAF_SALE_ALLOWED:
                    payload.put("answer", "SaleAllowed");
                    break;
                case CCPAF_SALE_DENIED:
                    payload.put("answer", "SaleDenied");
                    break;
            }
            sendMessage(completeMethodName, 0, payload);
        } catch (JSONException e) {
            // The log names the target method and the game object, and includes the raw answer
            // rather than the payload.
            Logger.error(String.format("Failed to send message to method '%s' of game object '%s' with payload: %s", completeMethodName, getObjectName(), answer), e);
        }
    }

    @Override
    public void onError(OguryError e) {
        // Unlike the ad forwarders, this passes the SDK's error message text along with the code.
        sendErrorMessage(errorMethodName, 0, e.getErrorCode(), e.getMessage());
    }
}
