package com.ogury.unity.banner;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.ogury.unity.InstanceIdManager;
import com.ogury.unity.utils.HandlerUtils;
import com.unity3d.player.UnityPlayer;

/**
 * Manages loading and displaying a banner ad.
 *
 * <p>Wraps {@link com.ogury.ed.OguryBannerAd} class.
 */
public class OguryBannerAd {

    private static final InstanceIdManager instanceIdManager = new InstanceIdManager();

    private final int instanceId = instanceIdManager.create();

    private final com.ogury.ed.OguryBannerAd bannerAd;

    /**
     * Set by the forwarder when the SDK reports the banner loaded.
     */
    private volatile boolean isLoaded;

    /**
     * Constructor
     *
     * @param adUnitId Ad unit ID to display.
     */
    public OguryBannerAd(String adUnitId) {
        this.bannerAd = new com.ogury.ed.OguryBannerAd(UnityPlayer.currentActivity, adUnitId);
        // One forwarder serves as both the ad listener and the impression listener, so every event
        // carries the same instance id.
        OguryBannerAdCallbackForwarder callback = new OguryBannerAdCallbackForwarder(this, instanceId);
        this.bannerAd.setListener(callback);
        this.bannerAd.setAdImpressionListener(callback);
    }

    public int getInstanceId() {
        return instanceId;
    }

    /**
     * See {@link com.ogury.ed.OguryBannerAd#load()}.
     */
    public void load() {
        HandlerUtils.dispatchOnMainThread(bannerAd, new HandlerUtils.VoidFunction1<com.ogury.ed.OguryBannerAd>() {
            @Override
            public void run(com.ogury.ed.OguryBannerAd bannerAd) {
                bannerAd.load();
            }
        });
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Shows the banner at the bottom of the current activity.
     */
    public void show() {
        HandlerUtils.dispatchOnMainThread(bannerAd, new HandlerUtils.VoidFunction1<com.ogury.ed.OguryBannerAd>() {
            @Override
            public void run(com.ogury.ed.OguryBannerAd bannerAd) {
                UnityPlayer.currentActivity.addContentView(bannerAd, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            }
        });
    }
}
