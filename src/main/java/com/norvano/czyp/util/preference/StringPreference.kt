/*
 * Maps one key to a string preference. get returns the default both when the key is absent and
 * when the stored value is null.
 */
package com.norvano.czyp.util.preference

import android.content.SharedPreferences

/**
 * String Preference
 **/
class StringPreference(private val key: String, private val default: String) : PreferenceKey<String> {
    override fun put(editor: SharedPreferences.Editor, value: String) {
        editor.putString(key, value)
    }
    override fun get(preferences: SharedPreferences): String = preferences.getString(key, default) ?: default
}
