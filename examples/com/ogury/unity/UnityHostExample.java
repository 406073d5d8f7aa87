package com.ogury.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ogury.unity.banner.OguryBannerAd;
import com.ogury.unity.cm.OguryChoiceManager;
import com.ogury.unity.interstitial.OguryInterstitialAd;
import com.ogury.unity.optinvideo.OguryOptinVideoAd;
import com.ogury.unity.thumbnailad.OguryThumbnailAd;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the Unity host's part: puts an activity on screen as Unity's current activity, then calls the
 * bridge as the game's C# side does. It prints what reached the ad SDK ("OgurySdk"), what the bridge
 * logged ("OguryUnity") and what reached Unity ("Unity").
 *
 * <p>Run it with {@code mvn -q test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        OguryInterstitialAd interstitial = new OguryInterstitialAd("interstitial-ad-unit");
        OguryOptinVideoAd optinVideo = new OguryOptinVideoAd("optin-video-ad-unit");
        OguryThumbnailAd thumbnail = new OguryThumbnailAd("thumbnail-ad-unit");
        OguryBannerAd banner = new OguryBannerAd("banner-ad-unit");
        thumbnail.setWhitelistPackages(new String[]{"com.belnofen.m1.world"});
        thumbnail.setBlacklistActivities(new String[]{Activity.class.getName(), "com.example.NoSuchActivity"});
        interstitial.show();
        interstitial.load();
        optinVideo.load();
        thumbnail.load(180.5f, 180.5f);
        banner.load();
        runMainThread();

        System.out.println("Loaded: interstitial " + interstitial.isLoaded() + ", opt-in video " + optinVideo.isLoaded()
                + ", thumbnail " + thumbnail.isLoaded() + ", banner " + banner.isLoaded());
        interstitial.show();
        optinVideo.show();
        thumbnail.show();
        banner.show();
        runMainThread();

        thumbnail.load();
        thumbnail.show("TopLeft", 10, 30);
        thumbnail.show("Center", 0, 0);
        OguryChoiceManager.ask();
        OguryChoiceManager.edit();
        runMainThread();
    }

    private static void runMainThread() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
