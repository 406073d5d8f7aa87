/*
 * Wraps the SDK thumbnail ad for calls from Unity. The constructor binds the SDK ad to the current
 * Unity activity and registers a forwarder for ad and impression events, keyed by a per-class
 * instance ID. Loading and showing are posted to the main thread through HandlerUtils, and show
 * accepts a gravity name, explicit offsets or the defaults. The whitelist and blacklist setters
 * convert Unity-side arrays into what the SDK expects, treat null as empty, and run on the
 * caller's thread.
 */
package com.ogury.unity.thumbnailad;

import android.app.Activity;

import com.ogury.unity.InstanceIdManager;
import com.ogury.unity.Logger;
import com.ogury.unity.utils.HandlerUtils;
import com.ogury.unity.utils.StringUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages loading and displaying a thumbnail ad.
 *
 * <p>Wraps {@link com.ogury.ed.OguryThumbnailAd} class.
 */
public class OguryThumbnailAd {

    private static final InstanceIdManager instanceIdManager = new InstanceIdManager();

    /**
     * Used by the no-argument show, together with the two 20 dp margins below.
     */
    private static final OguryThumbnailAdGravity DEFAULT_GRAVITY = OguryThumbnailAdGravity.BOTTOM_RIGHT;

    private static final int DEFAULT_X_MARGIN_IN_DP = 20;
    private static final int DEFAULT_Y_MARGIN_IN_DP = 20;

    private final int instanceId = instanceIdManager.create();

    private final com.ogury.ed.OguryThumbnailAd thumbnailAd;

    /**
     * Constructor
     *
     * @param adUnitId Ad unit ID to display.
     */
    public OguryThumbnailAd(String adUnitId) {
        thumbnailAd = new com.ogury.ed.OguryThumbnailAd(UnityPlayer.currentActivity, adUnitId);
        OguryThumbnailAdCallbackForwarder callback = new OguryThumbnailAdCallbackForwarder(instanceId);
        thumbnailAd.setListener(callback);
        thumbnailAd.setAdImpressionListener(callback);
    }

    public int getInstanceId() {
        return instanceId;
    }

    /**
     * See {@link com.ogury.ed.OguryThumbnailAd#load()}.
     */
    public void load() {
        HandlerUtils.dispatchOnMainThread(thumbnailAd, new HandlerUtils.VoidFunction1<com.ogury.ed.OguryThumbnailAd>() {
            @Override
            public void run(com.ogury.ed.OguryThumbnailAd thumbnailAd) {
                thumbnailAd.load();
            }
        });
    }

    public void load(final float maxWidthInPoints, final float maxHeightInPoints) {
        HandlerUtils.dispatchOnMainThread(thumbnailAd, new HandlerUtils.VoidFunction1<com.ogury.ed.OguryThumbnailAd>() {
            @Override
            public void run(com.ogury.ed.OguryThumbnailAd ad) {
                // The cast truncates toward zero, so a request of 150.9 by 80.2 loads with 150 by
                // 80.
                ad.load((int) maxWidthInPoints, (int) maxHeightInPoints);
            }
        });
    }

    /**
     * See {@link com.ogury.ed.OguryThumbnailAd#isLoaded()}.
     */
    public boolean isLoaded() {
        // Checked directly on the caller's thread, and false when the SDK ad is null.
        return thumbnailAd != null && thumbnailAd.isLoaded();
    }

    /**
     * See {@link com.ogury.ed.OguryThumbnailAd#show(Activity)}.
     */
    public void show() {
        UnityPlayer.currentActivity.getResources().getDisplayMetrics();
        // This goes through the gravity-name overload, so the default gravity is converted to its
        // Unity name and parsed back before use.
        show(DEFAULT_GRAVITY.getUnityName(), DEFAULT_X_MARGIN_IN_DP, DEFAULT_Y_MARGIN_IN_DP);
    }

    /**
     * See {@link com.ogury.ed.OguryThumbnailAd#show(Activity, int, int)}.
     */
    public void show(final int xOffsetInPoints, final int yOffsetInPoints) {
        HandlerUtils.dispatchOnMainThread(thumbnailAd, new HandlerUtils.VoidFunction1<com.ogury.ed.OguryThumbnailAd>() {
            @Override
            public void run(com.ogury.ed.OguryThumbnailAd ad) {
                // The activity is read when the task runs on the main thread, not when show is
                // called.
                ad.show(UnityPlayer.currentActivity, xOffsetInPoints, yOffsetInPoints);
            }
        });
    }

    /**
     * See {@link com.ogury.ed.OguryThumbnailAd#show(Activity, int, int, int)}.
     */
    public void show(String gravityName, final int xOffsetInPoints, final int yOffsetInPoints) {
        // Parsing happens on the caller's thread, so an unknown name is logged and nothing is
        // posted to the main thread.
        final OguryThumbnailAdGravity gravity = OguryThumbnailAdGravity.parse(gravityName);
        if (gravity == null) {
            Logger.error("Unrecognized thumbnail gravity '" + gravityName + "'. Make sure you have imported all files from Ogury SDK unitypackage.", null);
            return;
        }
        HandlerUtils.dispatchOnMainThread(thumbnailAd, new HandlerUtils.VoidFunction1<com.ogury.ed.OguryThumbnailAd>() {
            @Override
            public void run(com.ogury.ed.OguryThumbnailAd ad) {
                ad.show(UnityPlayer.currentActivity, gravity.getGravity(), xOffsetInPoints, yOffsetInPoints);
            }
        });
    }

    /**
     * See {@link com.ogury.ed.OguryThumbnailAd#setWhiteListPackages(String...)}.
     */
    public void setWhitelistPackages(String[] packageNames) {
        // Null is turned into an empty array, so the SDK always receives an array.
        if (packageNames != null) {
            thumbnailAd.setWhiteListPackages(packageNames);
        } else {
            thumbnailAd.setWhiteListPackages(new String[0]);
        }
    }

    /**
     * See {@link com.ogury.ed.OguryThumbnailAd#setBlackListActivities(Class[])}.
     */
    public void setBlacklistActivities(String[] classNames) {
        // Each name is resolved with Class.forName and kept only if it is an Activity subclass.
        // Unknown classes and non-Activity classes are collected for a single warning, and null
        // entries are skipped without notice. For example, {"java.lang.String", null} warns about
        // java.lang.String and passes an empty array to the SDK.
        if (classNames != null) {
            List<String> wrongClasses = new ArrayList<>();
            List<Class<?>> activityClasses = new ArrayList<>(classNames.length);
            for (String className : classNames) {
                if (className != null) {
                    try {
                        Class<?> clazz = Class.forName(className);
                        if (Activity.class.isAssignableFrom(clazz)) {
                            activityClasses.add(clazz);
                        } else {
                            wrongClasses.add(className);
                        }
                    } catch (ClassNotFoundException e) {
                        wrongClasses.add(className);
                    }
                }
            }
            if (!wrongClasses.isEmpty()) {
                Logger.warn("Classes " + StringUtils.concat(wrongClasses, ", ") + " will not be blacklisted. Classes do not exist or do not inherit from Activity.", null);
            }
            // The valid classes are still applied even when some names were rejected.
            Class[] classArray = new Class[activityClasses.size()];
            activityClasses.toArray(classArray);
            thumbnailAd.setBlackListActivities(classArray);
        } else {
            // Null is sent as an empty array, as in the whitelist setter.
            thumbnailAd.setBlackListActivities(new Class[0]);
        }
    }

}
