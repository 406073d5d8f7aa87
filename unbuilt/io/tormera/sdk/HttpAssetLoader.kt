/*
 * Resolves an asset to a local copy. A cache hit, keyed by URL and id, is returned directly;
 * otherwise the URL is downloaded and the stream is stored in the cache. Errors are returned
 * inside the LocalAsset's Result rather than thrown.
 */
package io.tormera.sdk

import java.io.InputStream

internal class HttpAssetLoader(
    private val httpClient: HttpClient,
    private val cache: AssetCache,
    private val logger: Logger
) : AssetProvider {

    override suspend fun loadAsset(asset: Asset): LocalAsset {
        logger.debug("loadAsset - asset = ${asset.id}")

        val assetId = asset.id
        val assetUrl = asset.url

        val cached = cache.get(assetUrl, assetId)

        if (cached != null) {
            logger.debug("loadAsset - return local asset, id = $assetId")
            return LocalAsset(
                id = assetId,
                remoteUrl = assetUrl,
                path = Result.success(cached.content)
            )
        }

        val stream = try {
            logger.debug("download - url = $assetUrl")
            httpClient.execute(HttpRequestBuilder(assetUrl).build())
        } catch (e: Exception) {
            logger.debug("loadAsset - fail - $assetId")
            return LocalAsset(
                id = assetId,
                remoteUrl = assetUrl,
                path = Result.failure(e)
            )
        }

        // Storage failures after a successful download are caught separately and reported the same
        // way as download failures.
        return try {
            val localAsset = cacheDownloaded(asset, stream)
            logger.debug("loadAsset - success - $assetId")
            LocalAsset(
                id = assetId,
                remoteUrl = assetUrl,
                path = Result.success(localAsset)
            )
        } catch (e: Exception) {
            logger.debug("loadAsset - fail - $assetId")
            LocalAsset(
                id = assetId,
                remoteUrl = assetUrl,
                path = Result.failure(e)
            )
        }
    }

    /**
     * Stores the stream under the asset's URL and id and returns the stored entry's content, which
     * loadAsset uses as the path.
     */
    suspend fun cacheDownloaded(asset: Asset, stream: InputStream): String {
        logger.debug("cacheDownloaded - asset = ${asset.id}")
        return cache.store(asset.url, stream, asset.id).content
    }
}
