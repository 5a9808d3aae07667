package com.garrira.android.util.helper;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /** The app's own folder on external storage, or its internal files folder without one. */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
