/*
 * Part of the ad SDK's stand-in (the SDK is not rebuilt): told the outcome of a consent request.
 */
package com.ogury.cm;

import com.ogury.core.OguryError;

public interface OguryConsentListener {

    void onComplete(OguryChoiceManager.Answer answer);

    void onError(OguryError error);
}
