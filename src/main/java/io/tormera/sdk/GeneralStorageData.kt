package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * Stores lightweight general state such as tracking flags and sync metadata.
 */
data class GeneralStorageData(
    @SerializedName("is_install_referrer_tracked")
    var isInstallReferrerTracked: Boolean = false,

    @SerializedName("timestamp_since_last_successful_manifest_data_sync")
    var timestampSinceLastSuccessfulManifestDataSync: Long? = null,
)
