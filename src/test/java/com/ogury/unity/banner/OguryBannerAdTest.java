/*
 * Checks the banner wrapper against the SDK and Unity doubles. A posted load marks the ad loaded,
 * shown events reach Unity under the ad's instance id, and error codes reach separate Unity
 * methods. UnityHost.logged drains the main looper, then returns every message logged under the
 * tag during the test, not only the new ones.
 */
package com.ogury.unity.banner;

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
public class OguryBannerAdTest {

    @Before
    public void startUnity() {
        UnityHost.start();
    }

    @Test
    public void loadedBannerShowsOnTheActivityAndEventsReachUnity() {
        OguryBannerAd ad = new OguryBannerAd("banner-unit");
        String id = "({\"instanceId\":" + ad.getInstanceId() + "})";

        ad.load();
        assertFalse(ad.isLoaded());
        // The result is discarded. This call only runs the posted load so that the ad is marked
        // loaded, and its message still appears in the later list.
        logged("Unity");
        assertTrue(ad.isLoaded());
        ad.show();

        assertEquals(Arrays.asList(
                "OguryBannerAdCallbackForwarder.ForwardOnAdLoaded" + id,
                "OguryBannerAdCallbackForwarder.ForwardOnAdDisplayed" + id,
                "OguryBannerAdCallbackForwarder.ForwardOnAdImpression" + id), logged("Unity"));
    }

    @Test
    public void bannerIsMarkedLoadedBeforeUnityHearsOfIt() {
        final OguryBannerAd ad = new OguryBannerAd("banner-unit");
        final boolean[] loadedWhenSent = {false};
        // The override records the loaded flag at the moment the message would go out and sends
        // nothing. The check passes only if the flag is set before sending.
        new OguryBannerAdCallbackForwarder(ad, ad.getInstanceId()) {
            @Override
            protected void sendEmptyMessage(String methodName, int instanceId) {
                loadedWhenSent[0] = ad.isLoaded();
            }
        }.onAdLoaded();

        assertTrue(loadedWhenSent[0]);
    }

    @Test
    public void errorCodesReachTheirOwnUnityMethods() {
        OguryBannerAd ad = new OguryBannerAd("banner-unit");
        OguryBannerAdCallbackForwarder forwarder = new OguryBannerAdCallbackForwarder(ad, 5);
        forwarder.onAdError(new OguryError(2008, "no fill"));
        forwarder.onAdError(new OguryError(1005, "timeout"));
        // The forwarder sends at once, while show is only posted. Its not-loaded message therefore
        // comes last and carries the ad's own id, not 5.
        ad.show();

        assertEquals(Arrays.asList(
                "OguryBannerAdCallbackForwarder.ForwardOnAdNotAvailable({\"instanceId\":5})",
                "OguryBannerAdCallbackForwarder.ForwardOnAdError({\"errorCode\":1005,\"instanceId\":5})",
                "OguryBannerAdCallbackForwarder.ForwardOnAdNotLoaded({\"instanceId\":" + ad.getInstanceId() + "})"), logged("Unity"));
    }
}
