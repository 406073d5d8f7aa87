/*
 * Maps asset paths to files in a given directory through the injected file system, naming each
 * file by the path's last segment only. Lookup and copy build the path the same way, so an asset
 * copied into a directory is found again with the same assetPath and directory.
 */
package io.tormera.sdk

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

class AssetFileLoader(
    private val fileSystem: FileSystem,
    private val logger: Logger,
) : AssetSource {

    /**
     * Returns null both when the file is absent and when the existence check throws
     * FileNotFoundException; other exceptions reach the caller.
     */
    override suspend fun findAsset(assetPath: String, directory: String): AssetRef? {
        logger.v()
        val newAssetPath = buildAssetPath(assetPath, directory)
        try {
            when (fileSystem.exists(newAssetPath)) {
                true -> {
                    logger.v { "asset - assetPath = $newAssetPath" }
                    return AssetRef(
                        newAssetPath
                    )
                }
                false -> {
                    logger.v()
                    return null
                }
            }
        } catch (e: FileNotFoundException) {
            logger.v()
            return null
        }
    }

    override suspend fun copyAsset(assetPath: String, stream: InputStream, directory: String): AssetRef {
        logger.v()
        val newAssetPath = buildAssetPath(assetPath, directory)
        // Creating the directory first gives the file a parent to write into; this call sits
        // outside the try, so its failures are not logged here.
        fileSystem.createDirectory(directory)
        try {
            fileSystem.writeFile(stream, newAssetPath)
            logger.v()
            return AssetRef(
                newAssetPath
            )
        } catch (e: IOException) {
            logger.v()
            // The failure is logged, then rethrown unchanged.
            throw e
        }
    }

    override suspend fun deleteAssetDirectory(directory: String) {
        logger.v { "deleteAssetDirectory - directory = $directory" }
        // A missing directory counts as already deleted, so FileNotFoundException is swallowed.
        try {
            fileSystem.deleteDirectory(directory)
        } catch (e: FileNotFoundException) {
            logger.v()
        }
    }

    // Places the last segment of the asset path under the given directory.
    private fun buildAssetPath(assetPath: String, directory: String): String {
        // For example, "img/logo.png" with directory "cache" gives "cache/logo.png";
        // "other/logo.png" maps to the same file.
        val fileName = assetPath.split('/').last()
        return "$directory/$fileName"
    }
}
