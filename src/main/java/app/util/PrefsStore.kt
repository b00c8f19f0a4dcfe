/*
 * Wraps one app-wide SharedPreferences file behind typed getters and setters, each a one-line
 * pass-through. The single-argument getters fill in a default. Every write opens its own editor
 * and applies it, so nothing is batched across calls.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import com.jallelin.common.ccc.base.BaseApplication

/**
 * PrefsStore
 *
 * SharedPreferences access through a single, lazily initialized SharedPreferences instance
 * keyed by name "jd_sp".
 */
object PrefsStore {
    val instance get() = this
    /**
     * Fetched on first use, so BaseApplication.INSTANCE must already be set when the first read or
     * write happens.
     */
    private val preferences by lazy {
        BaseApplication.INSTANCE.getSharedPreferences("jd_sp", Context.MODE_PRIVATE)
    }

    fun clear() {
        preferences.edit().clear().apply()
    }

    fun contains(key: String): Boolean = preferences.contains(key)

    fun getAll(): Map<String, *>? = preferences.all

    fun getBoolean(key: String): Boolean = getBoolean(key, false)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean(key, defaultValue)

    /**
     * For float, int and long, an absent key reads as -1, which cannot be told apart from a stored
     * -1; check contains when that matters.
     */
    fun getFloat(key: String): Float = getFloat(key, -1f)

    fun getFloat(key: String, defaultValue: Float): Float =
        preferences.getFloat(key, defaultValue)

    fun getInt(key: String): Int = getInt(key, -1)

    fun getInt(key: String, defaultValue: Int): Int =
        preferences.getInt(key, defaultValue)

    fun getLong(key: String): Long = getLong(key, -1L)

    fun getLong(key: String, defaultValue: Long): Long =
        preferences.getLong(key, defaultValue)

    /**
     * Returns an empty string, not null, for an absent key.
     */
    fun getString(key: String): String? = getString(key, "")

    fun getString(key: String, defaultValue: String?): String? =
        preferences.getString(key, defaultValue)

    fun getStringSet(key: String): Set<String>? = getStringSet(key, emptySet())

    fun getStringSet(key: String, defaultValue: Set<String>?): Set<String>? =
        preferences.getStringSet(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after it sees the new value.
        preferences.edit().putBoolean(key, value).apply()
    }

    fun putFloat(key: String, value: Float) {
        preferences.edit().putFloat(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun putStringSet(key: String, value: Set<String>?) {
        preferences.edit().putStringSet(key, value).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
