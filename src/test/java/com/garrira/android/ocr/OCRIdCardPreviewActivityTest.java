/*
 * Runs the ID-card OCR page against LocalServer alone: for the one test the JVM's HTTP proxy
 * properties point at that server, so the upload to media/m-upload reaches it, and tearDown clears
 * them for later tests. Both sides are taken with the shutter; confirm then sends two uploads, a
 * type 1 recognition and a type 2 report, and starts the check page with the recognised number.
 * The recognition reply reuses the bank test's blank PNG as its number image.
 */
package com.garrira.android.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

/**
 * ID-card OCR: front and back are taken with Robolectric's camera and clipped; confirm uploads both (media/m-upload on
 * the API host, reached as the JVM's HTTP proxy), recognises the front (M2190, type 1) and opens OCRIdCardCheckFragment
 * with the number; the back is reported after (type 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class OCRIdCardPreviewActivityTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @After
    public void tearDown() {
        // Cleared after every test, so a failed assertion cannot leave later tests sending through
        // the proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void bothSidesAreUploadedAndTheFrontIsRecognisedIntoTheCheckPage() throws Exception {
        System.setProperty("http.proxyHost", local.server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(local.server.getPort()));
        // One answer serves both uploads, so both sides get id 41, which the recognition must
        // carry as imgId.
        local.answer("m-upload", "{\"code\":\"0000\",\"id\":41,\"resultId\":\"0000\"}");
        local.answer("M2190", "{\"id_no\":\"110101199001011234\",\"id_name\":\"张三\",\"number_image\":\"" + OCRBankPreviewActivityTest.pngBase64() + "\"}");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OCRIdCardPreviewActivity.class);
        final OCRIdCardPreviewActivity page = Robolectric.buildActivity(OCRIdCardPreviewActivity.class, intent).setup().get();
        page.findViewById(R.id.take_pic).performClick();
        // front_icon turning visible marks the front as taken; tapping back_frame then moves the
        // shutter to the back side.
        assertTrue("front not taken", LocalServer.await(() -> page.findViewById(R.id.front_icon).getVisibility() == View.VISIBLE));
        page.findViewById(R.id.back_frame).performClick();
        page.findViewById(R.id.take_pic).performClick();
        assertTrue("back not taken", LocalServer.await(() -> page.findViewById(R.id.back_icon).getVisibility() == View.VISIBLE));

        page.findViewById(R.id.confirm).performClick();
        // The recognition is found by its type field instead of its name, which separates the
        // front request from the back report.
        String front = local.request("\"type\":1");
        assertNotNull("front not recognised", front);
        assertTrue(front, front.contains("M2190") && front.contains("\"imgId\":41"));
        // Exactly two uploads, one for each side.
        assertEquals(2, local.requests.stream().filter(r -> r.contains("m-upload")).count());
        assertNotNull("back not reported", local.request("\"type\":2"));
        assertTrue("page stays", page.isFinishing());

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(RootControllerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(OCRIdCardCheckFragment.class.getName(), started.getStringExtra("fragment_instace"));
        RootControllerActivity check = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        // The check page shows id_no from the reply unchanged.
        assertEquals("110101199001011234", ((TextView) check.findViewById(R.id.id_number)).getText().toString());
    }
}
