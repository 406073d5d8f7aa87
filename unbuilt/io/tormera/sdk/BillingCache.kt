/*
 * Keeps one purchase-state object, loaded from storage when the cache is built, and applies
 * updates to it in place. Each suspend updater takes the mutex, edits one part of that object, and
 * then calls save to write the whole object back. This stops concurrent coroutines from
 * interleaving edits. getCache returns the same live object, not a copy.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BillingCache(
    private val storage: Storage
) : Cache, StateSource<PurchaseStorageData> {

    private val mutex = Mutex()
    /**
     * Loaded once and never reassigned, so every updater mutates this one instance.
     */
    private val cache: PurchaseStorageData = storage.load()

    override fun save(cache: PurchaseStorageData?) {
        if (cache != null) storage.save(cache)
    }

    override fun getCache(): PurchaseStorageData {
        return cache
    }

    suspend fun addProductIds(ids: List<String>) = mutex.withLock {
        // An existing list gets the ids appended with duplicates kept, so [a] plus [a, b] gives
        // [a, a, b]. With no list, a new one is built from ids.
        val mergedIds = cache.pastPurchaseProductIds?.apply { addAll(ids) } ?: ids.toMutableList()
        cache.pastPurchaseProductIds = mergedIds
        save(cache)
    }

    suspend fun putProductDetails(details: List<ProductDetails>) {
        // Returns before locking on empty input, so nothing is saved.
        if (details.isEmpty()) return
        mutex.withLock {
            details.forEach { productDetails ->
                val billingProduct = ProductMapper.map(productDetails)
                // If the group has no map, the product is dropped without notice, though save
                // still runs.
                cache.cachedPurchasedProducts[billingProduct.groupName]
                    ?.put(billingProduct.productId, billingProduct)
            }
            save(cache)
        }
    }

    suspend fun mergeEntries(entries: Map<String, CacheItem>) = mutex.withLock {
        entries.forEach { (key, value) ->
            cache.manifestPurchaseProductInfo[key] = value
        }
        save(cache)
    }

    suspend fun addIfAbsent(id: String) = mutex.withLock {
        val ids = cache.pastAdvertisedPurchaseProductIds
        // The contains check makes repeated calls harmless, and storage is written only when the
        // id is new.
        if (!ids.contains(id)) {
            ids.add(id)
            save(cache)
        }
    }

    suspend fun clearKey(key: ItemType) = mutex.withLock {
        // When the key has no entry, nothing is cleared, but the state is still saved.
        cache.nonFetchedPurchaseProducts[key]?.clear()
        save(cache)
    }

    suspend fun addAllToKey(key: ItemType, ids: List<String>) = mutex.withLock {
        cache.nonFetchedPurchaseProducts[key]?.addAll(ids)
        save(cache)
    }

    suspend fun putSet(key: ItemType, ids: Set<String>) = mutex.withLock {
        // Replaces any set already under key rather than merging with it.
        val mergedIds= cache.activePurchaseProductIds?.apply { put(key, ids) } ?: mutableMapOf(key to ids)
        cache.activePurchaseProductIds = mergedIds
        save(cache)
    }

    suspend fun addItem(item: Product) = mutex.withLock {
        cache.billingConfig = item
        save(cache)
    }

    suspend fun addAllEntries(entries: Map<ItemType, List<String>>) = mutex.withLock {
        entries.forEach { (key, ids) ->
            cache.knownPurchaseProducts[key]?.addAll(ids)
        }
        save(cache)
    }

    suspend fun updateResults(
        products: List<ProductRef>,
        result: ProductQueryResult<ProductDetails>
    ) = mutex.withLock {
        // Every product in the batch shares the one response code and debug message from result.
        products.forEach { product ->
            val responseCode = result.billingResult.responseCode
            var billingResponse = BillingOutcome(
                responseCode = responseCode,
                debugMessage = result.billingResult.debugMessage.takeIf { it.isNotEmpty() }
            )
            // An OK response that lacks this product's id is recorded as the fixed outcome -37
            // with no message.
            if (responseCode == BillingClient.BillingResponseCode.OK
                && result.productDetails.none { it.productId == product.productId }
            ) {
                // Query succeeded but did not return this product
                billingResponse = BillingOutcome(-37, null)
            }

            cache.lastProductFetchBillingResultPerProduct[product.groupName]
                ?.put(product.productId, billingResponse)
        }
        save(cache)
    }

    suspend fun removeRecord(record: Record) = mutex.withLock {
        // Records are keyed by record.key, so putRecord with an equal key overwrites the earlier
        // one.
        cache.nonConfirmedPurchases.remove(record.key)
        save(cache)
    }

    suspend fun putRecord(record: Record) = mutex.withLock {
        cache.nonConfirmedPurchases[record.key] = record
        save(cache)
    }
}
