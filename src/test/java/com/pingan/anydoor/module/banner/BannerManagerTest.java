/*
 * Checks the banner flow against a local AnydoorTestServer. Creating the panel view requests
 * getSdkOperateBanner.do and then fetches the image named in the answer. BannerManager then
 * reports the banner as valid and can load it. After onActivityResume, the panel's BannerView
 * shows the same 8-pixel-wide bitmap that was served.
 */
package com.pingan.anydoor.module.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.model.AnyDoorViewConfig;
import com.pingan.anydoor.nativeui.banner.BannerView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.droidsonroids.gif.GifImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** Banner: the panel asks for the banner and caches its image; back on the home screen the panel shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerManagerTest {

    private AnydoorTestServer server;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void panelLoadsTheBannerImage() throws Exception {
        // The start and end times are formatted around the current clock: one hour before and one
        // hour after it (3600000 ms). This keeps the banner's window open whenever the test runs.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×4 PNG is encoded in memory as the image body. Its width of 8 is what the last
        // assertion uses to recognise the shown drawable.
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server = new AnydoorTestServer()
                .answer("getSdkOperateBanner.do", "{\"code\":\"0\",\"body\":{\"dataVersion\":\"5\",\"data\":{"
                        + "\"bannerName\":\"Spring\",\"imgUrl\":\"https://anydoor.example/banner.png\",\"imgType\":\"png\","
                        + "\"linkUrl\":\"https://anydoor.example/spring.html\",\"loginType\":\"N\","
                        + "\"startTime\":\"" + format.format(new Date(now - 3600000)) + "\","
                        + "\"endTime\":\"" + format.format(new Date(now + 3600000)) + "\",\"displayDuration\":\"3\"}}}")
                .answer("banner.png", png.toByteArray());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadowed StatFs reports 100 total, free and available blocks for the files
        // directory.
        ShadowStatFs.registerStats(activity.getFilesDir(), 100, 100, 100); // room for the image
        AnydoorTestServer.startSdk(activity);
        PAAnydoor.getInstance().createAnydoorView(activity, new AnyDoorViewConfig());
        assertNotNull(server.awaitRequest("getSdkOperateBanner.do"));
        // The image is fetched only after the banner JSON has been parsed, so the two awaits
        // follow that order.
        assertNotNull(server.awaitRequest("banner.png"));
        server.settle();

        // This is true because the window above spans the current time.
        assertTrue(BannerManager.isInValidPeriod());
        assertNotNull(BannerManager.getInstance().loadDrawable());

        PAAnydoor.getInstance().onActivityResume(); // the host's home screen is back: the panel shows the banner
        shadowOf(Looper.getMainLooper()).idle();
        BannerView banner = AnydoorTestServer.find(PAAnydoor.getInstance().getAnydoorView(), BannerView.class);
        assertNotNull(banner);
        Drawable shown = AnydoorTestServer.find(banner, GifImageView.class).getDrawable();
        // The BannerView wraps a GifImageView. A PNG is expected to end up there as a
        // BitmapDrawable, so the cast would fail if the image were shown some other way.
        assertEquals(8, ((BitmapDrawable) shown).getBitmap().getWidth());
    }
}
