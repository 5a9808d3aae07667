package com.garrira.android.util;

public class RegexUtil {

    /** True for one or more decimal digits and nothing else. */
    public static boolean isDigits(String text) {
        return text != null && text.matches("\\d+");
    }
}
