package io.tormera.sdk

/**
 * Told the outcome of a store operation.
 */
interface StoreCallback {
    fun onSuccess()

    fun onError(error: String)
}
