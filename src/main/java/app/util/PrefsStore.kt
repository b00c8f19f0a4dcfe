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
     * Opened on first use, not when the object loads. The application instance must exist before
     * the first call.
     */
    private val preferencesLazy by lazy {
        BaseApplication.INSTANT.getSharedPreferences("jd_sp", Context.MODE_PRIVATE)
    }

    private val preferences get() = preferencesLazy

    fun clear2() {
        preferences.edit().clear().apply()
    }

    fun contains2(key: String): Boolean = preferences.contains(key)

    fun getAll(): Map<String, *>? = preferences.all

    /**
     * The one-argument getters fall back to false, -1, -1f, -1L, "" or an empty set. A stored -1
     * cannot be told apart from a missing key.
     */
    fun getBoolean3(key: String): Boolean = getBoolean2(key, false)

    fun getBoolean2(key: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean(key, defaultValue)

    fun getFloat3(key: String): Float = getFloat2(key, -1f)

    fun getFloat2(key: String, defaultValue: Float): Float =
        preferences.getFloat(key, defaultValue)

    fun getInt3(key: String): Int = getInt2(key, -1)

    fun getInt2(key: String, defaultValue: Int): Int =
        preferences.getInt(key, defaultValue)

    fun getLong3(key: String): Long = getLong2(key, -1L)

    fun getLong2(key: String, defaultValue: Long): Long =
        preferences.getLong(key, defaultValue)

    fun getString3(key: String): String? = getString2(key, "")

    fun getString2(key: String, defaultValue: String?): String? =
        preferences.getString(key, defaultValue)

    fun getStringSet3(key: String): Set<String>? = getStringSet2(key, emptySet())

    fun getStringSet2(key: String, defaultValue: Set<String>?): Set<String>? =
        preferences.getStringSet(key, defaultValue)

    /**
     * All writes use apply(). The change is visible in memory at once and written to disk later,
     * with no success result.
     */
    fun putBoolean2(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun putFloat2(key: String, value: Float) {
        preferences.edit().putFloat(key, value).apply()
    }

    fun putInt2(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun putLong2(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun putString2(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun putStringSet2(key: String, value: Set<String>?) {
        preferences.edit().putStringSet(key, value).apply()
    }

    fun remove2(key: String) {
        preferences.edit().remove(key).apply()
    }
}
