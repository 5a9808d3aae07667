/*
 * Sends UserRequests.login with fields that contain a double quote and a backslash. It then pulls
 * the params field from the form-encoded request body and parses it as JSON. The parse itself
 * fails if any field breaks the string quoting. Each field must also come back unchanged. The
 * reply is an empty result, and the callback does nothing because only the request is checked.
 */
package com.garrira.android.v2.app.user.remote;

import android.app.Activity;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.user.model.LoginRequestModel;
import com.garrira.android.v2.app.user.model.LoginSkipData;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.v2.base.net.ResponseCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The login body is hand-formatted JSON: quotes and backslashes typed in the fields must still give valid JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UserRequestsTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void quotesAndBackslashesStayInsideTheirJsonStrings() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Quotes and backslashes go into the user name, the password and the third field, and "2"
        // is the login flag. Each must survive escaping.
        LoginRequestModel model = new LoginRequestModel("a\"b\\", "p\"w", "c\\d", "2", "key", "info");
        UserRequests.login(model, new LoginSkipData(), activity, new ResponseCallback<LoginJsonDataModel>(activity) {
            @Override
            public void onMappSuccess(LoginJsonDataModel data, ResponseInfo info) {
            }
        });
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no login request", request);
        String body = request.getBody().readUtf8();
        String params = null;
        // The body is form-encoded. The pair starting "params=" is found, and substring(7) drops
        // exactly those 7 characters before URL-decoding.
        for (String pair : body.split("&")) {
            if (pair.startsWith("params=")) params = URLDecoder.decode(pair.substring(7), "UTF-8");
        }
        assertNotNull(body, params);
        // JSONObject throws if a quote or backslash ended a string early, so this line is part of
        // the check.
        JSONObject json = new JSONObject(params);
        assertEquals("a\"b\\", json.getString("userNameLogin"));
        assertEquals("p\"w", json.getString("password"));
        assertEquals("c\\d", json.getString("validNum"));
        assertEquals("2", json.getString("loginFlag"));
    }
}
