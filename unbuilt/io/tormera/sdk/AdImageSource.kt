/*
 * Describes an ad image by URL builders, a cache key and a title; loadImage returns null when
 * imageUrl is null or the load result holds no value.
 */
package io.tormera.sdk

import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap

internal interface AdImageSource {
    val imageUrlBuilder: (Context) -> String
    val fallbackUrlBuilder: (Context) -> String
    val imageUrl: String?
    val cacheKey: String
    val title: String

    fun loadImage(imageLoader: ImageLoader): ImageBitmap? {
        val url = imageUrl ?: return null
        return imageLoader.load(url).result.getOrNull()
    }
}
