/*
 * Adapts the billing library's consume callback so a suspended coroutine receives its outcome.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import kotlinx.coroutines.CancellableContinuation

internal class PurchaseConsumeCallback(
    private val continuation: CancellableContinuation<IapQueryResult<String>>
) : ConsumeResponseListener {

    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        // Pairs the billing result with the token and lets ContinuationResumer resume the waiting
        // caller.
        ContinuationResumer.resume(continuation, IapQueryResult(billingResult, purchaseToken))
    }
}
