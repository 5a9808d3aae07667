package com.pingan.anydoor.nativeui.plugin.secondmenu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/** Decodes the second menu's images. */
public final class SecondMenuBitmapLoader {

    private SecondMenuBitmapLoader() {
    }

    /** The stream's bitmap, or null when it doesn't decode. */
    public static Bitmap decodeBitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }
}
