/*
 * Reads Intent extras without letting exceptions escape: any exception is printed and the default,
 * or null for a Parcelable, is returned. A null intent therefore also yields the default, since
 * its NullPointerException is caught.
 */
package com.garrira.android.v2.base.component;

import android.content.Intent;
import android.os.Parcelable;

public class IntentExtras {

    public static int getIntExtra(Intent intent, String key, int def) {
        int res = def;
        try {
            res = intent.getIntExtra(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static boolean getBooleanExtra(Intent intent, String key, boolean def) {
        boolean res = def;
        try {
            res = intent.getBooleanExtra(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String key) {
        T t = null;
        try {
            t = intent.getParcelableExtra(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
