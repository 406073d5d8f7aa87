/*
 * Builds the flat string map attached to an ad event. It merges remote config, token, device, app
 * and privacy data with whichever ad, request, object, options and click details were passed.
 * Later put and putAll calls overwrite earlier keys, so the order of steps decides which value
 * wins when sources share a key. Missing config values become empty strings, while null arguments
 * leave their keys out.
 */
package io.tormera.sdk

import android.content.Context

internal class AdEventParamsBuilder(
    private val idProvider: IdProvider,
    private val networkMonitor: NetworkMonitor,
    private val batteryMonitor: BatteryMonitor,
    private val metaCache: MetaCache,
    private val tokenCache: TokenCache,
    private val billingConfigCache: BillingConfigCache,
) {

    suspend fun buildParams(
        context: Context,
        request: AdRequest?,
        ad: AdMetadata?,
        objectId: String?,
        options: AdOptions?,
        segmentControlState: SegmentControlState?,
        connectionSource: ConnectionSource?,
        uiClickSource: UiClickSource?,
        timestamp: String,
    ): Map<String, String> {
        val config = metaCache.getRemoteConfig()
        val token = tokenCache.getToken()
        val isTestMode = config?.testMode ?: false
        // An explicit connectionSource wins; otherwise current connectivity picks ONLINE or
        // OFFLINE, e.g. no connection gives "offline".
        val source = connectionSource
            ?: if (networkMonitor.status().isConnected) ConnectionSource.ONLINE else ConnectionSource.OFFLINE

        val param = mutableMapOf(
            "timestamp" to timestamp,
            "has_connection" to networkMonitor.status().isConnected.toString(),
            "source" to source.name.lowercase(),
            "is_test_mode" to isTestMode.toString(),
            "country" to (config?.country ?: ""),
            "app_id" to (config?.appId ?: ""),
            "bundle_id" to (config?.bundleId ?: ""),
            "app_name" to (config?.appName ?: ""),
            "user_agent" to (config?.userAgent ?: ""),
            "publisher_id" to (config?.publisherId ?: ""),
            "manifest_timestamp" to (config?.manifestTimestamp?.toString() ?: ""),
            "token" to (token ?: ""),
            "is_pg_controlled_segment" to (config?.pgControlledSegment?.toString() ?: ""),
        )

        // Device fields are merged after the base map, so any key they share with it replaces the
        // earlier value.
        param.putAll(DeviceInfo.collect(context))

        param.putAll(
            mapOf<String, String>(
                "sdk_version" to "5.0.4",
                "environment_type" to (TormeraAds.environmentType ?: ""),
            )
        )
        param.putAll(mapOf("app_version" to (AppInfo.versionName ?: "")))

        val consentFields = mutableMapOf(
            "consent_do_not_sell" to TormeraAds.settings.privacy.doNotSell.toString()
        )
        consentFields["consent_has_user_consent"] = TormeraAds.settings.privacy.hasUserConsent.toString()
        val clientUserId = TormeraAds.settings.sdk.userIdentifier
        // client_user_id is added only when the identifier is neither null nor empty, so an empty
        // string leaves the key out.
        if (clientUserId.isNullOrEmpty().not()) {
            consentFields["client_user_id"] = clientUserId!!
        }
        param.putAll(consentFields)

        // Ad-specific keys are present only when an ad is given; segment_control_state is an empty
        // string when no state is passed.
        if (ad != null) {
            param.putAll(
                mapOf(
                    "ad_id" to ad.id,
                    "ad_format" to (ad.adFormat?.value ?: ""),
                    "campaign_id" to (ad.campaignId ?: ""),
                    "goal" to GoalResolver.resolve(ad.goal),
                    "product" to (ad.product?.value ?: ""),
                    "segment_control_state" to (segmentControlState?.beautified() ?: ""),
                )
            )
        }

        if (request != null) {
            param["ad_type"] = request.name.lowercase()
        }

        if (objectId != null) {
            param["event_object_id"] = objectId
        }

        if (options != null) {
            // Options add their own keys and overwrite any earlier entries with the same name.
            param.putAll(options.toParams())
        }

        if (uiClickSource != null) {
            param["ui_click_source"] = uiClickSource.name.lowercase()
        }

        // Battery and billing keys appear only when a battery state or a stored billing config is
        // available.
        batteryMonitor.batteryState?.let {
            param["battery_percentage"] = it.percentage.toString()
            param["battery_charging"] = it.charging.toString()
        }

        billingConfigCache.load()?.let {
            param["billing_country_code"] = it.countryCode
        }

        return param
    }
}
