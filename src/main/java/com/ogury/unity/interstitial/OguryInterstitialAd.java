/*
 * Wraps the SDK interstitial ad for calls from Unity. Construction creates the SDK ad for the
 * current Unity activity, takes an instance ID, and registers one callback forwarder as both the
 * event listener and the impression listener, so every event reaches Unity tagged with that ID.
 * load and show are posted to the main thread through HandlerUtils, while isLoaded queries the SDK
 * ad directly on the caller's thread.
 */
package com.ogury.unity.interstitial;

import com.ogury.unity.InstanceIdManager;
import com.ogury.unity.utils.HandlerUtils;
import com.unity3d.player.UnityPlayer;

/**
 * Manages loading and displaying an interstitial ad.
 *
 * <p>Wraps {@link com.ogury.ed.OguryInterstitialAd} class.
 */
public class OguryInterstitialAd {

    /**
     * Shared by all interstitial wrappers, so each one gets its ID from the same manager.
     */
    private static final InstanceIdManager instanceIdManager = new InstanceIdManager();

    /**
     * Field initializers run before the constructor body, so the ID is already set when the
     * forwarder is built.
     */
    private final int instanceId = instanceIdManager.create();

    private final com.ogury.ed.OguryInterstitialAd interstitial;

    /**
     * Constructor
     *
     * @param adUnitId Ad unit ID to display.
     */
    public OguryInterstitialAd(String adUnitId) {
        this.interstitial = new com.ogury.ed.OguryInterstitialAd(UnityPlayer.currentActivity, adUnitId);
        OguryInterstitialAdCallbackForwarder callback = new OguryInterstitialAdCallbackForwarder(instanceId);
        this.interstitial.setListener(callback);
        this.interstitial.setAdImpressionListener(callback);
    }

    public int getInstanceId() {
        return instanceId;
    }

    /**
     * See {@link com.ogury.ed.OguryInterstitialAd#load()}.
     */
    public void load() {
        HandlerUtils.dispatchOnMainThread(interstitial, new HandlerUtils.VoidFunction1<com.ogury.ed.OguryInterstitialAd>() {
            @Override
            public void run(com.ogury.ed.OguryInterstitialAd interstitial) {
                interstitial.load();
            }
        });
    }

    /**
     * See {@link com.ogury.ed.OguryInterstitialAd#isLoaded()}.
     */
    public boolean isLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }

    /**
     * See {@link com.ogury.ed.OguryInterstitialAd#show()}.
     */
    public void show() {
        HandlerUtils.dispatchOnMainThread(interstitial, new HandlerUtils.VoidFunction1<com.ogury.ed.OguryInterstitialAd>() {
            @Override
            public void run(com.ogury.ed.OguryInterstitialAd interstitial) {
                interstitial.show();
            }
        });
    }

}
