package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * A timer that when started, delays for the given duration before running a completion block,
 * or until cancelled explicitly.
 * - Note: It's important to understand that when the timer is cancelled, it retains the
 * number of milliseconds it has been running for (so that if started again it starts from
 * this point or fires instantly if already elapsed). This means that it is not intended
 * for use across significant periods of time unless it is guaranteed that the timer will
 * be started and completed.
 */
class IntervalTimer(
    durationMillis: Long,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val completion: suspend () -> Unit,
) {
    private var startTime: Long = 0
    private var lastElapsed: Long = 0
    /**
     * One millisecond is added: a 1000 ms duration waits 1001 ms on a fresh start.
     */
    private val interval: Long = durationMillis + 1

    private var job: Job? = null

    fun start() {
        // A no-op while running, and after completion, since completion sets lastElapsed to
        // interval.
        if (job != null || lastElapsed >= interval) {
            return
        }

        // Set before the launch, so a cancel() before the coroutine runs counts from this start.
        startTime = Date().time
        job = CoroutineScope(ioDispatcher).launch {
            // Resumes from the retained time: cancelled after 400 ms of 1001, the next delay is
            // 601 ms.
            val delayMilli = interval - lastElapsed
            delay(delayMilli)

            // State is cleared before completion runs, so a start() from inside completion does
            // nothing.
            withContext(mainDispatcher) {
                job = null
                lastElapsed = interval
                completion.invoke()
            }
        }
    }

    fun cancel() {
        val j = job ?: return
        j.cancel()
        job = null

        // Kept below interval: a cancel after the delay but before completion leaves the timer to
        // fire at once on the next start.
        lastElapsed = minOf(lastElapsed + Date().time - startTime, interval - 1)
    }
}
