/*
 * Checks the thumbnail wrapper from both sides: the calls it makes on the SDK ad, logged under
 * "OgurySdk", and the events and warnings it sends to Unity and to the bridge's log. Sizes are cut
 * to whole pixels, gravity comes from the corners' Unity names, and the list setters pass the SDK
 * only usable entries.
 */
package com.ogury.unity.thumbnailad;

import static com.ogury.unity.UnityHost.logged;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ogury.core.OguryError;
import com.ogury.unity.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OguryThumbnailAdTest {

    private OguryThumbnailAd ad;
    private String sdkAd;

    @Before
    public void startUnity() {
        UnityHost.start();
        ad = new OguryThumbnailAd("thumbnail-unit");
        // Prefix of each SDK call that the double logs for this ad unit.
        sdkAd = "OguryThumbnailAd(thumbnail-unit).";
    }

    @Test
    public void loadedAdShowsInTheDefaultCornerAndEventsReachUnity() {
        String id = "({\"instanceId\":" + ad.getInstanceId() + "})";

        // A size of 320.9 by 50.5 reaches the SDK as load(320, 50), with the fractions dropped
        // rather than rounded.
        ad.load(320.9f, 50.5f);
        logged("Unity");
        ad.show();

        // Show with no arguments passes gravity 85, which is BOTTOM_RIGHT's value (Gravity.BOTTOM
        // 80 | Gravity.RIGHT 5), with offsets of 20 and 20.
        assertEquals(Arrays.asList(sdkAd + "load(320, 50)", sdkAd + "show(gravity 85, 20, 20)"), logged("OgurySdk"));
        assertEquals(Arrays.asList(
                "OguryThumbnailAdCallbackForwarder.ForwardOnAdLoaded" + id,
                "OguryThumbnailAdCallbackForwarder.ForwardOnAdDisplayed" + id,
                "OguryThumbnailAdCallbackForwarder.ForwardOnAdImpression" + id,
                "OguryThumbnailAdCallbackForwarder.ForwardOnAdClosed" + id), logged("Unity"));
    }

    @Test
    public void showTakesOffsetsAndAKnownGravityName() {
        ad.load();
        ad.show(5, 6);
        ad.load();
        ad.show("TopLeft", 7, 8);
        // "Middle" matches no corner, so no show reaches the SDK and only the warning is logged.
        // "TopLeft" becomes gravity 51 (48 | 3).
        ad.show("Middle", 9, 9);

        assertEquals(Arrays.asList(sdkAd + "load()", sdkAd + "show(5, 6)", sdkAd + "load()", sdkAd + "show(gravity 51, 7, 8)"),
                logged("OgurySdk"));
        assertEquals(Collections.singletonList("Unrecognized thumbnail gravity 'Middle'. Make sure you have imported all files from Ogury SDK unitypackage."),
                logged("OguryUnity"));
    }

    @Test
    public void listsReachTheSdkWithoutNullsOrClassesThatAreNoActivity() {
        // A null array reaches the SDK as an empty list.
        ad.setWhitelistPackages(null);
        ad.setWhitelistPackages(new String[]{"com.example.game"});
        ad.setBlacklistActivities(null);
        // Null entries are dropped without a warning. Names of classes that are missing or do not
        // inherit from Activity go into one warning, joined by commas.
        ad.setBlacklistActivities(new String[]{Activity.class.getName(), null, "java.lang.String", "com.example.Missing"});

        assertEquals(Arrays.asList(
                sdkAd + "setWhiteListPackages([])",
                sdkAd + "setWhiteListPackages([com.example.game])",
                sdkAd + "setBlackListActivities([])",
                sdkAd + "setBlackListActivities([class android.app.Activity])"), logged("OgurySdk"));
        assertEquals(Collections.singletonList("Classes java.lang.String, com.example.Missing will not be blacklisted. Classes do not exist or do not inherit from Activity."),
                logged("OguryUnity"));
    }

    @Test
    public void errorCodesReachTheirOwnUnityMethods() {
        OguryThumbnailAdCallbackForwarder forwarder = new OguryThumbnailAdCallbackForwarder(4);
        forwarder.onAdError(new OguryError(2008, "no fill"));
        forwarder.onAdError(new OguryError(2009, "not loaded"));
        forwarder.onAdError(new OguryError(1005, "timeout"));

        assertEquals(Arrays.asList(
                "OguryThumbnailAdCallbackForwarder.ForwardOnAdNotAvailable({\"instanceId\":4})",
                "OguryThumbnailAdCallbackForwarder.ForwardOnAdNotLoaded({\"instanceId\":4})",
                "OguryThumbnailAdCallbackForwarder.ForwardOnAdError({\"errorCode\":1005,\"instanceId\":4})"), logged("Unity"));
    }
}
