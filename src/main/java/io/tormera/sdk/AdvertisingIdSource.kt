/*
 * Declares one call, taking no argument, that yields the advertising id as a string.
 */
package io.tormera.sdk

internal interface AdvertisingIdSource {
    fun getAdvertisingId(): String
}
