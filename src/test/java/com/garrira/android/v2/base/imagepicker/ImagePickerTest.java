/*
 * Follows ImageUploadHelper.pickImage from its chooser dialog through the gallery tap. The tap
 * must start a chooser wrapping ACTION_GET_CONTENT for a result. The test then feeds the selector
 * a result pointing at a PNG it wrote and expects the callback to receive the picture scaled
 * within the 100 × 100 limit. The helper must also record the file path. The fragment must be
 * attached and the gallery resolver registered before pickImage runs.
 */
package com.garrira.android.v2.base.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.common.ui.fragment.widget.UploadImageView;
import com.garrira.android.v2.app.common.util.ImageUploadHelper;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** An upload slot's picture from the gallery: chooser dialog, gallery intent, result decoded and handed back scaled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ImagePickerTest {

    @Test
    public void aGalleryPickReachesTheSlotScaledToItsLimit() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        // commitNow attaches the headless fragment at once, so the helper has an attached fragment
        // to start activities from.
        activity.getSupportFragmentManager().beginTransaction().add(page, "upload").commitNow();
        // This intent is registered with a fake handler so that a package-manager query for an
        // equal intent finds an activity.
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT, null);
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo album = new ResolveInfo();
        album.activityInfo = new ActivityInfo();
        album.activityInfo.packageName = "album";
        album.activityInfo.name = "album.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(gallery, album);

        final List<Bitmap> shown = new ArrayList<Bitmap>();
        ImageUploadHelper helper = new ImageUploadHelper(page);
        // 100 and 100 are the width and height limits; only onUploadSucceeded records anything.
        helper.pickImage(new RelativeLayout(activity), 100, 100, new UploadImageView.PickerCallback() {
            @Override
            public void onUploadSucceeded(RelativeLayout root, Bitmap bitmap) {
                shown.add(bitmap);
            }

            @Override
            public void onUploadFailed(RelativeLayout root, String errorMessage) {
            }

            @Override
            public void onImageCleared(RelativeLayout root) {
            }
        });
        // The latest dialog is the chooser that pickImage just showed.
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.tv_gallery).performClick();
        // The gallery tap must start a chooser for a result, with the GET_CONTENT intent as its
        // EXTRA_INTENT.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A 400 × 200 red picture is written as PNG to the cache directory as the picked file.
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), "album.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Passing 1 as the request code with RESULT_OK, the selector must claim the result;
        // decoding then continues asynchronously.
        assertTrue(helper.getSelector().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file))));
        // Waits until the callback has delivered a bitmap.
        assertTrue(LocalServer.await(() -> !shown.isEmpty()));
        assertEquals(file.getPath(), helper.getCurrentPath());
        // Scaling 400 × 200 into 100 × 100 by the smaller factor, 100 / 400 = 0.25, gives 100 ×
        // 50, keeping the 2:1 shape.
        assertEquals(100, shown.get(0).getWidth());
        assertEquals(50, shown.get(0).getHeight());
    }
}
