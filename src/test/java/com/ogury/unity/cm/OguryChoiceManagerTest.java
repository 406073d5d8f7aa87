/*
 * Checks that consent answers and failures from ask and edit reach Unity on separate methods, each
 * with instance id 0, the id sent for callbacks that belong to no ad.
 */
package com.ogury.unity.cm;

import static com.ogury.unity.UnityHost.logged;
import static org.junit.Assert.assertEquals;

import com.ogury.cm.OguryChoiceManager.Answer;
import com.ogury.unity.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OguryChoiceManagerTest {

    @Before
    public void startUnity() {
        UnityHost.start();
    }

    @Test
    public void askAndEditAnswersReachUnity() {
        OguryChoiceManager.ask();
        OguryChoiceManager.edit();

        assertEquals(Arrays.asList(
                "OguryChoiceManagerCallbackForwarder.ForwardOnAskCompleted({\"answer\":\"NoAnswer\",\"instanceId\":0})",
                "OguryChoiceManagerCallbackForwarder.ForwardOnEditCompleted({\"answer\":\"NoAnswer\",\"instanceId\":0})"), logged("Unity"));
    }

    @Test
    public void everyAnswerReachesUnityByItsUnityName() {
        List<String> expected = new ArrayList<>();
        // This array is indexed by each answer's ordinal, so it must follow the order of Answer's
        // constants. A constant with no name here fails the test with an index error.
        String[] unityNames = {"NoAnswer", "Refusal", "FullApproval", "PartialApproval", "SaleAllowed", "SaleDenied"};
        for (Answer answer : Answer.values()) {
            // Calls the forwarders directly, without the SDK, so each answer is sent in turn for
            // ask and then for edit.
            OguryChoiceManagerCallbackForwarder.forAsk().onComplete(answer);
            OguryChoiceManagerCallbackForwarder.forEdit().onComplete(answer);
            String payload = "({\"answer\":\"" + unityNames[answer.ordinal()] + "\",\"instanceId\":0})";
            expected.add("OguryChoiceManagerCallbackForwarder.ForwardOnAskCompleted" + payload);
            expected.add("OguryChoiceManagerCallbackForwarder.ForwardOnEditCompleted" + payload);
        }

        assertEquals(expected, logged("Unity"));
    }

    @Test
    public void consentErrorReachesTheFailedMethodWithCodeAndMessage() {
        // With no current activity both calls fail. The test expects error code 1 and the form's
        // message in each failed-method payload, with the code before the message.
        UnityPlayer.currentActivity = null;
        OguryChoiceManager.ask();
        OguryChoiceManager.edit();

        String payload = "({\"errorCode\":1,\"errorMessage\":\"No activity to show the consent form on.\",\"instanceId\":0})";
        assertEquals(Arrays.asList(
                "OguryChoiceManagerCallbackForwarder.ForwardOnAskFailed" + payload,
                "OguryChoiceManagerCallbackForwarder.ForwardOnEditFailed" + payload), logged("Unity"));
    }
}
