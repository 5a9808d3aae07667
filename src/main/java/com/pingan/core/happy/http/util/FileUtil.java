package com.pingan.core.happy.http.util;

/** Path helpers of the module loader's downloads. */
public class FileUtil {

    /** Joins two path or URL parts with exactly one "/" between them. */
    public static String splitJointPath(String first, String second) {
        if (first == null || first.isEmpty()) return second;
        if (second == null || second.isEmpty()) return first;
        boolean a = first.endsWith("/");
        boolean b = second.startsWith("/");
        if (a && b) return first + second.substring(1);
        if (a || b) return first + second;
        return first + "/" + second;
    }
}
