/*
 * Brings the stored ad set up to date from a remote manifest. With no stored manifest, initialise
 * fetches and applies one before returning; with one stored, it loads ads from that copy at once
 * and refreshes from the network in a background coroutine. fetchManifest turns service failures
 * into NetworkException. applyManifest updates caches, loads ads, stores the manifest and reports
 * the sync. loadAds builds Ad objects from the manifest, caps their number, loads assets and data,
 * saves them and flags previously stored ads that are no longer listed. The fetch and sync flows
 * report success or failure to the analytics tracker with Stopwatch wall times, and trackAdsSync
 * keeps the last sync time in generalStorage between calls.
 */
package io.tormera.sdk

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.net.MalformedURLException

/**
 * Holds no state of its own beyond its collaborators; the time of the last successful sync is
 * shared between calls through generalStorage, and the ad set through repository.adStorage.
 */
internal class Initialiser(
    private val context: Context,
    private val service: ApiService,
    private val repository: AdRepository,
    private val generalStorage: PrefsStorage,
    private val manifestStorage: ManifestStorage,
    private val manifestCacheUpdater: ManifestCacheUpdater,
    private val capabilitiesCacheUpdater: CapabilitiesCacheUpdater,
    private val bannerStorage: BannerStorage,
    private val adAssetCacheCleaner: AdAssetCacheCleaner,
    private val activePurchasesCache: PurchaseSyncManager,
    private val appSheet: AppSheet,
    private val assetLoader: AssetLoader,
    private val dataLoader: DataLoader,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher
) {
    /**
     * onComplete runs exactly once per call, but at different times. With no stored manifest it
     * runs in the finally block, before any exception reaches the caller. With a stored manifest
     * it runs only when the background coroutine finishes, which can be after this function has
     * already returned or thrown.
     */
    @Throws(NetworkException::class, SdkException::class)
    suspend fun initialise(
        onComplete: () -> Unit
    ) {
        logger.log(msg = "Initialiser started")
        // Captured and switched to the asynchronous trigger by the background sync
        var syncTrigger = SyncTrigger.SYNCHRONOUS_INITIALISATION

        // A null result selects the first-run path that must fetch before anything can be shown;
        // any other result lets stored ads be used straight away.
        val cachedFromStorage = manifestStorage.get()?.manifest

        // The fetch and the apply stages get separate stopwatches, and each start time is set just
        // before its stage, so a failure event reports the wall time of the stage that failed.
        val timings = Stopwatch()
        val assetTimings = Stopwatch()

        if (cachedFromStorage == null) {
            // No manifest in storage — fetch and apply one synchronously
            try {
                timings.invocationStartTimeMilliseconds = System.currentTimeMillis()
                val manifest = fetchManifest(syncTrigger, timings)
                assetTimings.invocationStartTimeMilliseconds = System.currentTimeMillis()
                applyManifest(null, manifest, syncTrigger, assetTimings)
            } catch (networkException: NetworkException) {
                // A null product set is sent as an empty list, so the purchased_products attribute
                // is always present.
                val activeProducts = activePurchasesCache.getActiveProducts()
                repository.analyticsTracker.track(
                    AnalyticsEvent(
                        "manifest_fetch_failed",
                        mapOf(
                            "trigger" to syncTrigger.value,
                            "reason" to networkException.errorType.value,
                            "detailed_reason" to networkException.message,
                            "wall_time" to timings.wallTime.toString()
                        ),
                        mapOf("purchased_products" to (activeProducts?.toList() ?: emptyList()))
                    )
                )
                // Rethrown after tracking, so the caller still receives the original exception.
                throw networkException
            } catch (exception: Exception) {
                val error = exception.toSdkException()
                repository.analyticsTracker.track(
                    AnalyticsEvent(
                        "manifest_data_sync_failed",
                        mapOf(
                            "trigger" to syncTrigger.value,
                            "reason" to error.reason.value,
                            "detailed_reason" to error.message,
                            "wall_time" to assetTimings.wallTime.toString()
                        )
                    )
                )
                throw exception
            } finally {
                onComplete()
            }
        } else {
            // Manifest exists — show stored ads now, sync in background
            clearUnusedAssets()
            // The error is held rather than thrown so that the background sync below is still
            // launched when the stored ads fail to load; it is thrown after the launch.
            var error: Exception? = null

            try {
                assetTimings.invocationStartTimeMilliseconds = System.currentTimeMillis()
                // Reloads assets for the ads of the stored manifest; trackAdsSync is reached only
                // if that succeeds, so a failure produces a failure event and no success event.
                loadAds(cachedFromStorage)
                trackAdsSync(syncTrigger, assetTimings)
            } catch (exception: Exception) {
                error = exception
                logger.log(msg = "initialise - update ads error = ${exception.message}")
                val syncError = exception.toSdkException()
                repository.analyticsTracker.track(
                    AnalyticsEvent(
                        "manifest_data_sync_failed",
                        mapOf(
                            "trigger" to syncTrigger.value,
                            "reason" to syncError.reason.value,
                            "detailed_reason" to syncError.message,
                            "wall_time" to assetTimings.wallTime.toString()
                        )
                    )
                )
            }

            // The launched job is not joined, so this function continues to its end while the
            // fetch is still running, and the job is not tied to the caller's coroutine scope.
            CoroutineScope(ioDispatcher).launch {
                val syncTimings = Stopwatch()
                // From this point every event sent by this coroutine carries
                // ASYNCHRONOUS_INITIALISATION.
                syncTrigger = SyncTrigger.ASYNCHRONOUS_INITIALISATION
                try {
                    logger.log(msg = "Initialiser: background sync started")
                    // Reuses the outer timings stopwatch, since the synchronous path that would
                    // have used it was not taken.
                    timings.invocationStartTimeMilliseconds = System.currentTimeMillis()
                    val manifest = fetchManifest(syncTrigger, timings)
                    syncTimings.invocationStartTimeMilliseconds = System.currentTimeMillis()
                    // Passing the stored manifest as previous lets applyManifest detect remote
                    // display being switched off between the two manifests.
                    applyManifest(cachedFromStorage, manifest, syncTrigger, syncTimings)
                } catch (networkException: NetworkException) {
                    // Failures inside the coroutine are tracked and logged but not rethrown, so
                    // they never reach the caller of initialise.
                    logger.log(msg = "Initialiser: Manifest fetch failed, report analytics event")
                    val activeProducts = activePurchasesCache.getActiveProducts()
                    repository.analyticsTracker.track(
                        AnalyticsEvent(
                            "manifest_fetch_failed",
                            mapOf(
                                "trigger" to syncTrigger.value,
                                "reason" to networkException.errorType.value,
                                "detailed_reason" to networkException.message,
                                "wall_time" to timings.wallTime.toString()
                            ),
                            mapOf("purchased_products" to (activeProducts?.toList() ?: emptyList()))
                        )
                    )
                } catch (exception: Exception) {
                    logger.log(msg = "Initialiser: sync flow failed, tracking failed analytics event")
                    val syncError = exception.toSdkException()
                    repository.analyticsTracker.track(
                        AnalyticsEvent(
                            "manifest_data_sync_failed",
                            mapOf(
                                "trigger" to syncTrigger.value,
                                "reason" to syncError.reason.value,
                                "detailed_reason" to syncError.message,
                                "wall_time" to syncTimings.wallTime.toString()
                            )
                        )
                    )
                } finally {
                    logger.log(msg = "Initialiser: background sync finished")
                    // Runs after success and after either failure, so callers on the
                    // stored-manifest path are told when the background refresh has ended.
                    onComplete()
                }
            }

            // Thrown only after the launch, so a failure to show stored ads still leaves the
            // background refresh running.
            if (error != null) {
                throw error
            }
            logger.log(msg = "Initialiser flow for existing manifest has finished")
        }
    }

    /**
     * Drops every ad and its assets. The ad list is read before repository.clearAds so it still
     * names the ads whose assets are removed afterwards.
     */
    suspend fun refreshAds() {
        val cachedAds = repository.adStorage.getAllAds()
        logger.log(msg = "Initialiser: refreshAds cachedAds = ${cachedAds.joinToString { it.id }}")

        repository.clearAds()
        adAssetCacheCleaner.clearCache()
        adAssetCacheCleaner.clearAssets(cachedAds)
    }

    /**
     * Deletes the ads that storage reports as outdated, together with their assets. With none, it
     * returns early and touches neither storage nor the asset cleaner.
     */
    suspend fun clearUnusedAssets() {
        val cachedAds = repository.adStorage.getOutdatedAds()
        logger.log(msg = "Initialiser: clearUnusedAssets cachedAds = ${cachedAds.joinToString { it.id }}")
        if (cachedAds.isEmpty()) return

        // Remove the ads from the cache
        repository.adStorage.deleteAds(cachedAds)

        adAssetCacheCleaner.clearAssets(cachedAds)
        logger.log(msg = "Initialiser: clearUnusedAssets finished")
    }

    /**
     * Reports a successful sync and records its time. time_since_last_change is now minus the
     * stored lastSyncTime, or 0 when none is stored; for example, a stored 1,000 and a current
     * time of 61,000 give 60000. The ads, asset_states and ad_campaigns lists share one order, so
     * index i describes the same ad in each; any state other than Loaded, including NotLoaded, is
     * reported as failed, and a missing campaign as unknown.
     */
    suspend fun trackAdsSync(syncTrigger: SyncTrigger, timings: Stopwatch) {
        val counter = generalStorage.load()
        val now = System.currentTimeMillis()
        val lastChange = counter.lastSyncTime ?: now
        val timeSinceLastChange = now - lastChange
        val cachedAds = repository.adStorage.getNonOutdatedAds()

        repository.analyticsTracker.track(
            AnalyticsEvent(
                "manifest_data_sync_success",
                mapOf(
                    "trigger" to syncTrigger.value,
                    "time_since_last_change" to timeSinceLastChange.toString(),
                    "wall_time" to timings.wallTime.toString()
                ),
                mapOf(
                    "ads" to cachedAds.map { it.id },
                    "asset_states" to cachedAds.map { if (it.assetState is Ad.AssetState.Loaded) "loaded" else "failed" },
                    "ad_campaigns" to cachedAds.map { it.campaign ?: "unknown" }
                )
            )
        )

        // Saved only after the event is sent, so the next sync measures its interval from this
        // one.
        counter.lastSyncTime = now
        generalStorage.save(counter)
    }

    /**
     * Runs a full fetch and apply for a trigger chosen by the caller, with the same tracking and
     * rethrow rules as initialise's first-run path but without a completion callback. The previous
     * manifest is read inside the try, so a storage failure is also tracked as
     * manifest_data_sync_failed.
     */
    @Throws(NetworkException::class, SdkException::class)
    suspend fun syncManifest(syncTrigger: SyncTrigger) {
        logger.log(msg = "Initialiser: running Case: Manifest exists")

        val timings = Stopwatch()
        val assetTimings = Stopwatch()

        try {
            val previous = manifestStorage.get()?.manifest
            timings.invocationStartTimeMilliseconds = System.currentTimeMillis()
            val manifest = fetchManifest(syncTrigger, timings)
            assetTimings.invocationStartTimeMilliseconds = System.currentTimeMillis()
            applyManifest(previous, manifest, syncTrigger, assetTimings)
        } catch (networkException: NetworkException) {
            logger.log(msg = "Initialiser: Manifest fetch failed, report analytics event")
            val activeProducts = activePurchasesCache.getActiveProducts()
            repository.analyticsTracker.track(
                AnalyticsEvent(
                    "manifest_fetch_failed",
                    mapOf(
                        "trigger" to syncTrigger.value,
                        "reason" to networkException.errorType.value,
                        "detailed_reason" to networkException.message,
                        "wall_time" to timings.wallTime.toString()
                    ),
                    mapOf("purchased_products" to (activeProducts?.toList() ?: emptyList()))
                )
            )
            throw networkException
        } catch (exception: Exception) {
            logger.log(msg = "Initialiser: Syncing completely failed, track failure analytics")
            val error = exception.toSdkException()
            repository.analyticsTracker.track(
                AnalyticsEvent(
                    "manifest_data_sync_failed",
                    mapOf(
                        "trigger" to syncTrigger.value,
                        "reason" to error.reason.value,
                        "detailed_reason" to error.message,
                        "wall_time" to assetTimings.wallTime.toString()
                    )
                )
            )
            throw exception
        }
    }

    /**
     * Only the network call is wrapped; analytics and the returned manifest follow only when it
     * succeeds. MalformedURLException maps to MALFORMED_URL, and any other Exception to
     * INTERNAL_NETWORK_ERROR with its message.
     */
    @Throws(NetworkException::class)
    suspend fun fetchManifest(syncTrigger: SyncTrigger, timings: Stopwatch): Manifest {
        logger.log(msg = "Initialiser: fetchManifest started")
        val manifest = try {
            service.getManifest(context)
        } catch (throwable: Exception) {
            // The inner when has no else branch, so HttpException must be a sealed type covered by
            // these three cases.
            throw when (throwable) {
                is MalformedURLException -> NetworkException(
                    NetworkException.ErrorType.MALFORMED_URL,
                    throwable.message
                )
                is HttpException -> when (throwable) {
                    is HttpException.Internal -> NetworkException(
                        NetworkException.ErrorType.INTERNAL_NETWORK_ERROR,
                        throwable.detail
                    )
                    is HttpException.Serialization -> NetworkException(
                        NetworkException.ErrorType.RESPONSE_SERIALIZATION,
                        throwable.detail
                    )
                    is HttpException.Status -> NetworkException(
                        when (throwable.detail) {
                            "409" -> NetworkException.ErrorType.API_KEY_MISMATCH
                            else -> NetworkException.ErrorType.UNACCEPTABLE_STATUS_CODE
                        },
                        throwable.detail
                    )
                }
                else -> NetworkException(
                    NetworkException.ErrorType.INTERNAL_NETWORK_ERROR,
                    throwable.message
                )
            }
        }

        // The success event carries the time measured from the start the caller set on timings up
        // to this point.
        val activeProducts = activePurchasesCache.getActiveProducts()

        repository.analyticsTracker.track(
            AnalyticsEvent(
                "manifest_fetch_success",
                mapOf(
                    "trigger" to syncTrigger.value,
                    "wall_time" to timings.wallTime.toString()
                ),
                mapOf("purchased_products" to (activeProducts?.toList() ?: emptyList()))
            )
        )
        logger.log(msg = "Initialiser: fetchManifest finished")
        return manifest
    }

    /**
     * Order matters: caches are updated first, ads may be cleared, then loaded, and the manifest
     * is stored only after loadAds succeeds. If loadAds throws, the previously stored manifest
     * stays in place, and the next initialise takes the stored-manifest path with it.
     */
    @Throws(SdkException::class)
    suspend fun applyManifest(
        previous: Manifest?,
        manifest: Manifest,
        syncTrigger: SyncTrigger,
        assetTimings: Stopwatch
    ) {
        logger.log(msg = "Initialiser: applyManifest started")

        manifestCacheUpdater.update(manifest)
        capabilitiesCacheUpdater.update(manifest)

        // A missing previous manifest or a missing flag counts as off. For example, previous true
        // and new null clears every ad, while a first run with no previous manifest never clears
        // anything.
        val wasRemoteDisplayEnabled = previous?.features?.remoteDisplayEnabled ?: false
        val isRemoteDisplayEnabled = manifest.features.remoteDisplayEnabled ?: false
        if (wasRemoteDisplayEnabled && !isRemoteDisplayEnabled) {
            refreshAds()
        }

        loadAds(manifest)
        manifestStorage.put(manifest)
        // The banner reset and the success event happen only after the new ads and manifest have
        // been saved.
        bannerStorage.reset()
        trackAdsSync(syncTrigger, assetTimings)
        logger.log(msg = "Initialiser: applyManifest finished")
    }

    @Throws(SdkException::class)
    suspend fun loadAds(manifest: Manifest) {
        logger.log(msg = "Initialiser: loadAds started")
        val limits = manifest.config.limits.value

        // Only ads with sources and with either HTML content or a link are kept
        val manifestAds = manifest.ads?.mapNotNull { dto ->
            val config = manifest.config.adDefaults.value
            // An ad is dropped unless it has sources and also HTML or a link; an ad with neither
            // is skipped rather than failing the load.
            if (dto.sources != null && (dto.html != null || dto.link != null)) {
                val sourcesDto = dto.sources
                val sources = if (sourcesDto != null) {
                    // The first non-null of primary, secondary and tertiary fills any missing
                    // slot. For example, primary P and tertiary T with no secondary give
                    // Sources(P, P, T), only secondary S gives (S, S, S), and all three null drops
                    // the ad.
                    val fallback = sourcesDto.primary ?: sourcesDto.secondary ?: sourcesDto.tertiary
                    if (fallback == null) {
                        null
                    } else {
                        Sources(
                            sourcesDto.primary ?: fallback,
                            sourcesDto.secondary ?: fallback,
                            sourcesDto.tertiary ?: fallback
                        )
                    }
                } else {
                    null
                }
                if (sources != null) {
                    // An ad without behaviour gets value 0.0 with the manifest's adDefaults.
                    val behaviourDto = dto.behaviour ?: BehaviourDto(0.0, config)
                    val id = dto.id
                    // An unknown or missing type leaves type null but keeps the ad, unlike an
                    // unknown link type, which drops it.
                    val type = dto.type?.let { value -> Ad.Type.values().firstOrNull { it.value == value } }
                    val name = dto.name ?: ""
                    val priority = dto.priority ?: 0
                    val trackingDto = dto.tracking
                    val tracking = Tracking(
                        trackingDto?.impressionUrls ?: ArrayList(),
                        trackingDto?.startUrls ?: ArrayList(),
                        trackingDto?.firstQuartileUrls ?: ArrayList(),
                        trackingDto?.midpointUrls ?: ArrayList(),
                        trackingDto?.thirdQuartileUrls ?: ArrayList(),
                        trackingDto?.completeUrls ?: ArrayList(),
                        trackingDto?.clickUrls ?: ArrayList(),
                        trackingDto?.skipUrls ?: ArrayList(),
                        trackingDto?.closeUrls ?: ArrayList(),
                        trackingDto?.errorUrls ?: ArrayList()
                    )
                    // The timer exists only when timerEnabled is exactly true; a missing delay or
                    // duration defaults to 0.
                    val timer = if (behaviourDto.options?.timerEnabled == true) {
                        val timerOptions = behaviourDto.options
                        Behaviour.Timer(timerOptions?.timerDelay ?: 0, timerOptions?.timerDuration ?: 0)
                    } else {
                        null
                    }
                    val options = behaviourDto.options
                    val controls = Behaviour.Controls(options?.skippable ?: false, options?.mutable ?: false)
                    val behaviour = Behaviour(
                        behaviourDto.value,
                        timer,
                        controls,
                        behaviourDto.options?.autoClose ?: false
                    )
                    val rewardDto = dto.reward
                    // Missing reward fields default to 0.0, 0 and an empty name, so every ad
                    // carries a Reward object.
                    val reward = Reward(rewardDto?.amount ?: 0.0, rewardDto?.quantity ?: 0, rewardDto?.name ?: "")
                    val html = dto.html?.let { htmlDto -> Html(htmlDto.url, htmlDto.title ?: "", htmlDto.body) }
                    val link = dto.link?.let { linkDto ->
                        val url = linkDto.url
                        val linkValue = linkDto.type
                        // An unmatched link type drops this one ad; the others still load.
                        val linkType = LinkType.values().firstOrNull { it.value == linkValue }
                            ?: return@mapNotNull null
                        Destination.Link(url, linkType, linkDto.label)
                    }
                    // Each ad starts as NotLoaded; assetLoader decides its final asset state.
                    Ad(
                        id,
                        type,
                        name,
                        priority,
                        sources,
                        tracking,
                        behaviour,
                        reward,
                        html,
                        link,
                        dto.campaign,
                        false,
                        Ad.AssetState.NotLoaded
                    )
                } else {
                    null
                }
            } else {
                null
            }
        } ?: emptyList()

        // With no maxAds limit every ad is kept; otherwise the first maxAds ads in manifest order
        // are kept. For example, 5 ads with maxAds 3 keep the first 3, and maxAds 0 leaves none.
        val maxAds = limits.maxAds ?: manifestAds.size
        val newAds = manifestAds.subList(0, if (manifestAds.size < maxAds) manifestAds.size else maxAds).toMutableList()
        logger.log(msg = "Initialiser: loadAds newAds = ${newAds.joinToString { it.id }}")

        // Read before any save, so staleness is judged against what storage held before this load.
        val storedAds = repository.adStorage.getAllAds()
        logger.log(msg = "Initialiser: loadAds storedAds = ${storedAds.joinToString { it.id }}")
        // When no ad qualifies, nothing is loaded or thrown; every stored ad is flagged outdated
        // instead.
        if (newAds.isEmpty()) {
            markStaleAdsOutdated(storedAds, newAds)
            return
        }

        val loadedAds = assetLoader.loadAssets(newAds)
        // Throws only when no ad loaded at all, and before anything is saved, so storage keeps its
        // earlier contents. If at least one ad loads, the ones that failed are saved too, with
        // their failed state.
        if (loadedAds.filter { it.assetState is Ad.AssetState.Loaded }.isEmpty()) {
            throw SdkException(SdkException.Reason.ASSETS_FAILED_TO_LOAD, "No assets loaded")
        }

        val adsWithData = dataLoader.loadData(loadedAds)
        // The sheet receives the capped ads as built, while storage receives the versions returned
        // by the asset and data loaders.
        appSheet.setAds(newAds)
        repository.adStorage.saveAds(adsWithData)
        // Flagging runs after the save, and since it matches by id, an ad that is still listed is
        // never flagged.
        markStaleAdsOutdated(storedAds, newAds)
    }

    // Stored ads that are missing from the new ads are marked outdated and saved again
    suspend fun markStaleAdsOutdated(storedAds: List<Ad>, newAds: List<Ad>) {
        // Compared by id only. For example, stored A, B, C and new B, D flag A and C. The flag is
        // set on the objects themselves, which are saved again rather than deleted.
        val staleAds =
            storedAds.filter { storedAd ->
                newAds.none { newAd -> newAd.id == storedAd.id }
            }

        logger.log(msg = "Initialiser: markStaleAdsOutdated staleAds = ${staleAds.joinToString { it.id }}")
        if (staleAds.isEmpty()) return

        for (ad in staleAds) {
            ad.outdated = true
        }
        repository.adStorage.saveAds(staleAds)
    }
}
