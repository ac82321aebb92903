/*
 * Joins collection items with a separator, and the Iterable cast makes it call the stdlib
 * joinToString instead of itself.
 */
package com.norvano.czyp.util

fun Collection<Any>.joinToString(char: CharSequence): String {
    return (this as Iterable<Any>).joinToString(separator = char)
}
