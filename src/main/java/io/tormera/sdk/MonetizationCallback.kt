/*
 * Adapts the store's success and error callbacks into one MonetizationResult completion; errors
 * carry an empty message.
 */
package io.tormera.sdk

class MonetizationCallback(private val completion: (MonetizationResult) -> Unit) : StoreCallback {
    override fun onSuccess() {
        completion(MonetizationResult.SuccessResult())
    }

    override fun onError(error: String) {
        completion(MonetizationResult.ErrorResult(error, ""))
    }
}
