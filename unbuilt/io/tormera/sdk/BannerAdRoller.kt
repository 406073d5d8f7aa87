/*
 * Rotates banner ads through a set of ad views on a timer and through breath-monitor callbacks.
 * startRolling launches a main-dispatcher loop that refreshes at once on its very first pass and
 * afterwards waits out whatever is left of the refresh interval. stopRolling cancels the loop and
 * banks the time already rolled, so the next start continues the same interval. Each refresh
 * checks the online and offline settings, picks an ad, and builds a monetization manager and
 * matching controller for it. It then pushes the content to every view, starts the controller and
 * records an impression. Clicks go to the latest controller, and button states are updated around
 * each click.
 */
package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

internal class BannerAdRoller(
    private val monitor: BreathMonitor,
    private val bannerStorage: BannerStorage,
    private val repository: AdRepository,
    private val appStore: AppStore,
    private val configProvider: ConfigProvider,
    private val rewardsManager: RewardsManager,
    private val imageLoader: ImageLoader,
    private val bannerAdPicker: AdPicker,
    private val inAppPurchaseManager: InAppPurchaseManager,
    private val logger: Logger,
    private val mainDispatcher: CoroutineDispatcher,
) : AdViewActionListener, AdViewClickListener {

    /**
     * Id of the ad views that are told about each shown banner or failure.
     */
    private var targetId: Int? = null

    /**
     * IDs and corresponding views controlled by this class
     */
    private var adViews = emptyList<AdSlot>()
    private val adIds = mutableListOf<Int>()
    /**
     * Atomic flag behind start and stop; getAndSet turns a repeated start or stop into a no-op.
     */
    private val isRolling = AtomicBoolean(false)
    private var isAttached: Boolean = true
    private var isVisible: Boolean = true
    /**
     * Read once at construction, e.g. 30 seconds gives 30000 ms; later config changes do not
     * affect it.
     */
    private val intervalMillis: Long =
        configProvider.getBannerRefreshSeconds() * 1000L
    private var rollJob: Job? = null
    /**
     * Stays false until the first refresh shows a banner, so monitor callbacks cannot trigger a
     * refresh before then.
     */
    private var isLoaded = false
    /**
     * Time of the current start or of the last interval reset; elapsedMillis is measured from this
     * point.
     */
    private var lastStartTime = 0L
    /**
     * Rolling time banked by stopRolling that still counts towards the next interval.
     */
    private var elapsedMillis = 0L
    /**
     * Never set back to true, so only the first loop pass of this instance skips the delay.
     */
    private var isFirstRoll = true
    /**
     * Replaced on every successful refresh; clicks are handed to whichever controller is held
     * here.
     */
    private var activeController: AdController? = null
    private var listener: AdViewListener? = null

    /**
     * Every monitor callback launches its own coroutine and checks readiness inside it, on the
     * main dispatcher.
     */
    private val subscription = monitor.subscribe {
        CoroutineScope(mainDispatcher).launch {
            if (isReadyToRoll()) {
                refreshBanner()
            }
        }
    }

    private fun isReadyToRoll(): Boolean = isVisible && isAttached && isLoaded

    private suspend fun refreshBanner() {

        // Captured before the checks; only these views receive the no-ad failure and the
        // impression callback.
        val targetViews = adViews.filter { it.id == targetId }
        // A failed check has already tracked the failure and notified every view, so this returns
        // without doing anything more.
        if (!arePreconditionsValid()) return

        val ad = bannerAdPicker.pickAd(AdOptions.Default)
        // With no ad, the banner already on screen stays unchanged.
        if (ad == null) {
            targetViews.forEach {
                it.listener.onShowFailed(ShowError(ShowError.Type.NO_AD_AVAILABLE))
            }
            return
        }

        // A fresh id for each refresh, shared by the interaction and the impression callback.
        val bannerRequestId: String = UuidGenerator.generate().toString()

        val adInteraction = AdInteraction(
            AdRequest.BANNER,
            bannerRequestId,
            ad.advertising,
            AdOptions.Default,
            SegmentControlState.NOT_NEEDED,
        )
        val bannerAsset = resolveBannerAsset(adInteraction.advertising)
        val imageUrl = bannerAsset.imageUrl
        val cacheKey = bannerAsset.cacheKey
        val fallbackUrlBuilder = bannerAsset.fallbackUrlBuilder
        // Stays null when there is no image URL, in which case the loader is not called.
        val imageData = imageUrl?.let { imageLoader.load(url = it) }
        val imageUrlBuilder = bannerAsset.imageUrlBuilder

        // In-app purchase info takes precedence when both kinds are present. With neither, error
        // throws IllegalStateException out of refreshBanner and the calling coroutine.
        val bannerManager: MonetizationController =
            if (adInteraction.advertising.iapActionInfo() != null) {
                InAppPurchaseMonetizationManager(
                    logger = LogTag(logTagOf(InAppPurchaseMonetizationManager::class.java)),
                    analyticsTracker = repository,
                    adInteraction = adInteraction,
                    inAppPurchaseManager = inAppPurchaseManager,
                    dispatcher = Dispatchers.IO,
                )
            } else if (adInteraction.advertising.appStoreActionInfo() != null) {
                AppStoreMonetizationManager(
                    logger = LogTag(logTagOf(AppStoreMonetizationManager::class.java)),
                    analyticsTracker = repository,
                    adInteraction = adInteraction,
                    appStore = appStore,
                    dispatcher = Dispatchers.Main,
                )
            } else {
                error("Advertising missing monetization action info")
            }

        val controller: AdController = BannerAdContext(
            bannerStorage = bannerStorage,
            listener = listener!!,
            breathMonitor = monitor,
            rewardsManager = rewardsManager,
            configProvider = configProvider,
            adInteraction = adInteraction,
            ioDispatcher = Dispatchers.IO,
            mainDispatcher = Dispatchers.Main,
        ).let {
            // Wraps the shared context in the controller that matches the manager type; the chain
            // above produces only these two types.
            when (bannerManager) {
                is InAppPurchaseMonetizationManager -> InAppPurchaseBannerController(
                    manager = bannerManager,
                    dataProvider = it,
                    logger = LogTag(logTagOf(InAppPurchaseBannerController::class.java)),
                )
                is AppStoreMonetizationManager -> AppStoreBannerController(
                    manager = bannerManager,
                    dataProvider = it,
                    logger = LogTag(logTagOf(AppStoreBannerController::class.java)),
                )
                else -> error("Unknown monetization manager")
            }
        }

        // Stored before the views update, so a click on the new content reaches this controller.
        activeController = controller
        val showOfflineReal = controller.offlineAssets.isAvailable(adId = adInteraction.advertising.adId())
        val showOfflineVirtual = monitor.connection.state.isOnline.not()

        val content = BannerContent(
            cacheKey = cacheKey,
            fallbackUrlBuilder = fallbackUrlBuilder,
            imageData = imageData,
            buttonState = if (showOfflineReal && showOfflineVirtual) {
                ButtonState.OFFLINE_PRESSED
            } else {
                ButtonState.IDLE
            },
            clickListener = this@BannerAdRoller,
            imageUrlBuilder = imageUrlBuilder,
        )
        // Every view shows the new banner, not only the targeted ones
        adViews.forEach {
            it.view.updateContent(content)
        }
        // From here on, monitor callbacks may trigger refreshes.
        isLoaded = true

        // Started only after every view shows the content.
        controller.start()

        val combinedAdIds = emptyList<String>()
        val impressionEvent = if (combinedAdIds.isNotEmpty()) {
            AnalyticsEvent(
                name = "show_impression",
                extras = mapOf("event_object_ids" to combinedAdIds),
                priority = EventPriority.MEDIUM,
            )
        } else {
            AnalyticsEvent(
                name = "show_impression",
                priority = EventPriority.MEDIUM,
            )
        }
        // One impression is recorded per successful refresh.
        repository.eventTracker().trackAdEvent(
            impressionEvent,
            adInteraction,
        )
        targetViews.forEach {
            it.listener.onShowImpression(
                bannerRequestId = bannerRequestId,
            )
        }
    }

    /**
     * Does nothing without views, while already rolling, or while an uncancelled job exists.
     */
    fun startRolling() {
        if (adViews.isEmpty()) return

        val oldValue = isRolling.getAndSet(true)
        if (oldValue) return

        val job = rollJob
        if (job != null && !job.isCancelled) return

        repository.eventTracker().trackEvent(
            AnalyticsEvent(name = "show_succeeded"),
            AdRequest.BANNER,
        )

        // The first delay is measured from this start, with banked time added.
        lastStartTime = System.currentTimeMillis()
        rollJob = CoroutineScope(mainDispatcher).launch {

            // Ends when isRolling is cleared or the job is cancelled during delay.
            while (true) {
                if (isRolling.get().not()) return@launch

                val timeLeft: Long
                if (isFirstRoll) {
                    isFirstRoll = false
                    timeLeft = 0
                } else {
                    // Time rolled before the last stop counts towards the interval
                    val currentDeltaTime =
                        System.currentTimeMillis() - lastStartTime + elapsedMillis

                    // Example: with an interval of 30000, 10000 banked and a restart 5000 ago, the
                    // delta is 15000, so the wait is 15000. On the next pass the delta is at least
                    // 30000; anything above that waits a full 30000 and resets both timers.
                    if (currentDeltaTime > intervalMillis) {
                        timeLeft = intervalMillis
                        elapsedMillis = 0
                        lastStartTime = System.currentTimeMillis()
                    } else {
                        timeLeft = intervalMillis - currentDeltaTime
                    }

                    delay(timeLeft)
                }
                refreshBanner()
            }
        }
    }

    /**
     * Mirrors startRolling's guards and logs why nothing was done.
     */
    fun stopRolling() {
        if (adViews.isEmpty()) {
            logger.log("Banner ad roller not initialised.")
            return
        }

        val oldValue = isRolling.getAndSet(false)
        if (oldValue.not()) {
            logger.log("Banner ad roller already stopped.")
            return
        }

        repository.eventTracker().trackEvent(AnalyticsEvent.Stop.create(), AdRequest.BANNER)
        // Example: 12000 ms since lastStartTime with nothing banked gives 12000. After a restart
        // on a 30000 interval, the next wait is then about 18000.
        elapsedMillis += System.currentTimeMillis() - lastStartTime
        rollJob?.cancel()
        rollJob = null
    }

    override fun onAdViewClicked(activity: Activity?, action: AdAction, clickSource: ClickSource) {
        // A click without an activity is ignored completely, and the buttons are left untouched.
        activity ?: return

        // Connectivity is captured once and decides both the pressed state and whether the buttons
        // return to idle afterwards.
        val showOfflineVirtualPrev = monitor.connection.state.isOnline.not()
        adViews.forEach {
            it.view.updateButtonState(
                if (showOfflineVirtualPrev) {
                    ButtonState.OFFLINE_PRESSED
                } else {
                    ButtonState.ONLINE_PRESSED
                }
            )
        }
        // Without an active controller the buttons remain in their pressed state.
        activeController?.handleClick(
            activity = activity,
            action = action,
            clickSource = clickSource,
        ) {
            // Only a click made while online returns the buttons to idle
            if (showOfflineVirtualPrev.not()) {
                adViews.forEach {
                    it.view.updateButtonState(ButtonState.IDLE)
                }
            }
        }
    }

    /**
     * The start is tracked even when the checks fail; false then reports that rolling did not
     * begin.
     */
    override fun onStart(): Boolean {
        repository.eventTracker().trackStart(
            AdRequest.BANNER,
            AdOptions.Default,
        )

        if (arePreconditionsValid().not()) {
            return false
        }
        startRolling()
        return true
    }

    override fun onStop() {
        repository.eventTracker().trackStop(
            AdRequest.BANNER,
        )

        stopRolling()
    }

    /**
     * Removes views by equality; once the last view is gone, the loop job is cancelled.
     */
    override fun onViewDestroyed(view: TormeraAdView) {
        adViews = adViews.filter { it.view != view }
        if (adViews.isEmpty()) {
            rollJob?.cancel()
            rollJob = null
        }
    }

    /**
     * Missing SDK settings count as enabled. Being offline with offline ads disabled, or online
     * with online ads disabled, fails the check. ShowError is thrown only to reach the shared
     * catch, and other exceptions propagate.
     */
    private fun arePreconditionsValid(): Boolean {
        return try {
            val isOnline = monitor.connection.state.isOnline
            val offlineAdsEnabled = configProvider.getSdkSettings()?.offlineAdsEnabled() ?: true
            if (!offlineAdsEnabled && !isOnline) {
                throw ShowError(ShowError.Type.OFFLINE_ADS_DISABLED)
            }
            val onlineAdsEnabled = configProvider.getSdkSettings()?.onlineAdsEnabled() ?: true
            if (!onlineAdsEnabled && isOnline) {
                throw ShowError(ShowError.Type.ONLINE_ADS_DISABLED)
            }
            true
        } catch (error: ShowError) {
            // The segment state is always null here, and the map is merged with an automatic flow
            // source before tracking.
            val parameters = mapOf(
                "reason" to error.type.nameBeautified,
                "detailed_reason" to error.message,
                "segment_control_state" to null,
            )
            val flowSource = mapOf("ad_flow_source" to "automatic")
            repository.eventTracker().trackEvent(
                AnalyticsEvent("show_failed", parameters + flowSource),
            )
            adViews.forEach {
                it.listener.onShowFailed(error)
            }
            false
        }
    }
}
