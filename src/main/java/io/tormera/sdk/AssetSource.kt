package io.tormera.sdk

import java.io.InputStream

/**
 * Stores ad assets in directories on the device.
 */
interface AssetSource {
    suspend fun findAsset(assetPath: String, directory: String): AssetRef?

    suspend fun copyAsset(assetPath: String, stream: InputStream, directory: String): AssetRef

    suspend fun deleteAssetDirectory(directory: String)
}
