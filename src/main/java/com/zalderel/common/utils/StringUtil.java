package com.zalderel.common.utils;

/** String checks. */
public class StringUtil {

    /** True for null, "" or only whitespace. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
