/*
 * Runs the app's HTTP layer against a local MockWebServer under Robolectric and checks both what
 * goes out on the wire and which callback receives the answer. setUp points the app's host setting
 * at the server's loopback port with HTTPS off and clears stored cookies, so each test starts from
 * an empty cookie jar. Answers come back through callbacks, so each test stores its outcome in an
 * AtomicReference and waits for it with await, which runs the main looper between short sleeps.
 * The tests cover raw and typed service calls, HTTP and connection errors, cookie replay,
 * body-only calls, file saving, resumed downloads and multipart upload.
 */
package com.garrira.android.v2.base.net;

import android.os.Looper;

import com.garrira.android.DebugConfig;
import com.garrira.android.http.HttpClient2;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.http.LogListener;
import com.garrira.android.v2.app.api.CommonApi;
import com.garrira.android.v2.app.api.DataReportApi;
import com.garrira.android.v2.app.api.PublicApi;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.garrira.android.v2.base.net.callback.RawCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit.mime.TypedString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android classes; NetTestApp gives the app's own Application base, which
 * the HTTP stack runs under.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class ApiClientTest {

    /**
     * A fresh server for each test, so replies queued in one test never reach another.
     */
    private MockWebServer server;

    /**
     * The one form field sent by every service call here: params holding an empty JSON object.
     */
    private final Map<String, String> form = Collections.singletonMap("params", "{}");

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        pointAt(server.getPort());
        // Cookies outlive a test, so without this the cookie test's first request could carry a
        // Cookie header left by an earlier test.
        NetworkClient.clearCookies();
    }

    @After
    public void tearDown() throws Exception {
        // The host setting keeps pointing at this closed port until the next setUp moves it.
        server.shutdown();
    }

    /** The app's own host setting, pointed at this machine. */
    private static void pointAt(int port) {
        // MockWebServer here serves plain HTTP, so the app must not try TLS.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = "127.0.0.1:" + port;
        // sync() follows every host change in these tests; the unreachable-server test relies on
        // this to move the app mid-test.
        NetworkSync.sync();
    }

    /** Lets the main looper run until the callback has set ref. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Each round runs any tasks posted to the main looper and then sleeps 10 ms so the network
        // thread can progress; 500 rounds cap the wait at about 5 s.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Returns null on timeout, so a callback that never fires shows up as a failed equality
        // check rather than a hang.
        return ref.get();
    }

    private RawCallback rawCallback(final AtomicReference<String> body) {
        return new RawCallback() {
            @Override
            public void callback(String url, String content, NetResponse response) {
                body.set(content);
            }
        };
    }

    @Test
    public void rawCallSendsRequestCodeAndVersionToTheCodedUrl() throws Exception {
        // A reply whose code is "0000"; the raw callback should receive this text unchanged.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\"}"));
        AtomicReference<String> body = new AtomicReference<String>();

        // PublicApi's send maps to request code M2130, as the path and body checks below show.
        ApiClient.request(PublicApi.class).send(form, rawCallback(body));

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The path is the service path, then the request code, then "_" and exactly five digits,
        // for example /mapp/service/public?M2130&_12345.
        assertTrue(request.getPath(), request.getPath().matches("/mapp/service/public\\?M2130&_\\d{5}"));
        String sent = request.getBody().readUtf8();
        // The form body carries requestCode and a version field as well as the caller's params.
        assertTrue(sent, sent.contains("requestCode=M2130") && sent.contains("version="));
        // Only the header's presence is checked, not its value.
        assertNotNull(request.getHeader("X-GARRIRA-EXT-REQ-ID"));
        assertEquals("{\"code\":\"0000\"}", await(body));
    }

    /**
     * Turns the three possible outcomes into strings for easy comparison: "success <code>",
     * "failure <code> <message>" or "http <status>".
     */
    private ResponseCallback<JsonModel> typedCallback(final AtomicReference<String> outcome) {
        return new ResponseCallback<JsonModel>() {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                outcome.set("success " + info.getCode());
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                outcome.set("failure " + info.getCode() + " " + info.getMessage());
            }

            @Override
            public void onFailure(NetResponse response) {
                outcome.set("http " + response.getStatusCode());
            }
        };
    }

    @Test
    public void typedCallRoutesTheAnswerByItsCode() throws Exception {
        // The queued replies are served in order, so the first call gets 0000 and the second gets
        // 9999.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{}}"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"9999\",\"message\":\"busy\",\"result\":{}}"));
        // With the Json response type, the reply is parsed into a JsonModel and routed by its
        // code: 0000 reaches onMappSuccess and 9999 reaches onMappFailure.
        CommonApi api = ApiClient.requestAs(CommonApi.class, ApiClient.ResponseType.Json);

        AtomicReference<String> first = new AtomicReference<String>();
        api.submitV2Public(form, typedCallback(first));
        assertEquals("success 0000", await(first));
        // By now the callback has run, so the request has already been recorded and the untimed
        // takeRequest returns at once; submitV2Public goes to v2/public with code M0000.
        assertTrue(server.takeRequest().getPath().startsWith("/mapp/service/v2/public?M0000&_"));

        AtomicReference<String> second = new AtomicReference<String>();
        api.submitV2Public(form, typedCallback(second));
        // The reply's message, "busy", reaches ResponseInfo unchanged.
        assertEquals("failure 9999 busy", await(second));
    }

    @Test
    public void typedCallReportsHttpErrorsAndAnUnreachableServer() throws Exception {
        // A 500 status goes to onFailure with that status, even though its body is valid JSON, and
        // never reaches the mapp callbacks.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        AtomicReference<String> outcome = new AtomicReference<String>();
        ApiClient.requestAs(CommonApi.class, ApiClient.ResponseType.Json).submitV2Public(form, typedCallback(outcome));
        assertEquals("http 500", await(outcome));

        // Binding to port 0 takes a free port; closing it at once leaves a port with nothing
        // listening, so the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        pointAt(closed.getLocalPort());
        AtomicReference<String> unreachable = new AtomicReference<String>();
        ApiClient.requestAs(CommonApi.class, ApiClient.ResponseType.Json).submitV2Public(form, typedCallback(unreachable));
        // A connection that fails reaches onFailure with status -101 instead of an HTTP status.
        assertEquals("http -101", await(unreachable));
    }

    @Test
    public void cookiesAreReplayedToTheirHost() throws Exception {
        // The first reply sets a cookie for path "/", so it applies to every later path on this
        // host.
        server.enqueue(new MockResponse().setHeader("Set-Cookie", "sid=abc; Path=/").setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        AtomicReference<String> first = new AtomicReference<String>();
        AtomicReference<String> second = new AtomicReference<String>();

        ApiClient.request(PublicApi.class).send(form, rawCallback(first));
        // The first call is awaited before the second is sent, so the cookie has been stored
        // before the second request goes out.
        await(first);
        ApiClient.request(PublicApi.class).send(form, rawCallback(second));
        await(second);

        // The first request carries no Cookie header, because setUp cleared the jar.
        assertEquals(null, server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS).getHeader("Cookie"));
        // The second request sends back only name=value; the Path attribute is not replayed.
        assertEquals("sid=abc", server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS).getHeader("Cookie"));
    }

    @Test
    public void bodyCallsGetNoInjectedFields() throws Exception {
        // A plain-text reply with no code field, which the StringCallback path still accepts.
        server.enqueue(new MockResponse().setBody("ok"));
        final AtomicReference<Object> result = new AtomicReference<Object>();

        // reportData sends the TypedString itself as the request body.
        ApiClient.request(DataReportApi.class).reportData(new TypedString("raw-data"), new StringCallback<Object>() {
            @Override
            protected void onSuccess(Object data, HttpResponse2 response) {
                result.set(data);
            }

            @Override
            protected void onFailure(HttpError error) {
                result.set(error);
            }
        });

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The body arrives exactly as given, without the form fields that service calls get.
        assertEquals("raw-data", request.getBody().readUtf8());
        // No "?M" request-code query is added to the path.
        assertFalse(request.getPath(), request.getPath().contains("?M"));
        // onSuccess receives the plain body "ok"; a failure would store an HttpError instead and
        // fail this check.
        assertEquals("ok", await(result));
    }

    @Test
    public void fileCallSavesTheBody() throws Exception {
        server.enqueue(new MockResponse().setBody("file-content"));
        // The target file already exists and is empty; the callback is given this File.
        final File file = File.createTempFile("net", ".bin");
        final AtomicReference<File> ready = new AtomicReference<File>();

        // With the File response type, the response body is written into the file given to
        // FileResponseCallback.
        ApiClient.requestAs(CommonApi.class, ApiClient.ResponseType.File).getRawPage("doc.pdf", new FileResponseCallback(file) {
            @Override
            public void onFileReady(File saved) {
                ready.set(saved);
            }
        });

        // onFileReady receives a File equal to the one passed in, not a new temporary file.
        assertEquals(file, await(ready));
        // The file now holds exactly the response body.
        assertEquals("file-content", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadResumesAtTheOffsetAndReportsProgress() throws Exception {
        // A 206 partial reply that carries only the missing bytes.
        server.enqueue(new MockResponse().setResponseCode(206).setBody("world"));
        File file = File.createTempFile("net", ".apk");
        // Five bytes are already on disk, matching the offset passed to start(5).
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        final AtomicReference<File> done = new AtomicReference<File>();
        final AtomicReference<String> progress = new AtomicReference<String>("");

        new FileDownloader(server.url("/app.apk").toString(), file, new ProgressListener() {
            @Override
            public void onProgress(long downloaded, long total, boolean finished) {
                progress.set(progress.get() + " " + downloaded + "/" + total + (finished ? " done" : ""));
            }

            @Override
            public void onTotalSize(long total) {
                progress.set(progress.get() + " total " + total);
            }
        }, new PdfDownloadUtil.DownloadCallback() {
            @Override
            public void onResult(File result, HttpError error) {
                done.set(result);
            }
        }).start(5);

        // The offset of 5 becomes the open-ended range header bytes=5-.
        assertEquals("bytes=5-", server.takeRequest(5, TimeUnit.SECONDS).getHeader("Range"));
        assertEquals(file, await(done));
        // The reply is appended after the existing bytes rather than overwriting them: "hello" +
        // "world".
        assertEquals("helloworld", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Idles once more so progress calls posted around the result are delivered before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // The total reported is 5, the length of this partial reply rather than the whole file's
        // 10, and the last progress call reads 5/5 with the finished flag set.
        assertTrue(progress.get(), progress.get().startsWith(" total 5") && progress.get().endsWith("5/5 done"));
    }

    @Test
    public void resumeAnsweredWithTheWholeFileIsNoSuccess() throws Exception {
        // A plain 200 reply carrying the whole file, instead of the 206 a resume expects.
        server.enqueue(new MockResponse().setBody("helloworld"));
        File file = File.createTempFile("net", ".apk");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        final AtomicReference<String> done = new AtomicReference<String>();

        // A null progress listener is allowed.
        new FileDownloader(server.url("/app.apk").toString(), file, null, new PdfDownloadUtil.DownloadCallback() {
            @Override
            public void onResult(File result, HttpError error) {
                done.set(String.valueOf(result));
            }
        }).start(5);

        // String.valueOf turns a null File into "null", which tells a callback that fired with no
        // file apart from one that never fired (that leaves the reference null).
        assertEquals("null", await(done));
        // The partial file is left as it was: nothing is appended and nothing is replaced.
        assertEquals("hello", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void uploadSendsTheFieldsAndFileAsAForm() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"resultId\":\"0000\"}"));
        final AtomicReference<String> answer = new AtomicReference<String>();

        // upload posts the field map and the raw bytes to the URL and reports the outcome to the
        // LogListener.
        HttpClient2.getInstance().upload(server.url("/media/m-upload").toString(), Collections.singletonMap("mediaType", "image"),
                "jpeg-bytes".getBytes(StandardCharsets.UTF_8), new LogListener() {
                    @Override
                    public void warn(int status, String url, String body) {
                        // Only the status is recorded here, so an answer from warn can never equal
                        // the expected string.
                        answer.set("warn " + status);
                    }

                    @Override
                    public void debug(int status, String url, String body) {
                        // The 200 answer is expected through debug, with its status and body.
                        answer.set(status + " " + body);
                    }
                });

        String sent = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        // The body is a multipart form that holds the field name, its value and the file bytes.
        assertTrue(sent, sent.contains("name=\"mediaType\"") && sent.contains("image") && sent.contains("jpeg-bytes"));
        assertEquals("200 {\"resultId\":\"0000\"}", await(answer));
    }
}
