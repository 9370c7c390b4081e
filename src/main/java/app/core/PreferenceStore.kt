package app.core

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

interface PreferenceStore {
    /**
     * Each entry is addressed by two strings, a store name and a key; defaults and results are
     * nullable.
     */
    fun getInt(name: String, key: String, default: Int?): Int?
    fun getLong(name: String, key: String, default: Long?): Long?
    fun getBool(name: String, key: String, default: Boolean?): Boolean?
    fun getString(name: String, key: String, default: String?): String?
    fun getStringSet(name: String, key: String, default: Set<String>?): Set<String>?
    fun saveInt(name: String, key: String, value: Int?)
    fun saveLong(name: String, key: String, value: Long?)
    fun saveBool(name: String, key: String, value: Boolean?)
    fun saveString(name: String, key: String, value: String?)
    fun saveStringSet(name: String, key: String, value: Set<String>?)

    /** Called inside the data-store edit that has just written value under [VALUE_KEY]. */
    fun onValueStored(preferences: MutablePreferences, value: String)

    companion object {
        /** The key of the string value kept in the store's data store. */
        @JvmField
        val VALUE_KEY: Preferences.Key<String> = stringPreferencesKey("value")
    }
}
