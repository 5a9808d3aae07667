/*
 * Checks the avatar preview's confirm path. A picked JPEG is shown, and the title's right button
 * crops it and uploads it to media/m-upload. The id from the upload answer is then bound with
 * M2160. The upload goes to a fixed host rather than the local server's address, so the JVM's HTTP
 * proxy properties point at the local server for the length of each test and are cleared
 * afterwards.
 */
package com.garrira.android.avatar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertTrue;

/** Avatar preview: "确定" crops the picked image, uploads it to media/m-upload and binds the answered id by M2160. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class SecurityAvatarPreviewFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Before
    public void setUp() {
        // The upload goes to the app's fixed API host: the local server answers it as the JVM's HTTP proxy.
        System.setProperty("http.proxyHost", local.server.getHostName());
        // With the proxy set, plain HTTP requests to any host reach the local server, which
        // answers by path.
        System.setProperty("http.proxyPort", String.valueOf(local.server.getPort()));
    }

    @After
    public void tearDown() {
        // Clearing the properties keeps later tests from sending their requests through this
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void croppedAvatarIsUploadedAndBound() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // A 200x200 solid blue bitmap, saved as JPEG at quality 90, gives the page a real image
        // file to decode and crop.
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(picked);
        image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The upload answer's id 57 is a JSON number; the bind request must carry it as the string
        // "57".
        local.answer("m-upload", "{\"code\":\"0000\",\"resultId\":\"0000\",\"id\":57}");

        // As UserInfoFragment opens it for a picked image.
        Bundle bundle = new SecurityAvatarPreviewFragment().getBundle("");
        // The image path rides in the same bundle that holds the page, so the host opens the
        // preview for that file.
        bundle.putString("imagepath", picked.getPath());
        final RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RootControllerActivity.class).putExtras(bundle)).setup().get();
        final SecurityAvatarPreviewFragment[] page = new SecurityAvatarPreviewFragment[1];
        // Confirming before the image is decoded would have nothing to crop, so the test waits for
        // the image view's drawable.
        assertTrue("image not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof SecurityAvatarPreviewFragment && f.getView() != null) page[0] = (SecurityAvatarPreviewFragment) f;
            }
            return page[0] != null && ((ImageView) page[0].getView().findViewById(R.id.avatar_image)).getDrawable() != null;
        }));
        ((extra.view.TitleView) page[0].getView().findViewById(R.id.titleView)).getRightContainer().performClick();
        String upload = local.request("m-upload");
        // The request path must contain /service/media/m-upload.
        assertTrue(String.valueOf(local.requests), upload != null && upload.contains("/service/media/m-upload"));
        String bind = local.request("M2160");
        assertTrue(String.valueOf(local.requests), bind != null && bind.contains("\"imgId\":\"57\""));
    }
}
