/*
 * Builds one AdShowController from the injected ad, storage, billing and UI dependencies and
 * exposes it as adManager, giving it a log tag derived from the controller's class name.
 */
package io.tormera.sdk

internal class AdManagerHolder(
    monitor: AdMonitor,
    repository: AdRepository,
    storage: StorageProvider,
    configProvider: ConfigProvider,
    mediationOverrideUpdater: MediationOverrideUpdater,
    appStore: AppStore,
    inAppPurchaseManager: InAppPurchaseManager,
    appSheetDisplayController: AppSheet,
    assetCacheCleaner: AdAssetCacheCleaner,
    rewardsManager: RewardsManager,
    imageLoader: ImageLoader,
    adPicker: AdPicker,
) {
    /**
     * Created once per holder when the holder is constructed; the arguments are positional, so any
     * change to AdShowController's parameter order needs the same change here.
     */
    val adManager: AdShowController =
        AdShowController(
            monitor,
            repository,
            storage,
            rewardsManager,
            adPicker,
            appSheetDisplayController,
            configProvider,
            mediationOverrideUpdater,
            assetCacheCleaner,
            imageLoader,
            appStore,
            inAppPurchaseManager,
            LogTag(AdShowController::class.java.tagName()),
        )
}
