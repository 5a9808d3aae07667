package com.garrira.android.util.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;


import java.io.File;

/**
 * Saves what a web page shows as a picture in the gallery folder /garrira/img.
 */
public class ScreenshotUtils {

    /** True when the view's picture was written and handed to the media scanner. */
    public static boolean saveWebViewScreenshot(Activity activity, View view) {
        if (activity == null || view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(Environment.getExternalStorageDirectory(), "garrira/img");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        boolean saved = ImageUtils.saveBitmapAsJpeg(bitmap, file.getAbsolutePath());
        bitmap.recycle();
        if (saved) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return saved;
    }
}
