/*
 * Holds a fixed public array of four integer codes.
 */
package com.garrira.android.cat;

public class CatCodes {
    public static final int[] codes = new int[] {0, 1111, 2222, 9999};
}
