/*
 * Parses a float, returning the default for non-numeric text such as "abc".
 */
package com.norvano.czyp.util

fun String.parseFloatOrDefault(default: Float): Float {
    return try {
        this.toFloat()
    } catch (e: NumberFormatException) {
        default
    }
}
