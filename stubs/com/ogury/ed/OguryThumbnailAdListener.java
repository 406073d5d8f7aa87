/*
 * Part of the ad SDK's stand-in (the SDK is not rebuilt): the events of its thumbnail ad.
 */
package com.ogury.ed;

public interface OguryThumbnailAdListener extends OguryAdListener {
}
