/*
 * Checks the interstitial wrapper. The ad counts as loaded only once the main looper runs the
 * posted load, showing sends displayed, impression and closed in that order, and SDK errors reach
 * Unity by code.
 */
package com.ogury.unity.interstitial;

import static com.ogury.unity.UnityHost.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ogury.core.OguryError;
import com.ogury.unity.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OguryInterstitialAdTest {

    @Before
    public void startUnity() {
        UnityHost.start();
    }

    @Test
    public void loadedAdShowsAndEveryEventReachesUnityWithItsInstanceId() {
        OguryInterstitialAd ad = new OguryInterstitialAd("interstitial-unit");
        String id = "({\"instanceId\":" + ad.getInstanceId() + "})";

        ad.load();
        assertFalse(ad.isLoaded());
        // Runs the posted load. The result is thrown away because the later call returns every
        // Unity message, this load's included.
        logged("Unity");
        assertTrue(ad.isLoaded());
        ad.show();

        assertEquals(Arrays.asList(
                "OguryInterstitialAdCallbackForwarder.ForwardOnAdLoaded" + id,
                "OguryInterstitialAdCallbackForwarder.ForwardOnAdDisplayed" + id,
                "OguryInterstitialAdCallbackForwarder.ForwardOnAdImpression" + id,
                "OguryInterstitialAdCallbackForwarder.ForwardOnAdClosed" + id), logged("Unity"));
    }

    @Test
    public void errorCodesReachTheirOwnUnityMethods() {
        OguryInterstitialAd ad = new OguryInterstitialAd("interstitial-unit");
        // Built with a fixed id of 7 and no ad, so its messages can be told apart from the
        // not-loaded message the real ad sends.
        OguryInterstitialAdCallbackForwarder forwarder = new OguryInterstitialAdCallbackForwarder(7);
        forwarder.onAdError(new OguryError(2008, "no fill"));
        forwarder.onAdError(new OguryError(1005, "timeout"));
        // A show before any load is posted, so it runs after the two direct error sends and its
        // ForwardOnAdNotLoaded comes last.
        ad.show();

        assertEquals(Arrays.asList(
                "OguryInterstitialAdCallbackForwarder.ForwardOnAdNotAvailable({\"instanceId\":7})",
                "OguryInterstitialAdCallbackForwarder.ForwardOnAdError({\"errorCode\":1005,\"instanceId\":7})",
                "OguryInterstitialAdCallbackForwarder.ForwardOnAdNotLoaded({\"instanceId\":" + ad.getInstanceId() + "})"), logged("Unity"));
    }
}
