package io.tormera.sdk

/**
 * Verbose trace of the SDK's steps.
 */
interface Logger {
    /**
     * Logs that the calling method was reached.
     */
    fun v()

    fun v(message: () -> String)
}
