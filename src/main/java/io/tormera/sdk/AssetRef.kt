package io.tormera.sdk

/**
 * An asset stored on the device, by its path.
 */
data class AssetRef(val path: String)
