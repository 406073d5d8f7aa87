/*
 * Shows one fullscreen ad by handing it from a suspend call to an activity. The code first checks
 * the config against connectivity, picks a provider and loads the ad. It then builds an AdSession
 * and chooses an action task from the ad's monetization info. All of this is wrapped in an
 * AdCommunication stored in the shared CommunicationRegistry. The registry key is a fresh activity
 * id, and it is written before the intent carrying that id starts AdActivity.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.view.Window
import io.tormera.sdk.open.ads.AdActivity
import kotlinx.coroutines.Dispatchers
import java.io.Serializable
import java.util.UUID

class AdShowController(
    private val breathMonitor: AdMonitor,
    private val repository: AdRepository,
    private val storage: StorageProvider,
    private val rewardsManager: RewardsManager,
    private val fullscreenVideoAdPicker: AdPicker,
    private val appSheetDisplayController: AppSheet,
    private val configProvider: ConfigProvider,
    private val mediationOverrideCache: MediationOverrideUpdater,
    private val assetCacheCleaner: AdAssetCacheCleaner,
    private val imageLoader: ImageLoader,
    private val appStore: AppStore,
    private val inAppPurchaseManager: InAppPurchaseManager,
    private val logger: Logger,
) {
    /**
     * Throws ShowError when the current mode is disabled or loading fails. Throws
     * IllegalStateException when the ad has no action info or its id is already registered.
     */
    suspend fun show(activity: Activity, adRequest: AdRequest, listener: ShowListener, options: AdOptions) {
        val isOnline = breathMonitor.viability.connection.isOnline

        // A missing config counts as both modes enabled. For example, an offline device with
        // offlineAdsEnabled false gets OFFLINE_ADS_DISABLED.
        if (!(configProvider.sdkConfig()?.offlineAdsEnabled() ?: true) && !isOnline) {
            throw ShowError(ShowError.Type.OFFLINE_ADS_DISABLED)
        }

        if (!(configProvider.sdkConfig()?.onlineAdsEnabled() ?: true) && isOnline) {
            throw ShowError(ShowError.Type.ONLINE_ADS_DISABLED)
        }

        val providerId = fullscreenVideoAdPicker.pick(options)

        // Only load errors reach onShowFailed, and the same ShowError is passed on to the caller.
        val adAndParams = try {
            AdLoader.load(repository.source(), providerId, options)
        } catch (error: ShowError) {
            mediationOverrideCache.onShowFailed(options)
            // Rethrow error to client:
            throw error
        }

        // This is null when the cache has no current override for these options.
        val params = mediationOverrideCache.current(options)?.segmentControlState

        // adParams must be non-null after a load; a null value throws NullPointerException here.
        val session = AdSession(
            adRequest = adRequest,
            showRequestId = UuidGenerator.generate().toString(),
            ad = adAndParams.ad,
            adParams = adAndParams.params!!,
            options = options,
            params = params,
        )

        // Impression and show-start are reported before the task is chosen, so both have already
        // fired if the throw below is reached.
        listener.onShowImpression(session.showRequestId)
        mediationOverrideCache.onShowStarted(options)

        // Purchase info is checked first, so an ad that has both kinds of info runs IoAdTask on
        // IO. Store-only ads run MainAdTask on Main.
        val actionTask = when {
            session.ad.inAppPurchaseInfo() != null -> {
                val logTag = ClassTags.tagOf(IoAdTask::class.java)
                IoAdTask(LogTag(logTag), repository, session, inAppPurchaseManager, Dispatchers.IO)
            }

            session.ad.appStoreInfo() != null -> {
                val logTag = ClassTags.tagOf(MainAdTask::class.java)
                MainAdTask(LogTag(logTag), repository, session, appStore, Dispatchers.Main)
            }

            else -> {
                throw IllegalStateException("Advertising missing monetization action info")
            }
        }

        // This is a new random id on every call, separate from showRequestId.
        val activityId = UUID.randomUUID().toString()

        val adCommunication = AdCommunication(
            session = session,
            clientCallbackListener = listener,
            repository = repository,
            storage = storage,
            assetCacheCleaner = assetCacheCleaner,
            appSheetDisplayController = appSheetDisplayController,
            adTaskQueueRunner = actionTask,
            breathMonitor = breathMonitor,
            configProvider = configProvider,
            rewardsManager = rewardsManager,
            imageLoader = imageLoader,
            activityId = activityId,
        )

        if (CommunicationRegistry.communications.containsKey(adCommunication.activityId)) {
            throw IllegalStateException("Ad already showing")
        }
        // The entry is written before startActivity, so it already exists when the intent is sent.
        CommunicationRegistry.communications[adCommunication.activityId] = adCommunication

        // Launch the Activity that will broker the ad display:
        Intent(activity, AdActivity::class.java).let { intent ->
            intent.putExtra("pAOKCM", determineCutoutMode(activity) as Serializable?)
            AdActivityIntents.configure(intent, activity)
            intent.putExtra("AD_ACTIVITY_ID_INTENT_KEY", adCommunication.activityId)
            activity.startActivity(intent)
        }
    }

    // Cutout mode of the window of the activity behind the context; only read on API 30 and above.
    private fun determineCutoutMode(context: Context): Int? {
        // Below API 30 the method returns null, and the intent extra is null.
        if (Build.VERSION.SDK_INT < 30) {
            return null
        }
        var current: Context = context
        var window: Window? = null
        // Follows the baseContext chain until an Activity is found. A non-wrapper context stops
        // the loop with no window, for example a theme wrapper around an Activity unwraps in one
        // step.
        while (true) {
            if (current is Activity) {
                window = current.window
                break
            }
            if (current !is ContextWrapper) {
                break
            }
            current = current.baseContext
        }
        // Returns null when no window or attributes are found.
        return window?.attributes?.layoutInDisplayCutoutMode
    }
}
