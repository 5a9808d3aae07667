/*
 * Runs the camera and album upload screens against a MockWebServer. setUp queues one success
 * answer and writes a small JPEG to the app's files directory. It also puts a KHWebView in a host
 * activity and sets it as the static mKhWebView of both screens, which they report results to.
 * upload() idles the main looper until the screen's upload button exists, clicks it, polls until
 * the server records the post, checks the cookie and returns the URL-decoded form.
 */
package com.jalvirex.mobile.account_pa.image;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.jalvirex.mobile.account_pa.views.KHWebView;
import com.solvator.app.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ID photo upload of the account opening: a photo from the camera or the album is posted as base64 with the ticket cookie. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageUploadTest {

    /**
     * A new server for each test; only one answer is queued, so each test can make one upload.
     */
    private final MockWebServer server = new MockWebServer();
    private File photo;
    private KHWebView page;

    @Before
    public void setUp() throws Exception {
        // Enqueued before start so the first request already has an answer.
        server.enqueue(new MockResponse().setBody("{\"responseCode\":\"0\",\"responseMsg\":\"ok\"}"));
        server.start();
        photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "id_front.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(photo);
        // JPEG data begins with the bytes FF D8 FF, which base64-encode as /9j/, the prefix the
        // form checks look for.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The account-opening page that asked for the photo, as MainActivity hands it on.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        page = new KHWebView(host);
        host.setContentView(page);
        // Both screens read these static fields, so they are set before either screen is built.
        AdvancedImageUploadCameraActivity.mKhWebView = page;
        AdvancedImageUploadAlbumActivity.mKhWebView = page;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * img_type "4" comes back in the imgState call, url points the post at this server, and CK_Key
     * "t123" must appear in the Cookie header.
     */
    private Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("img_type", "4").putExtra("user_id", "u1")
                .putExtra("url", server.url("/upload").toString()).putExtra("CK_Key", "t123");
    }

    /** Waits for the preview, taps upload and returns the form the server got. */
    private String upload(Activity activity, int uploadId) throws Exception {
        // Polls for up to 300 rounds of about 10 ms because the upload button is only found once
        // the preview is ready.
        for (int i = 0; i < 300 && activity.findViewById(uploadId) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        activity.findViewById(uploadId).performClick();
        RecordedRequest request = null;
        // Up to 500 polls, each idling the looper and then waiting 10 ms for the request.
        for (int i = 0; i < 500 && request == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            request = server.takeRequest(10, TimeUnit.MILLISECONDS);
        }
        assertNotNull(request);
        assertTrue(request.getHeader("Cookie").contains("t123"));
        // The body is form-encoded, so base64 characters such as '/' arrive percent-escaped;
        // decoding lets "/9j/" match.
        return URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
    }

    @Test
    public void takenPhotoIsUploadedWithTheCookie() throws Exception {
        Intent taken = intent(AdvancedImageUploadCameraActivity.class).putExtra("filePath", photo.getAbsolutePath());
        String form = upload(Robolectric.buildActivity(AdvancedImageUploadCameraActivity.class, taken).setup().get(), R.id.tv_upload);
        assertTrue(form.contains("flist[0].base64Data=/9j/"));
        assertTrue(form.contains("userId=u1"));
        // The result reaches the page through a later loadUrl, so this polls until one has been
        // made.
        for (int i = 0; i < 300 && shadowOf(page).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The page is told the outcome through imgState with the same img_type, "4".
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("imgState(\"4\""));
    }

    @Test
    public void pickedPhotoIsUploadedLikewise() throws Exception {
        AdvancedImageUploadAlbumActivity activity = Robolectric.buildActivity(AdvancedImageUploadAlbumActivity.class,
                intent(AdvancedImageUploadAlbumActivity.class).putExtra("CAMERA_TYPE", 0x0080C001)).setup().get();
        // The album screen asks for a gallery pick as soon as it is created.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back the photo file as if the user had picked it in the gallery.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(upload(activity, AdvancedImageUploadAlbumActivity.OK_BUTTON_ID).contains("flist[0].base64Data=/9j/"));
    }
}
