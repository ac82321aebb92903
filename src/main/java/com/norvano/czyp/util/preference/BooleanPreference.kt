/*
 * Maps one key to a boolean preference. put only stages the value in the caller's editor, and get
 * returns the default when unset.
 */
package com.norvano.czyp.util.preference

import android.content.SharedPreferences

/**
 * Boolean Preference
 **/
class BooleanPreference(private val key: String, private val defaultValue: Boolean) : PreferenceKey<Boolean> {
    override fun put(editor: SharedPreferences.Editor, value: Boolean) {
        editor.putBoolean(key, value)
    }
    override fun get(preferences: SharedPreferences) = preferences.getBoolean(key, defaultValue)
}
