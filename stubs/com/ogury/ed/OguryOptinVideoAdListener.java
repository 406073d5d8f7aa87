/*
 * Part of the ad SDK's stand-in (the SDK is not rebuilt): the events of its opt-in video ad.
 */
package com.ogury.ed;

public interface OguryOptinVideoAdListener extends OguryAdListener {

    void onAdRewarded(OguryReward reward);
}
