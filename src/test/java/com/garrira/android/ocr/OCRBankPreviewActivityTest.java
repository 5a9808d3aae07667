/*
 * Runs the bank-card OCR page end to end under Robolectric: the shutter, the clipped photo, the
 * upload to the media host, recognition through M2190 and the start of the check page. Two rules
 * answer the network: LoopbackHttpsProxy serves the media host's HTTPS requests with queued
 * MockResponses, and LocalServer answers M2190 by name. pngBase64 builds the number image carried
 * by the recognition reply, and the ID-card test reuses it. The second test checks that the
 * shutter still produces a photo after a pause and resume.
 */
package com.garrira.android.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garrira.android.R;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.LoopbackHttpsProxy;
import com.garrira.android.v2.base.net.NetTestApp;

import java.io.ByteArrayOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

/**
 * Bank-card OCR: the page opens the camera (Robolectric's), the shutter's photo is clipped, uploaded to the media
 * host (media/m-upload) and recognised (M2190); the result opens OCRBankCheckFragment with the card's number groups.
 * Robolectric's camera hands the page's picture callback an empty JPEG, which Robolectric's bitmap decoder reads
 * as a blank photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class OCRBankPreviewActivityTest {
    @Rule
    public final LocalServer local = new LocalServer();
    @Rule
    public final LoopbackHttpsProxy mediaHost = new LoopbackHttpsProxy("media.app.example");

    /**
     * A blank 320 by 80 ARGB PNG, Base64-encoded with NO_WRAP so it has no line breaks and fits in
     * a JSON string.
     */
    static String pngBase64() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(320, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void photoIsClippedUploadedAndRecognisedIntoTheCheckPage() throws Exception {
        // The upload reply's id 31 is what the recognition request must carry as imgId.
        mediaHost.answer(new MockResponse().setBody("{\"id\":31,\"resultId\":\"0000\"}"));
        // The bank account text is split into number groups on the check page, the first being
        // 6222.
        local.answer("M2190", "{\"bank_account\":\"6222 0200 1234\",\"number_image\":\"" + pngBase64() + "\"}");

        // bankAccountId b1 goes with the intent and must come back in the result that the check
        // page receives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OCRBankPreviewActivity.class)
                .putExtra("realName", "张三").putExtra("bankAccountId", "b1");
        final OCRBankPreviewActivity page = Robolectric.buildActivity(OCRBankPreviewActivity.class, intent).setup().get();
        page.findViewById(R.id.take_pic).performClick();
        // take_pic turning GONE marks the photo as taken and clipped; the wait covers the camera
        // callback arriving after the click.
        assertTrue("photo not clipped", LocalServer.await(() -> page.findViewById(R.id.take_pic).getVisibility() == View.GONE));

        page.findViewById(R.id.confirm).performClick();
        // Confirm sends the upload first; takeRequest reads it, and the recognition request is
        // then looked up by name.
        RecordedRequest upload = mediaHost.takeRequest();
        assertNotNull("no upload", upload);
        assertTrue(upload.getPath(), upload.getPath().startsWith("/media/m-upload"));
        String recognise = local.request("M2190");
        assertNotNull("no recognition", recognise);
        assertTrue(recognise, recognise.contains("\"imgId\":31"));
        // The page is expected to finish itself after recognition; the message names the failing
        // case.
        assertTrue("page stays", LocalServer.await(page::isFinishing));

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(RootControllerActivity.class.getName(), started.getComponent().getClassName());
        // The fragment_instace extra names the fragment that the host activity shows, here
        // OCRBankCheckFragment.
        assertEquals(OCRBankCheckFragment.class.getName(), started.getStringExtra("fragment_instace"));
        // bankcardresult is a parcelled JSON object that keeps the bankAccountId from the starting
        // intent.
        GarriraJsonObject result = started.getExtras().getParcelable("bankcardresult");
        assertEquals("b1", result.getString("bankAccountId"));
        // Building the host from the started intent checks that the check page fills its number
        // fields from that result.
        RootControllerActivity check = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        ViewGroup groups = check.findViewById(R.id.card_number_layer);
        assertEquals("6222", ((EditText) groups.getChildAt(0)).getText().toString());
    }

    @Test
    public void shutterStillWorksAfterThePageIsPausedAndResumed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OCRBankPreviewActivity.class).putExtra("realName", "张三");
        // setup() has already resumed the page, so pause then resume repeats the cycle that the
        // comment below describes before the shutter is pressed.
        ActivityController<OCRBankPreviewActivity> controller = Robolectric.buildActivity(OCRBankPreviewActivity.class, intent).setup();
        // A permission prompt over the page pauses it without stopping it.
        final OCRBankPreviewActivity page = controller.pause().resume().get();
        page.findViewById(R.id.take_pic).performClick();
        assertTrue("no photo after resume", LocalServer.await(() -> page.findViewById(R.id.take_pic).getVisibility() == View.GONE));
    }
}
