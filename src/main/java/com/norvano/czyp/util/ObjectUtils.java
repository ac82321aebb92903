/*
 * Null-safe equality: two nulls are equal, otherwise a.equals(b) decides.
 */
package com.norvano.czyp.util;

/**
 * Object工具类
 */
public class ObjectUtils {

    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
