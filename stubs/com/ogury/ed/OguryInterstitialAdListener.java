/*
 * Part of the ad SDK's stand-in (the SDK is not rebuilt): the events of its interstitial ad.
 */
package com.ogury.ed;

public interface OguryInterstitialAdListener extends OguryAdListener {
}
