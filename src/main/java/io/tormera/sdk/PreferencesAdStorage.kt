package io.tormera.sdk

import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * Keeps each value as JSON in shared preferences, under its key's name.
 */
internal class PreferencesAdStorage(private val preferences: SharedPreferences) : AdStorage {

    private val gson = Gson()

    override fun <T> get(key: StorageKey<T>): T? {
        val json = preferences.getString(key.name, null) ?: return null
        return gson.fromJson(json, key.type)
    }

    override fun <T> put(key: StorageKey<T>, value: T) {
        preferences.edit().putString(key.name, gson.toJson(value)).apply()
    }
}
