package com.pingan.anydoor.common.model;

/** What the panel hands back to the host app. */
public class AnydoorBaseCallback {

    /** Scheme (lowercase) of a plugin URL that calls a function of the host app. */
    public static final String HEADSTRING = "appfunction://";
}
