/*
 * Holds one auction's bid values and platform, mapped from JSON by Gson; each is null when absent.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class AuctionDTO(
    @SerializedName("bid_cpi")
    val bidCpi: Double? = null,
    @SerializedName("bid_cpm")
    val bidCpm: Int? = null,
    @SerializedName("platform")
    val platform: String? = null,
)
