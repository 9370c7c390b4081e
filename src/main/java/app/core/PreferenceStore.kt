package app.core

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
}
