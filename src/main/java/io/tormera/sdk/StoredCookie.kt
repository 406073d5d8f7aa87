package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * The cookie id as it is kept in storage.
 */
internal data class StoredCookie(@SerializedName("value") private val value: String) {
    fun value(): String = value
}
