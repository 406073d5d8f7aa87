/*
 * Drives several small adapters by hand and checks what each one forwards. Store outcomes become
 * MonetizationResult values, and a billing consume response resumes a suspended coroutine. Surface
 * lifecycle calls reach a SurfaceOwner, a seek failure reaches the player's listener, and a flush
 * waits for the rewards manager.
 */
package io.tormera.sdk

import android.view.SurfaceHolder
import android.view.SurfaceView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {

    @Test
    fun storeOutcomesReachTheCompletion() {
        val results = mutableListOf<MonetizationResult>()
        val callback = MonetizationCallback { results.add(it) }
        callback.onSuccess()
        callback.onError("item unavailable")

        // onError with a single message is expected to give an ErrorResult whose second field is
        // empty.
        assertEquals(listOf(MonetizationResult.SuccessResult(), MonetizationResult.ErrorResult("item unavailable", "")), results)
    }

    @Test
    fun consumeResponseResumesTheWaitingCoroutine() = runBlocking<Unit> {
        val billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

        // The callback resumes the continuation inside the block itself. The coroutine therefore
        // returns at once with the billing result paired with the token.
        val result = suspendCancellableCoroutine { PurchaseConsumeCallback(it).onConsumeResponse(billingResult, "purchase-token") }

        assertEquals(IapQueryResult(billingResult, "purchase-token"), result)
    }

    @Test
    fun surfaceCreatedAndDestroyedReachTheOwner() {
        val view = SurfaceView(RuntimeEnvironment.getApplication())
        val updates = mutableListOf<Pair<SurfaceView, SurfaceHolder?>>()
        val owner = object : SurfaceOwner {
            override fun updateSurface(view: SurfaceView, holder: SurfaceHolder?) {
                updates.add(view to holder)
            }
        }
        val callback = SurfaceHolderCallback(owner, view)
        callback.surfaceCreated(view.holder)
        // surfaceChanged is expected to forward nothing, so only two updates are recorded. The
        // destroy call passes a null holder to the owner.
        callback.surfaceChanged(view.holder, 1, 320, 50)
        callback.surfaceDestroyed(view.holder)

        assertEquals(listOf(view to view.holder, view to null), updates)
    }

    @Test
    fun seekErrorReachesThePlayersListenerWhenItHasOne() {
        val errors = mutableListOf<ShowError>()
        val player = object : VideoPlayer {
            override var listener: VideoPlayer.Listener? = null
        }
        val reporter = SeekErrorReporter(player, IllegalStateException("bad state"))
        // This report happens while the listener is null. single() later sees exactly one error,
        // so this report is dropped rather than replayed when a listener is set.
        reporter.report()
        player.listener = object : VideoPlayer.Listener {
            override fun onShowError(error: ShowError) {
                errors.add(error)
            }
        }
        reporter.report()

        assertEquals(ShowError.Type.MEDIA_PLAYER_ERROR, errors.single().type)
        // The message is a fixed prefix followed by the exception's own message.
        assertEquals("SeekToLastFrame error: bad state", errors.single().message)
    }

    @Test
    fun flushReturnsOnceTheRewardsManagerHasFlushed() = runBlocking {
        var flushed = false
        val rewardsManager = object : RewardsManager {
            override suspend fun flush() {
                // The delay makes flush suspend. flushed is true only if FlushCoroutine.flush
                // waits for the rewards manager to finish rather than just starting it.
                delay(50)
                flushed = true
            }
        }
        FlushCoroutine(rewardsManager).flush()

        assertTrue(flushed)
    }
}
