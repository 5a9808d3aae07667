package com.brirovo.trade.url;

/** Checks on values that come back from the trade pages as text. */
public class StringValidator {

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True for the text "null" or a number equal to zero ("0", "0.00"). */
    public static boolean isNullOrZero(String text) {
        if (text == null || "null".equalsIgnoreCase(text.trim())) return true;
        try {
            return Double.parseDouble(text.trim()) == 0d;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
