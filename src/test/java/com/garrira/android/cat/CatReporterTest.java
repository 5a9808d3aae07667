/*
 * Turns the sample switch on through stored config, then makes real API calls through ApiClient,
 * which the local server answers. The sample host's traffic is captured by a loopback HTTPS proxy.
 * One getHomeBanners call and seventeen getHome calls go out, and only then is the first request
 * at the sample host read. That request must be a gzip POST whose JSON "data" array holds exactly
 * seventeen samples, each for the getHome path, so the banner call's sample is not in it.
 */
package com.garrira.android.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.config.ConfigStorage;
import com.garrira.android.v2.app.api.HomeApi;
import com.garrira.android.v2.app.api.entity.other.HomeJsonDataModel;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.LoopbackHttpsProxy;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.HashMap;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Network samples: whitelisted service calls are batched and gzip-posted to the sample host; others are dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CatReporterTest {
    @Rule
    public final LocalServer local = new LocalServer();
    @Rule
    public final LoopbackHttpsProxy catHost = new LoopbackHttpsProxy("mcat.example");

    @Test
    public void sixteenQueuedSamplesAndOneMoreArePostedAsOneGzipBatch() throws Exception {
        // The switch is stored before CatConfig.refresh, so the refresh reads the new value.
        ConfigStorage.putString("flowSwitch", "{\"catSwitch\":true}");
        CatConfig.refresh();
        // The callback is empty because only the outgoing request and its sample matter.
        ApiClient.request(HomeApi.class).getHomeBanners(new HashMap<String, String>(), new ResponseCallback<JsonModel>() {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
            }
        });
        // A non-null record under "M6009" shows that the banner call did reach the local server.
        assertNotNull(local.request("M6009"));
        // Seventeen identical calls, so the batch the sample host receives must count each one.
        for (int i = 0; i < 17; i++) {
            ApiClient.request(HomeApi.class).getHome(new HashMap<String, String>(), new ResponseCallback<HomeJsonDataModel>() {
                @Override
                public void onMappSuccess(HomeJsonDataModel model, ResponseInfo info) {
                }
            });
        }

        // A null result means nothing reached the sample host, which the assert reports as "no
        // batch posted".
        RecordedRequest request = catHost.takeRequest();
        assertNotNull("no batch posted", request);
        assertEquals("POST", request.getMethod());
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        // The GZIPInputStream undoes the gzip encoding checked above, and the "\\A" delimiter
        // makes Scanner return the whole stream as one token.
        String body = new Scanner(new GZIPInputStream(request.getBody().inputStream()), "UTF-8").useDelimiter("\\A").next();
        JSONArray samples = new JSONObject(body).getJSONArray("data");
        assertEquals(17, samples.length());
        for (int i = 0; i < samples.length(); i++) {
            // Every entry must carry the getHome path, so a stray banner sample in the batch would
            // fail here.
            assertEquals("/mapp/service/public/M6003", samples.getJSONObject(i).getString("url"));
        }
    }
}
