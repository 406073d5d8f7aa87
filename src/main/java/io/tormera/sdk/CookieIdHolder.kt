/*
 * Reads the stored cookie id, or creates a random UUID and saves it first, so that later instances
 * reuse the same id.
 */
package io.tormera.sdk

internal class CookieIdHolder(storage: AdStorage) {

    var cookieId: String

    init {
        val storedCookie: StoredCookie? = storage.get(StorageKey.COOKIE_STORAGE_KEY)

        if (storedCookie == null) {
            cookieId = UuidGenerator.generate().toString()
            storage.put(StorageKey.COOKIE_STORAGE_KEY, StoredCookie(cookieId))
        } else {
            cookieId = storedCookie.value()
        }
    }
}
