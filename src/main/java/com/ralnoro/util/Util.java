package com.ralnoro.util;

/**
 * General utilities.
 */
public class Util {

    /**
     * @return true if the two objects are not equal; two nulls are equal
     */
    public static boolean unequal(Object a, Object b) {
        return (a == null) ? b != null : !a.equals(b);
    }
}
