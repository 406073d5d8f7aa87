/*
 * Part of the ad SDK's stand-in (the SDK is not rebuilt): the events every ad reports.
 */
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryAdListener {

    void onAdLoaded();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onAdError(OguryError error);
}
