/*
 * Part of the ad SDK's stand-in (the SDK is not rebuilt): the events of its banner ad.
 */
package com.ogury.ed;

public interface OguryBannerAdListener extends OguryAdListener {
}
