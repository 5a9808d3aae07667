package com.garrira.android.ui;

import android.text.method.LinkMovementMethod;

/**
 * The one LinkMovementMethod that link text views share, so their ClickableSpans receive taps.
 */
public class LinkMovementHelper extends LinkMovementMethod {

    private static LinkMovementHelper instance;

    public static LinkMovementHelper getInstance() {
        if (instance == null) {
            instance = new LinkMovementHelper();
        }
        return instance;
    }
}
