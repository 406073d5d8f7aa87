/*
 * Pairs a billing result with an optional item of any type for one in-app purchase query.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingResult

internal data class IapQueryResult<T>(
        val billingResult: BillingResult,
        val item: T?,
) {
    override fun toString(): String {
        return "IapQueryInfoSingle(billingResult=$billingResult, item=$item)"
    }
}
