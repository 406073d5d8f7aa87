package io.tormera.sdk

internal interface AdStorage {
    /**
     * @return the value stored under the key, or null when there is none.
     */
    fun <T> get(key: StorageKey<T>): T?

    fun <T> put(key: StorageKey<T>, value: T)
}
