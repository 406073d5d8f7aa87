/*
 * Drives each SDK piece once from a JUnit test under Robolectric and prints what came back, so the
 * output reads in call order. The body runs inside runBlocking so that the suspending calls, such
 * as the asset loader, the flush and the purchase callback, can be made directly. Pieces that need
 * objects from callers get small anonymous implementations that only print what they receive.
 */
package io.tormera.sdk

import android.content.Context
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.android.billingclient.api.BillingResult
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Does the part of the SDK's callers: creates each piece with the project's own storage, file
 * system and logger, hands in the rewards manager, surface owner and video player that this part
 * of the SDK does not hold, runs each piece once and prints what it gave.
 *
 * Run it with `mvn -q test -Dtest=SdkPiecesExample`.
 */
@RunWith(RobolectricTestRunner::class)
class SdkPiecesExample {

    @Test
    fun run() = runBlocking<Unit> {
        val context = RuntimeEnvironment.getApplication()

        // Robolectric runs work posted to the main looper only when the looper is idled. The loop
        // therefore sleeps and drains the looper in 20 ms steps until the timer's callback sets
        // the flag. If that callback never ran, the loop would not end.
        var timerDone = false
        IntervalTimer(200) { timerDone = true }.start()
        while (!timerDone) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("IntervalTimer: completed after 200 ms")

        MonetizationCallback { println("MonetizationCallback: $it") }.run {
            onSuccess()
            onError("item unavailable")
        }

        // Suspends until the callback resumes the continuation with the consume result, which
        // carries the billing result and the token passed in.
        val consumed = suspendCancellableCoroutine {
            PurchaseConsumeCallback(it).onConsumeResponse(BillingResult.newBuilder().setResponseCode(0).build(), "purchase-token")
        }
        println("PurchaseConsumeCallback: response ${consumed.billingResult.responseCode}, token ${consumed.item}")

        val surfaceView = SurfaceView(context)
        val owner = object : SurfaceOwner {
            override fun updateSurface(view: SurfaceView, holder: SurfaceHolder?) {
                println("SurfaceOwner: surface ${if (holder == null) "cleared" else "set"}")
            }
        }
        // The owner prints "set" for a holder and "cleared" for null, so the two calls show what
        // the callback hands it on creation and on destruction.
        SurfaceHolderCallback(owner, surfaceView).run {
            surfaceCreated(surfaceView.holder)
            surfaceDestroyed(surfaceView.holder)
        }

        val player = object : VideoPlayer {
            override val listener = object : VideoPlayer.Listener {
                override fun onShowError(error: ShowError) {
                    println("VideoPlayer listener: ${error.type} ${error.message}")
                }
            }
        }
        SeekErrorReporter(player, IllegalStateException("end of stream")).report()

        println("AdvertisingIdProvider: '${AdvertisingIdProvider(context).getAdvertisingId()}'")

        // Two holders read from the same preferences, so the second line shows whether a new
        // holder reads back the id the first one stored.
        val preferences = context.getSharedPreferences("tormera", Context.MODE_PRIVATE)
        println("CookieIdHolder: ${CookieIdHolder(PreferencesAdStorage(preferences)).cookieId}, " +
            "again ${CookieIdHolder(PreferencesAdStorage(preferences)).cookieId}")

        // Copies into a subdirectory of the cache directory and looks the file up by its name,
        // then deletes the directory and looks again.
        val loader = AssetFileLoader(LocalFileSystem(), LogcatLogger("SdkPiecesExample"))
        val directory = File(context.cacheDir, "ad-assets").path
        val asset = loader.copyAsset("creatives/banner.png", "image".byteInputStream(), directory)
        println("AssetFileLoader: copied to ${asset.path}, found ${loader.findAsset("banner.png", directory)}")
        loader.deleteAssetDirectory(directory)
        println("AssetFileLoader: after delete, found ${loader.findAsset("banner.png", directory)}")

        FlushCoroutine(object : RewardsManager {
            override suspend fun flush() = println("RewardsManager: flushed")
        }).flush()
        println("FlushCoroutine: returned")

        val gson = Gson()
        println("AuctionDTO: ${gson.toJson(AuctionDTO(1.5, 20, "android"))}")
        println("AdConfigDTO: ${gson.fromJson("""{"cpi":0.4,"config":{"skip_enabled":true}}""", AdConfigDTO::class.java)}")
        println("AdPickerUsage: ${gson.fromJson("""{"a":["ad-1"]}""", AdPickerUsage::class.java)}")
        println("GeneralStorageData: ${gson.toJson(GeneralStorageData(isInstallReferrerTracked = true))}")
    }
}
