package com.landatro.javase.lang;

/**
 * The cloud client's null-safe string helpers (isValid, isInvalid, trim: only null and "" are
 * invalid), and a default for an invalid string.
 */
public class StringUtil extends sg.com.velnelio.mystorage.android.cloud.util.StringUtil {
    /**
     * The target, or the default value when the target is invalid.
     */
    public static String getString(String target, String defaultValue) {
        return isValid(target) ? target : defaultValue;
    }

    public static String getString(Object target) {
        return target == null ? null : target.toString();
    }
}
