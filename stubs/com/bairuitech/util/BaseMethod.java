/*
 * Stand-in for the AnyChat video SDK's util class (no registry serves it): the call-timer text.
 */
package com.bairuitech.util;

public class BaseMethod {

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String getTimeShowString(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }
}
