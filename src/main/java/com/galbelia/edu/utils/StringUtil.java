/*
 * Returns the given string unchanged, or an empty string when it is null.
 */
package com.galbelia.edu.utils;

public class StringUtil {

    /** The text, or "" for null, so that it can be handed to setText. */
    public static String isStringEmpty(String str) {
        return str == null ? "" : str;
    }
}
