package io.tormera.sdk

/**
 * Handed in by the SDK's callers.
 */
internal interface VideoPlayer {
    val listener: Listener?

    interface Listener {
        fun onShowError(error: ShowError)
    }
}
