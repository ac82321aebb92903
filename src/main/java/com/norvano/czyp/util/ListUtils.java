package com.norvano.czyp.util;

import java.util.Collection;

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
}
