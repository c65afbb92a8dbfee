package com.dalmefen.retrogames

import android.content.SharedPreferences

/** [Storage] over one SharedPreferences file; writing null removes the key. */
class PreferencesStorage(private val preferences: SharedPreferences) : Storage {
    override fun read(key: String): String? = preferences.getString(key, null)
    override fun write(key: String, value: String?) {
        if (value == null) preferences.edit().remove(key).apply() else preferences.edit().putString(key, value).apply()
    }
}
