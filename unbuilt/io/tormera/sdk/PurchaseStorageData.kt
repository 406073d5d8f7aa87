/*
 * Holds persisted purchase state, with JSON keys set by the SerializedName names. Each per-type
 * map starts with one empty entry per ItemType. Its lists and maps cover past, known, unfetched,
 * cached, active and unconfirmed products, plus billing configuration. The billing-result map is
 * derived from the known-products map at construction, so both start with the same types and
 * product ids.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class PurchaseStorageData(
    @SerializedName("past_purchase_product_ids")
    var pastPurchaseProductIds: List<String>? = null,

    @SerializedName("past_advertised_purchase_product_ids")
    val pastAdvertisedPurchaseProductIds: MutableList<String> = mutableListOf(),

    @SerializedName("known_purchase_products")
    val knownPurchaseProducts: MutableMap<ItemType, MutableSet<String>> =
        ItemType.values().associateWith { mutableSetOf() }.toMutableMap(),

    @SerializedName("non_fetched_purchase_products")
    val nonFetchedPurchaseProducts: MutableMap<ItemType, MutableSet<String>> =
        ItemType.values().associateWith { mutableSetOf() }.toMutableMap(),

    @SerializedName("cached_purchase_product_details")
    val cachedPurchasedProducts: MutableMap<ItemType, MutableMap<String, IapProductGroup>> =
        ItemType.values().associateWith { mutableMapOf<String, IapProductGroup>() }.toMutableMap(),

    @SerializedName("billing_config")
    var billingConfig: Product? = null,

    // Every known product starts with a result code of 0 and no message
    @SerializedName("last_product_fetch_billing_result_per_product")
    val lastProductFetchBillingResultPerProduct: MutableMap<ItemType, MutableMap<String, BillingOutcome>> =
        knownPurchaseProducts.mapValues {
            // Kotlin lets this default read the earlier parameter: with known products {T: {"a",
            // "b"}} it becomes {T: {"a": outcome, "b": outcome}}, while the default empty sets
            // give empty inner maps. Later changes to knownPurchaseProducts do not update it.
            it.value.associateWith {
                BillingOutcome(0, null)
            }.toMutableMap()
        }.toMutableMap(),

    @SerializedName("active_purchase_product_ids")
    var activePurchaseProductIds: MutableMap<ItemType, MutableSet<String>>? = null,

    @SerializedName("non_confirmed_purchases")
    val nonConfirmedPurchases: Map<String, Record> = mutableMapOf(),

    @SerializedName("manifest_purchase_product_info")
    val manifestPurchaseProductInfo: Map<String, CacheItem> = mutableMapOf()
) {
    // Lists every property in declaration order, and each value prints through its own toString.
    override fun toString(): String {
        return "PurchaseStorageData(" +
            "pastPurchaseProductIds=$pastPurchaseProductIds, " +
            "pastAdvertisedPurchaseProductIds=$pastAdvertisedPurchaseProductIds, " +
            "knownPurchaseProducts=$knownPurchaseProducts, " +
            "nonFetchedPurchaseProducts=$nonFetchedPurchaseProducts, " +
            "cachedPurchasedProducts=$cachedPurchasedProducts, " +
            "billingConfig=$billingConfig, " +
            "lastProductFetchBillingResultPerProduct=$lastProductFetchBillingResultPerProduct, " +
            "activePurchaseProductids=$activePurchaseProductIds, " +
            "nonConfirmedPurchases=$nonConfirmedPurchases, " +
            "manifestPurchaseProductInfo=$manifestPurchaseProductInfo)"
    }
}
