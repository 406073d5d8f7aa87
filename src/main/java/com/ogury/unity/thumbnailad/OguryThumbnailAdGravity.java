package com.ogury.unity.thumbnailad;

import android.view.Gravity;

/**
 * The corners a thumbnail ad can be shown in, by the names the Unity side uses.
 */
public enum OguryThumbnailAdGravity {
    TOP_LEFT("TopLeft", Gravity.TOP | Gravity.LEFT),
    TOP_RIGHT("TopRight", Gravity.TOP | Gravity.RIGHT),
    BOTTOM_LEFT("BottomLeft", Gravity.BOTTOM | Gravity.LEFT),
    BOTTOM_RIGHT("BottomRight", Gravity.BOTTOM | Gravity.RIGHT);

    private final String unityName;
    private final int gravity;

    OguryThumbnailAdGravity(String unityName, int gravity) {
        this.unityName = unityName;
        this.gravity = gravity;
    }

    public String getUnityName() {
        return unityName;
    }

    /**
     * @return the gravity that {@link com.ogury.ed.OguryThumbnailAd#show(android.app.Activity, int, int, int)} takes.
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * @return the gravity with this Unity name, or null when there is none.
     */
    public static OguryThumbnailAdGravity parse(String unityName) {
        for (OguryThumbnailAdGravity gravity : values()) {
            if (gravity.unityName.equals(unityName)) {
                return gravity;
            }
        }
        return null;
    }
}
