/*
 * Wraps the SDK opt-in video ad for calls from Unity. The constructor creates the SDK ad for the
 * current Unity activity and registers one forwarder, keyed by this wrapper's instance ID, for
 * both ad events and impressions. load and show are posted to the main thread through
 * HandlerUtils, while isLoaded answers on the caller's thread.
 */
package com.ogury.unity.optinvideo;

import com.ogury.unity.InstanceIdManager;
import com.ogury.unity.utils.HandlerUtils;
import com.unity3d.player.UnityPlayer;

/**
 * Manages loading and displaying a rewarded video ad.
 *
 * <p>Wraps {@link com.ogury.ed.OguryOptinVideoAd} class.
 */
public class OguryOptinVideoAd {

    /**
     * Static, so IDs are unique among opt-in video wrappers only; the other ad types draw IDs from
     * their own managers.
     */
    private static final InstanceIdManager instanceIdManager = new InstanceIdManager();

    private final int instanceId = instanceIdManager.create();

    private final com.ogury.ed.OguryOptinVideoAd optinVideo;

    /**
     * Constructor
     *
     * @param adUnitId Ad unit ID to display.
     */
    public OguryOptinVideoAd(String adUnitId) {
        this.optinVideo = new com.ogury.ed.OguryOptinVideoAd(UnityPlayer.currentActivity, adUnitId);
        OguryOptinVideoAdCallbackForwarder callback = new OguryOptinVideoAdCallbackForwarder(instanceId);
        this.optinVideo.setListener(callback);
        this.optinVideo.setAdImpressionListener(callback);
    }

    public int getInstanceId() {
        return instanceId;
    }

    /**
     * See {@link com.ogury.ed.OguryOptinVideoAd#load()}.
     */
    public void load() {
        HandlerUtils.dispatchOnMainThread(optinVideo, new HandlerUtils.VoidFunction1<com.ogury.ed.OguryOptinVideoAd>() {
            @Override
            public void run(com.ogury.ed.OguryOptinVideoAd optinVideo) {
                optinVideo.load();
            }
        });
    }

    /**
     * See {@link com.ogury.ed.OguryOptinVideoAd#isLoaded()}.
     */
    public boolean isLoaded() {
        // Reads state on the caller's thread, unlike load and show, and returns false if the SDK
        // ad is null.
        return optinVideo != null && optinVideo.isLoaded();
    }

    /**
     * See {@link com.ogury.ed.OguryOptinVideoAd#show()}.
     */
    public void show() {
        HandlerUtils.dispatchOnMainThread(optinVideo, new HandlerUtils.VoidFunction1<com.ogury.ed.OguryOptinVideoAd>() {
            @Override
            public void run(com.ogury.ed.OguryOptinVideoAd optinVideo) {
                optinVideo.show();
            }
        });
    }

}
