/*
 * Checks text for emptiness, treating null and whitespace-only input, such as three spaces, as
 * empty.
 */
package com.norvano.czyp.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }
}
