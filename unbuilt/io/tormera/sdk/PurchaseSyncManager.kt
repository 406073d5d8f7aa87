/*
 * Keeps the active purchased product IDs per item type, seeded from the billing cache and
 * refreshed through the billing client. refreshPurchases allows one refresh per 20 minutes,
 * fetching inline while no purchases are known and in the background otherwise. The
 * fetchInProgress flag is set before each fetch and cleared when it ends, so overlapping requests
 * are dropped. Each type's result goes into the map under the mutex, then to the cache.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryPurchasesParams
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class PurchaseSyncManager(
    private val purchaseCache: BillingCache,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) {
    private val mutex = Mutex()
    /**
     * For each type, null means never fetched, true means the last fetch succeeded and false means
     * it threw; fetchAllTypes uses this to order its fetches.
     */
    private val fetchingTypes =
        mutableMapOf<ItemType, Boolean?>().apply {
            ItemType.values().forEach { itemType -> put(itemType, null) }
        }
    private var activePurchases: MutableMap<ItemType, Set<String>>? =
        purchaseCache.cache.readActivePurchases()

    /**
     * -1 marks that no refresh has run yet, so the first refreshPurchases call skips the throttle.
     */
    private var lastFetchTime: Long = -1L
    private val fetchInProgress = AtomicBoolean(false)

    suspend fun refreshPurchases(billingClient: BillingClientWrapper) {
        val previousPurchasesIsNull = activePurchases == null
        if (fetchInProgress.get()) return
        if (lastFetchTime < 0L) {
            lastFetchTime = System.currentTimeMillis()
        } else if (activePurchases == null) {
            lastFetchTime = System.currentTimeMillis()
        } else {
            // Example: with the last fetch at t=0, a call at 10 minutes sees 600000 < 1200000 and
            // returns, while a call at 25 minutes proceeds and moves lastFetchTime forward.
            val millisSinceLastCheck = System.currentTimeMillis() - lastFetchTime
            // Refresh at most every 20 minutes
            if (millisSinceLastCheck < 1_200_000L) {
                return
            } else {
                lastFetchTime = System.currentTimeMillis()
            }
        }
        fetchInProgress.set(true)
        // With no known purchases, the caller waits for the full fetch; otherwise the fetch runs
        // in a new scope on ioDispatcher and this call returns at once.
        if (previousPurchasesIsNull) {
            fetchAllTypes(billingClient)
        } else {
            launchFetchAll(billingClient)
        }
    }

    suspend fun fetchAllTypes(billingClient: BillingClientWrapper) {
        // Types whose last fetch did not succeed are fetched first
        val (succeededEntries, pendingEntries) =
            fetchingTypes.entries.partition { (_, value) -> value == true }
        // Example: entries A=true, B=false, C=null give the order B, C, A, keeping the relative
        // order within each group.
        val entriesOrder = pendingEntries + succeededEntries
        entriesOrder
            .map { (type, _) -> type }
            .forEach { itemType ->
                fetchAndUpdateCache(billingClient, itemType)
            }
        // Clears the flag set by refreshPurchases or launchFetchForType; a failing type doesn't
        // stop the loop, because fetchAndUpdateCache catches its exception.
        fetchInProgress.set(false)
    }

    suspend fun getActiveProducts(): Set<String>? =
        mutex.withLock {
            // Merges every per-type ID set into one set, and returns null rather than an empty set
            // when no map has been loaded or fetched.
            activePurchases?.values?.toSet()?.let { setOfPurchases ->
                val productIds = mutableSetOf<String>()
                setOfPurchases.forEach { sku -> productIds.addAll(sku) }
                productIds
            }
        }

    fun launchFetchForType(billingClient: BillingClientWrapper, itemType: ItemType?) {
        // getAndSet claims the flag atomically, so a concurrent second caller returns here without
        // fetching.
        val isInProgress = fetchInProgress.getAndSet(true)
        if (isInProgress) {
            return
        }
        if (itemType != null) {
            CoroutineScope(ioDispatcher).launch {
                fetchAndUpdateCache(billingClient, itemType)
                fetchInProgress.set(false)
            }
        } else {
            launchFetchAll(billingClient)
        }
    }

    fun launchFetchAll(billingClient: BillingClientWrapper) {
        CoroutineScope(ioDispatcher).launch {
            fetchAllTypes(billingClient)
        }
    }

    suspend fun fetchActivePurchasesForType(
        billingClient: BillingClientWrapper,
        itemType: ItemType,
    ): Set<String> {
        val purchasesResult =
            suspendCancellableCoroutine<ProductQueryResult> { cont ->
                val params =
                    QueryPurchasesParams
                        .newBuilder()
                        .setProductType(itemType.toProductType())
                        .build()

                billingClient.client?.queryPurchasesAsync(params, PurchasesResponseListener(cont))
                    ?: cont.resumeWithoutClient()
            }
        if (purchasesResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            val result = purchasesResult.billingResult
            // Retryable failures throw, so the type is marked false and keeps its previous IDs;
            // other failures return an empty set that replaces those IDs.
            if (result.shouldRetry()) {
                throw Exception("Retry when possible")
            }
            return emptySet()
        }
        val purchases =
            purchasesResult.purchases.flatMap { purchase -> purchase.products }
        return purchases.toSet()
    }

    suspend fun fetchAndUpdateCache(
        billingClient: BillingClientWrapper,
        itemType: ItemType,
    ) {
        try {
            val activePurchases =
                fetchActivePurchasesForType(billingClient, itemType)
            fetchingTypes[itemType] = true
            mutex.withLock {
                this.activePurchases = this.activePurchases?.let {
                    it[itemType] = activePurchases
                    it
                } ?: mutableMapOf(itemType to activePurchases)
            }
            purchaseCache.putSet(itemType, activePurchases)
        } catch (e: Exception) {
            // The in-memory map and the persisted cache keep their old values for this type.
            fetchingTypes[itemType] = false
        }
    }
}
