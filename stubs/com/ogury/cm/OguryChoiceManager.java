/*
 * Part of the ad SDK's stand-in (the SDK is not rebuilt): its consent manager. It shows no form, so
 * the user gives no answer: ask and edit complete with NO_ANSWER, or fail with error 1 when there is
 * no activity to show a form on. Each call is logged under the tag "OgurySdk".
 */
package com.ogury.cm;

import android.app.Activity;
import android.util.Log;

import com.ogury.core.OguryError;

public class OguryChoiceManager {

    public enum Answer {
        NO_ANSWER, REFUSAL, FULL_APPROVAL, PARTIAL_APPROVAL, CCPAF_SALE_ALLOWED, CCPAF_SALE_DENIED
    }

    public static void ask(Activity activity, OguryConsentListener listener) {
        answer("ask", activity, listener);
    }

    public static void edit(Activity activity, OguryConsentListener listener) {
        answer("edit", activity, listener);
    }

    private static void answer(String call, Activity activity, OguryConsentListener listener) {
        Log.i("OgurySdk", "OguryChoiceManager." + call + "()");
        if (activity == null) {
            listener.onError(new OguryError(1, "No activity to show the consent form on."));
            return;
        }
        listener.onComplete(Answer.NO_ANSWER);
    }
}
