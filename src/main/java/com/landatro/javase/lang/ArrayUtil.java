package com.landatro.javase.lang;

public class ArrayUtil {
    /**
     * True for an array that is not null and has at least one element.
     */
    public static boolean isValid(Object[] array) {
        return array != null && array.length > 0;
    }
}
