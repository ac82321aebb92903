/*
 * A typed contract that pairs a write through an editor with a read from preferences.
 */
package com.norvano.czyp.util.preference

import android.content.SharedPreferences

/**
 * Preference key
 **/
interface PreferenceKey<T> {
    fun put(editor: SharedPreferences.Editor, value: T)
    fun get(preferences: SharedPreferences) : T
}
