package com.landatro.javase.lang;

/**
 * Null-safe string helpers. Only null and "" are invalid.
 */
public class StringUtil {
    public static boolean isValid(String target) {
        return target != null && target.length() > 0;
    }

    public static boolean isInvalid(String target) {
        return !isValid(target);
    }

    /**
     * The target, or the default value when the target is invalid.
     */
    public static String getString(String target, String defaultValue) {
        return isValid(target) ? target : defaultValue;
    }

    public static String getString(Object target) {
        return target == null ? null : target.toString();
    }

    public static String trim(String target) {
        return target == null ? null : target.trim();
    }
}
