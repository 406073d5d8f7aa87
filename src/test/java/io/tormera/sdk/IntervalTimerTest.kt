/*
 * Checks IntervalTimer, which runs its completion once after a duration. Real wall-clock waits are
 * combined with manual idling of Robolectric's paused main looper. The tests cover repeated start,
 * cancel keeping elapsed time, cancel before any work runs, and start after completion.
 */
package io.tormera.sdk

import android.os.Looper
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IntervalTimerTest {

    /**
     * JUnit makes a new instance per test, so the count starts at zero in each one.
     */
    private var completions = 0

    private fun timer(durationMillis: Long) = IntervalTimer(durationMillis) { completions++ }

    /**
     * Lets the main thread run until the completion has run [count] times in all or [millis] have
     * passed; returns the milliseconds waited.
     */
    private fun waitForCompletions(count: Int, millis: Long): Long {
        val start = System.currentTimeMillis()
        while (completions < count && System.currentTimeMillis() - start < millis) {
            // Work the timer posts to the paused main looper runs only when the looper is idled,
            // so the loop idles it every 10 ms.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return System.currentTimeMillis() - start
    }

    @Test
    fun completionRunsOnceAfterTheDuration() {
        val timer = timer(300)
        timer.start()
        // A second start while the timer is running must not schedule another completion.
        timer.start()

        val waited = waitForCompletions(1, 3000)
        assertEquals(1, completions)
        // The bound is set below 300 to allow slack in timing while still ruling out an early
        // completion.
        assertTrue("waited $waited ms", waited >= 250)
        waitForCompletions(2, 500)
        assertEquals(1, completions)
    }

    @Test
    fun cancelKeepsTheElapsedTimeSoARestartWaitsOnlyTheRest() {
        val timer = timer(1500)
        // Two 600 ms runs use about 1200 ms of the 1500. A restart should then need only about 300
        // ms.
        repeat(2) {
            timer.start()
            Thread.sleep(600)
            timer.cancel()
        }
        waitForCompletions(1, 1000)
        assertEquals(0, completions)

        timer.start()
        val waited = waitForCompletions(1, 3000)
        assertEquals(1, completions)
        // 100..700 brackets the roughly 300 ms remainder and rules out a full 1500 ms wait.
        assertTrue("waited $waited ms", waited in 100..700)
    }

    @Test
    fun cancelBeforeTheTimerRunsLetsARestartComplete() {
        // The timer's own work is queued on the paused main looper, so cancel() comes first.
        val timer = IntervalTimer(300, ioDispatcher = Dispatchers.Main) { completions++ }
        timer.start()
        timer.cancel()

        timer.start()
        // idleFor advances the looper clock by 400 ms, past the 300 ms duration, without a real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(1, completions)
    }

    @Test
    fun startAfterCompletionDoesNothing() {
        val timer = timer(100)
        timer.start()
        waitForCompletions(1, 3000)

        // After completion, a new start is expected to produce nothing within the next 500 ms.
        timer.start()
        waitForCompletions(2, 500)
        assertEquals(1, completions)
    }
}
