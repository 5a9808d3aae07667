package com.pingan.anydoor.common.utils;

import android.content.res.Resources;

/** The panel's resources, as JarResources gives them. */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static Resources getResources() {
        return JarResources.getResources();
    }
}
