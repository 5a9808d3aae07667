/*
 * Joins two strings with +, so a null becomes the text null.
 */
package com.garrira.android.stock.util;

public class TextConcat {
    public static String concat(String text1, String text2) {
        return text1 + text2;
    }
}
