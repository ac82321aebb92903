/*
 * Typed SharedPreferences access through PreferenceKey, which does the actual put and get for its
 * type, so callers pass the key object rather than a raw name.
 */
package com.norvano.czyp.util.preference

import android.content.SharedPreferences

/**
 * Preference extensions
 **/
inline fun <T> SharedPreferences.putPreference(preferenceKey: PreferenceKey<T>, value: T?) {
    // A null value is ignored, so the stored value stays as it was; apply() writes asynchronously.
    if (value != null) {
        edit().let {
            preferenceKey.put(it, value)
            it.apply()
        }
    }
}

inline fun <T> SharedPreferences.readPreference(preferenceKey: PreferenceKey<T>) : T {
    return preferenceKey.get(this)
}
