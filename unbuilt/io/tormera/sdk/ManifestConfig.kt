/*
 * Gson model of a manifest and its expiry date; each field also accepts a one-letter alternate
 * key.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName
import java.util.Date

data class ManifestConfig(
    @SerializedName(value = "expire_at", alternate = ["a"])
    private val expireAt: Date,
    @SerializedName(value = "manifest", alternate = ["b"])
    val manifest: Manifest,
)
