/*
 * Follows a picture from the H5 chooser call through the crop screen and back to the page.
 * ADH5IfCrop.showChooseDialog, called with exparam actionType 2, makes the page start
 * ImageCropActivity for a result. That screen asks for content, receives the file URI of a
 * generated PNG, and its confirm button sends one HFHybridEvent carrying a base64 data URL. The
 * tests cover the direct path, the same path across an activity recreation, and a chooser request
 * whose page is finished before the main looper runs. Each finds the confirm button by the text of
 * the anydoor_confirm string.
 */
package com.pingan.anydoor.hybrid.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFHybridEvent;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.hybrid.activity.CacheableWebViewActivity;
import com.pingan.anydoor.module.plugin.PluginManager2;
import com.pingan.anydoor.module.plugin.model.PluginInfo;
import com.pingan.anydoor.nativeui.crop.ImageCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Photo for H5: showChooseDialog with the album opens the crop screen; the confirmed frame goes back as base64. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ADH5IfCropTest {

    /**
     * Records every HFHybridEvent (the answers to the page's callbacks) in arrival order.
     */
    public static class Answers {
        final List<HFHybridEvent> events = new ArrayList<HFHybridEvent>();

        public void onEvent(HFHybridEvent event) {
            events.add(event);
        }
    }

    /** Starts the panel SDK and opens the photo plugin's page as the panel opens a plugin. */
    private static CacheableWebViewActivity openPhotoPage() {
        AnydoorTestServer.startSdk(Robolectric.buildActivity(Activity.class).setup().get());
        // Unlike the first test's inline setup, this plugin gets no title and no needLogin value.
        PluginInfo plugin = new PluginInfo();
        plugin.pluginUid = "P_PHOTO";
        plugin.url = "https://anydoor.example/photo.html";
        PluginManager2.getInstance().openPlugin(plugin, false, true);
        CacheableWebViewActivity page = Robolectric.buildActivity(CacheableWebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void albumPictureIsCroppedAndSentBackAsBase64() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(host);
        PluginInfo plugin = new PluginInfo();
        plugin.pluginUid = "P_PHOTO";
        plugin.title = "Photo";
        plugin.url = "https://anydoor.example/photo.html";
        plugin.needLogin = "N";
        PluginManager2.getInstance().openPlugin(plugin, false, true);
        CacheableWebViewActivity page = Robolectric.buildActivity(CacheableWebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The JSON asks for a 100 by 100 result at quality 60 with exparam actionType 2, the case
        // in which the page starts the crop screen at once, as the next lines check.
        ADH5IfCrop.showChooseDialog(new HFJsCallbackParam("ok", "fail"), "{\"action\":1,\"width\":100,\"height\":100,"
                + "\"max\":500,\"ptype\":1,\"quality\":60,\"utype\":1,\"exparam\":{\"actionType\":2}}");
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());

        ImageCropActivity cropScreen = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        // Setting up the crop screen makes it start a GET_CONTENT pick for its own result.
        Intent pick = shadowOf(cropScreen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 200 by 200 red PNG is written to the cache directory and returned as the picked file's
        // URI; it is larger than the 100 by 100 crop asked for.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(cropScreen.getCacheDir(), "album.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(cropScreen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();

        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        String confirm = JarResources.getResources().getString(R.string.anydoor_confirm);
        // The layout runs from content to its first child, whose third child (index 2) is the
        // button bar; the loop clicks each button whose text equals the confirm string.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bar = (ViewGroup) buttons.getChildAt(2);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View b = bar.getChildAt(i);
            if (confirm.equals(((Button) b).getText().toString())) {
                b.performClick();
            }
        }
        EventBus.getDefault().unregister(answers);

        // One success answer with the PNG data URL prefix, plus the crop screen finishing, shows
        // that confirming both answers the page and closes the screen.
        assertEquals(1, answers.events.size());
        assertEquals(HFHybridEvent.CODE_SUCCESS, answers.events.get(0).getCode());
        assertTrue(answers.events.get(0).getResult(), answers.events.get(0).getResult().contains("data:image/png;base64,"));
        assertTrue(cropScreen.isFinishing());
    }

    @Test
    public void pictureSurvivesRotationAndIsStillCropped() throws Exception {
        CacheableWebViewActivity page = openPhotoPage();
        ADH5IfCrop.showChooseDialog(new HFJsCallbackParam("ok", "fail"), "{\"action\":1,\"width\":100,\"height\":100,"
                + "\"max\":500,\"ptype\":1,\"quality\":60,\"utype\":1,\"exparam\":{\"actionType\":2}}");
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        ActivityController<ImageCropActivity> controller = Robolectric.buildActivity(ImageCropActivity.class, crop).setup();
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        File file = new File(controller.get().getCacheDir(), "album.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Recreating after the result arrives mimics a rotation; controller.get() then returns the
        // new instance, which must still hold the picture for confirm to succeed.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        String confirm = JarResources.getResources().getString(R.string.anydoor_confirm);
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (confirm.equals(((Button) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
        EventBus.getDefault().unregister(answers);

        assertEquals(1, answers.events.size());
        assertEquals(HFHybridEvent.CODE_SUCCESS, answers.events.get(0).getCode());
    }

    @Test
    public void chooserForAPageLeftMeanwhileShowsNothingAndDoesNotCrash() throws Exception {
        CacheableWebViewActivity page = openPhotoPage();
        // Here actionType is 0, and the page is finished before the main looper runs, so any
        // dialog posted for it would meet a finished page.
        ADH5IfCrop.showChooseDialog(new HFJsCallbackParam("ok", "fail"), "{\"action\":1,\"width\":100,\"height\":100,"
                + "\"max\":500,\"ptype\":1,\"quality\":60,\"utype\":1,\"exparam\":{\"actionType\":0}}");
        page.finish();
        shadowOf(Looper.getMainLooper()).idle();

        // No dialog may have been shown, and reaching this line means nothing threw along the way.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
