/*
 * Opens the compliance page through a local route and picks a gallery picture for the front and
 * back ID card slots in turn. It checks each upload request that reaches the media host.
 * LocalServer answers the page's own requests and the proxy captures uploads to media.app.example,
 * so the media answers must be queued before the page uploads. The submit view starts disabled and
 * must become enabled once both sides are in.
 */
package com.garrira.android.v2.app.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.LoopbackHttpsProxy;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.privateequity.fragment.PEComplianceFragment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

/** An upload page's picture: picked from the gallery, compressed, posted to the media host, and the page's listener told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class ImageUploadHelperTest {
    @Rule
    public final LocalServer local = new LocalServer();
    @Rule
    public final LoopbackHttpsProxy mediaHost = new LoopbackHttpsProxy("media.app.example");

    @Test
    public void bothIdCardSidesUploadedToTheMediaHostEnableTheBrokerSubmit() throws Exception {
        for (int i = 7; i < 9; i++) {
            // One JSON answer per upload, ids 7 and 8, each with resultId 0000 and a file path.
            mediaHost.answer(new MockResponse().setBody("{\"id\":" + i + ",\"resultId\":\"0000\",\"filePath\":\"p.jpg\"}"));
        }
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The route yields the intent the app would start; its fragment_instace extra names the
        // page class.
        Intent started = LocalServer.route(top, "garrira://amcompliance");
        assertEquals(PEComplianceFragment.class.getName(), started.getStringExtra("fragment_instace"));
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        assertNotNull(local.request("requestCode=M6071"));
        final View submit = page.findViewById(com.garrira.android.privateequity.R.id.pe_compliance_submit);
        assertFalse(submit.isEnabled());

        for (String side : new String[]{"id_card_front_side", "id_card_back_side"}) {
            GalleryPicture.pick(page, side);
            RecordedRequest upload = mediaHost.takeRequest();
            assertEquals("POST", upload.getMethod());
            assertTrue(upload.getPath(), upload.getPath().startsWith("/media/m-upload?"));
            // The fileSize query value must equal the number of bytes in the posted body.
            assertTrue(upload.getPath().contains("fileSize=" + upload.getBodySize()));
        }
        // Enabling can follow the second answer asynchronously, hence the wait.
        assertTrue(LocalServer.await(submit::isEnabled));
    }
}
