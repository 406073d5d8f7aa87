/*
 * Part of the ad SDK's stand-in (the SDK is not rebuilt): told when an ad makes an impression.
 */
package com.ogury.ed;

public interface OguryAdImpressionListener {

    void onAdImpression();
}
