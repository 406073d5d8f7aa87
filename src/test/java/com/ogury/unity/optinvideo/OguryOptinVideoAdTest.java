/*
 * Checks the opt-in video wrapper and its forwarder. A shown ad sends a reward between impression
 * and closed, null reward fields are left out of the payload, and each error code goes to its own
 * Unity method.
 */
package com.ogury.unity.optinvideo;

import static com.ogury.unity.UnityHost.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ogury.core.OguryError;
import com.ogury.ed.OguryReward;
import com.ogury.unity.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OguryOptinVideoAdTest {

    @Before
    public void startUnity() {
        UnityHost.start();
    }

    @Test
    public void shownAdRewardsTheUserThroughUnity() {
        OguryOptinVideoAd ad = new OguryOptinVideoAd("optin-unit");
        // Holds only the closing part of the payload, so it can follow either the reward's name
        // and value or an opening brace.
        String id = "\"instanceId\":" + ad.getInstanceId() + "}";

        ad.load();
        logged("Unity");
        assertTrue(ad.isLoaded());
        ad.show();

        assertEquals(Arrays.asList(
                "OguryOptinVideoAdCallbackForwarder.ForwardOnAdLoaded({" + id + ")",
                "OguryOptinVideoAdCallbackForwarder.ForwardOnAdDisplayed({" + id + ")",
                "OguryOptinVideoAdCallbackForwarder.ForwardOnAdImpression({" + id + ")",
                "OguryOptinVideoAdCallbackForwarder.ForwardOnAdRewarded({\"name\":\"coins\",\"value\":\"1\"," + id + ")",
                "OguryOptinVideoAdCallbackForwarder.ForwardOnAdClosed({" + id + ")"), logged("Unity"));
    }

    @Test
    public void rewardLeavesOutANullNameOrValue() {
        // Called directly with a fixed id of 3, so no load or show is needed.
        OguryOptinVideoAdCallbackForwarder forwarder = new OguryOptinVideoAdCallbackForwarder(3);
        // A null name drops the name key and a null value drops the value key, while the other key
        // stays, as the expected payloads show.
        forwarder.onAdRewarded(new OguryReward(null, "5"));
        forwarder.onAdRewarded(new OguryReward("gems", null));

        assertEquals(Arrays.asList(
                "OguryOptinVideoAdCallbackForwarder.ForwardOnAdRewarded({\"value\":\"5\",\"instanceId\":3})",
                "OguryOptinVideoAdCallbackForwarder.ForwardOnAdRewarded({\"name\":\"gems\",\"instanceId\":3})"), logged("Unity"));
    }

    @Test
    public void errorCodesReachTheirOwnUnityMethods() {
        OguryOptinVideoAdCallbackForwarder forwarder = new OguryOptinVideoAdCallbackForwarder(3);
        // Codes 2008 and 2009 go to their own methods with only the instance id. Code 1005 goes to
        // ForwardOnAdError with its code but, as expected here, without the message.
        forwarder.onAdError(new OguryError(2008, "no fill"));
        forwarder.onAdError(new OguryError(2009, "not loaded"));
        forwarder.onAdError(new OguryError(1005, "timeout"));

        assertEquals(Arrays.asList(
                "OguryOptinVideoAdCallbackForwarder.ForwardOnAdNotAvailable({\"instanceId\":3})",
                "OguryOptinVideoAdCallbackForwarder.ForwardOnAdNotLoaded({\"instanceId\":3})",
                "OguryOptinVideoAdCallbackForwarder.ForwardOnAdError({\"errorCode\":1005,\"instanceId\":3})"), logged("Unity"));
    }
}
