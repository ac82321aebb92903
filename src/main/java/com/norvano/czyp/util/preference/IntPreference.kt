/*
 * Maps one key to an int preference. Writes wait in the caller's editor until it is applied, and
 * reads fall back to the default.
 */
package com.norvano.czyp.util.preference

import android.content.SharedPreferences

/**
 * Int Preference
 **/
class IntPreference(private val key: String, private val defaultValue: Int) : PreferenceKey<Int> {
    override fun put(editor: SharedPreferences.Editor, value: Int) {
        editor.putInt(key, value)
    }
    override fun get(preferences: SharedPreferences) = preferences.getInt(key, defaultValue)
}
