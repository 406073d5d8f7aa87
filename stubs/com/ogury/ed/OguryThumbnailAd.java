/*
 * Part of the ad SDK's stand-in (the SDK is not rebuilt): its thumbnail ad; sizes, gravity, offsets
 * and lists are logged as they arrive.
 */
package com.ogury.ed;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;

public class OguryThumbnailAd extends StandInAd<OguryThumbnailAdListener> {

    public OguryThumbnailAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void load(int maxWidth, int maxHeight) {
        load("load(" + maxWidth + ", " + maxHeight + ")");
    }

    public void show(Activity activity, int xOffset, int yOffset) {
        show("show(" + xOffset + ", " + yOffset + ")");
    }

    public void show(Activity activity, int gravity, int xOffset, int yOffset) {
        show("show(gravity " + gravity + ", " + xOffset + ", " + yOffset + ")");
    }

    public void setWhiteListPackages(String... packageNames) {
        log("setWhiteListPackages(" + Arrays.toString(packageNames) + ")");
    }

    public void setBlackListActivities(Class... activities) {
        log("setBlackListActivities(" + Arrays.toString(activities) + ")");
    }
}
