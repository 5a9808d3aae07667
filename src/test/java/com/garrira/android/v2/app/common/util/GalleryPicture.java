/*
 * Test helper that simulates choosing a gallery picture for an upload slot. It makes sure an
 * activity answers the gallery pick intent, writes a small PNG to the cache, and clicks through
 * the slot and the source dialog. It then feeds the file back as the result of the activity the
 * click started. The page must already be showing its slots and the source dialog must be the
 * latest dialog.
 */
package com.garrira.android.v2.app.common.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.garrira.android.R;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowDialog;

/** A picture handed to an upload slot from the gallery: an album app answers the pick with an 80x50 PNG. */
public final class GalleryPicture {

    /**
     * Static helper only; no instances.
     */
    private GalleryPicture() {
    }

    /** Taps the upload slot tagged "imageView" + slot on page, chooses the gallery, and hands the picture back. */
    public static void pick(Activity page, String slot) throws Exception {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT, null);
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // A fake album is registered only when nothing resolves the intent, so the pick can be
        // started and repeated calls add no duplicate.
        if (page.getPackageManager().queryIntentActivities(gallery, 0).isEmpty()) {
            ResolveInfo album = new ResolveInfo();
            album.activityInfo = new ActivityInfo();
            album.activityInfo.packageName = "album";
            album.activityInfo.name = "album.Pick";
            shadowOf(page.getPackageManager()).addResolveInfoForIntent(gallery, album);
        }
        File file = new File(page.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 80 by 50 blank bitmap written as PNG gives the upload a real, decodable image
            // file.
            Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((ViewGroup) page.getWindow().getDecorView().findViewWithTag("imageView" + slot)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        // The file's Uri is returned with RESULT_OK to the request the dialog click started.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
