package com.ogury.unity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends SDK events to the Unity game object that dispatches them to the C# side.
 *
 * <p>Each message is one JSON text holding the instance id of the ad it belongs to.
 *
 * @hide
 */
public abstract class CallbackForwarder {

    /**
     * Unity has one game object for each kind of forwarder, named like its class: each kind of ad
     * counts its instance ids on its own.
     */
    public String getObjectName() {
        return getClass().getSimpleName();
    }

    protected void sendEmptyMessage(String methodName, int instanceId) {
        try {
            sendMessage(methodName, instanceId, new JSONObject());
        } catch (JSONException e) {
            Logger.error(String.format("Failed to send message to method '%s' of game object '%s'.", methodName, getObjectName()), e);
        }
    }

    /**
     * Sends the error code and message; a null message leaves its key out.
     */
    protected void sendErrorMessage(String methodName, int instanceId, int errorCode, String errorMessage) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("errorCode", errorCode);
            payload.put("errorMessage", errorMessage);
            sendMessage(methodName, instanceId, payload);
        } catch (JSONException e) {
            Logger.error(String.format("Failed to send error %d to method '%s' of game object '%s'.", errorCode, methodName, getObjectName()), e);
        }
    }

    /**
     * Adds the instance id to the payload and sends it.
     */
    protected void sendMessage(String methodName, int instanceId, JSONObject payload) throws JSONException {
        payload.put("instanceId", instanceId);
        UnityPlayer.UnitySendMessage(getObjectName(), methodName, payload.toString());
    }
}
