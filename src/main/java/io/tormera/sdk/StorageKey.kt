package io.tormera.sdk

/**
 * Names a value in [AdStorage] and the type it is stored as.
 */
internal class StorageKey<T>(val name: String, val type: Class<T>) {
    companion object {
        val COOKIE_STORAGE_KEY = StorageKey("cookie", StoredCookie::class.java)
    }
}
