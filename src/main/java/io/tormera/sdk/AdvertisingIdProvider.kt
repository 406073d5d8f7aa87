/*
 * Supplies the Google Play services advertising ID through AdvertisingIdSource.
 */
package io.tormera.sdk

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal class AdvertisingIdProvider(private val context: Context) : AdvertisingIdSource {

    override fun getAdvertisingId(): String {
        return try {
            // A null ID or any thrown exception both yield an empty string.
            AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
