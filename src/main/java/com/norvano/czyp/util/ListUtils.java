/*
 * An emptiness check for texts and collections, and an in-place trim of a list's trailing elements
 * that match a caller's Matcher.
 */
package com.norvano.czyp.util;

import java.util.Collection;
import java.util.List;

/**
 * List工具类
 */
public class ListUtils {

    /**
     * True for null, an empty text and an empty collection.
     */
    public static boolean isEmpty(Object object) {
        if (object instanceof CharSequence) {
            return StringUtils.isEmpty((CharSequence) object);
        }
        return object == null || (object instanceof Collection && ((Collection<?>) object).isEmpty());
    }

    /**
     * Drops the trailing run of matches and returns the new size; -1 when nothing was removed,
     * including an empty list.
     */
    public static <T> int removeTrailingMatching(List<T> data, Matcher<T> matcher) {
        // Stays 0 when every element matches, so the whole list is cleared and 0 is returned. For
        // example, [a, b, x, x] with x matching gives index 2, removes both x and returns 2.
        int index = 0;
        for (int i = data.size() - 1; i >= 0; i--) {
            if (!matcher.matches(data.get(i))) {
                index = i + 1;
                break;
            }
        }
        if (index < data.size()) {
            for (int i = data.size() - 1; i >= index; i--) {
                data.remove(i);
            }
        } else {
            index = -1;
        }
        return index;
    }

    public interface Matcher<T> {
        boolean matches(T object);
    }
}
