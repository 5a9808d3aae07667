package com.pingan.anydoor.common.utils;

/** Reads the numbers of a dotted version string. */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * Reads the digits from start up to the next non-digit. Returns the number (0 when there are
     * none) and the index where reading stopped: the separator, or the string's length.
     */
    public static int[] readNumber(String text, int start) {
        int number = 0;
        int i = start;
        while (i < text.length() && Character.isDigit(text.charAt(i))) {
            number = number * 10 + (text.charAt(i) - '0');
            i++;
        }
        return new int[] {number, i};
    }
}
