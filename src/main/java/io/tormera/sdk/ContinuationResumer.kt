package io.tormera.sdk

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal object ContinuationResumer {
    /**
     * Resumes the continuation unless it was already resumed or cancelled.
     */
    fun <T> resume(continuation: CancellableContinuation<T>, value: T) {
        if (continuation.isActive) {
            continuation.resume(value)
        }
    }
}
