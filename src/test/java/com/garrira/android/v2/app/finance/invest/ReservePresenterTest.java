/*
 * Exercises a booking presenter over a MockWebServer in two flows. The detail flow sends M6125
 * with bookingPlanId B7 and a null product id. The page callback must receive the parsed fee and
 * risk tip, and it must log its onFinished call before onComplete. The pay flow sends M8110 with
 * sid S1, then M8085 with sid S2. The confirm callback must get the payment model and then the
 * success model. A helper polls the main looper until enough complete entries are logged.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;

import com.garrira.android.DebugConfig;
import com.garrira.android.v2.app.api.entity.finance.ReserveDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.base.net.NetTestApp;
import com.garrira.android.v2.base.net.NetworkSync;
import com.garrira.android.v2.base.net.model.JsonModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Booking requests against a local server: the page detail (M6125) with a missing product id left
 * out, and the pay flow: payment info (M8110) for the booking's sid, then the result (M8085).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class ReservePresenterTest {

    /**
     * Queued answers are served in request order, so serve calls must match the order in which the
     * presenter sends its requests.
     */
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
        NetworkSync.garriraHost = null;
        DebugConfig.httpsEnabled = true;
        NetworkSync.sync();
    }

    /**
     * JUnit builds a new instance for each test, so both lists start empty in each test.
     */
    private final List<String> events = new ArrayList<String>();
    private final List<JsonModel> models = new ArrayList<JsonModel>();

    /**
     * One page callback shared by every presenter in a test; onSuccess keeps the models and the
     * other methods log a word.
     */
    private final LoadCallback page = new LoadCallback() {
        @Override
        public void onSuccess(JsonModel model) {
            models.add(model);
        }

        @Override
        public void onFinished(boolean success, String msg) {
            // Each onFinished call is logged as start, so a pair "start, complete" marks one
            // finished request in the expected lists.
            events.add("start");
        }

        @Override
        public void onFailure2(JsonModel model) {
            events.add("failure");
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }
    };

    /**
     * Wraps a result in the success envelope and queues it; for example, serve("{}") queues
     * {"code":"0000","message":"","result":{}}.
     */
    private void serve(String result) {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}"));
    }

    /**
     * Polls until events holds count complete entries, or until 300 rounds of 10 ms (about three
     * seconds) pass. It does not fail on timeout, so the assertions after it report the missing
     * callback.
     */
    private void awaitComplete(int count) throws Exception {
        for (int i = 0; i < 300 && java.util.Collections.frequency(events, "complete") < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * The body is decoded as UTF-8 form data, so JSON inside it can be matched as plain text such
     * as "sid":"S1".
     */
    private static String body(RecordedRequest request) throws Exception {
        return URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
    }

    @Test
    public void reserveDetailReachesThePage() throws Exception {
        serve("{\"fee\":\"1.00\",\"riskTip\":\"medium\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The last argument is the null product id that must be left out of the request.
        new ReservePresenter(page, activity).loadReserveDetail("B7", "2", "R3", null);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String body = body(request);
        assertTrue(body, body.contains("requestCode=M6125"));
        assertTrue(body, body.contains("\"bookingPlanId\":\"B7\""));
        // The null product id leaves the key out entirely; it is not sent as empty or null.
        assertFalse(body, body.contains("productId"));
        awaitComplete(1);
        // The cast shows that the M6125 answer reaches onSuccess as a ReserveDetailJsonDataModel.
        ReserveDetailJsonDataModel detail = (ReserveDetailJsonDataModel) models.get(0);
        assertEquals("1.00", detail.fee);
        assertEquals("medium", detail.riskTip);
        assertEquals("[start, complete]", events.toString());
    }

    @Test
    public void payGivesThePaymentInfoThenTheResult() throws Exception {
        // Both answers are queued up front: the first serves M8110 and the second serves M8085.
        serve("{\"sid\":\"S2\",\"isNeedOtp\":\"2\"}");
        serve("{\"productId\":\"P9\",\"investPeriod\":3}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<JsonModel> results = new ArrayList<JsonModel>();
        ModelCallback confirmPage = new ModelCallback() {
            @Override
            public void onResult(JsonModel model) {
                results.add(model);
            }
        };
        ReservePresenter presenter = new ReservePresenter(page, activity);

        // Requests payment info for sid S1 and amount 100.00; the answer's sid S2 is then passed
        // to submitReserve.
        presenter.loadInvestPayment(confirmPage, "S1", "100.00", true, "2");
        String pay = body(server.takeRequest(5, TimeUnit.SECONDS));
        // Waits for the first complete before submitting, so the next takeRequest gets M8085 and
        // results keeps its order.
        awaitComplete(1);
        presenter.submitReserve(confirmPage, new JSONObject().put("sid", "S2"));
        String submit = body(server.takeRequest(5, TimeUnit.SECONDS));
        awaitComplete(2);

        assertTrue(pay, pay.contains("requestCode=M8110") && pay.contains("\"sid\":\"S1\""));
        assertTrue(submit, submit.contains("requestCode=M8085") && submit.contains("\"sid\":\"S2\""));
        // Both models go to the confirm page's onResult, while page still logs start and complete
        // for each of the two requests.
        assertEquals("S2", ((ProductInvestPaymentJsonDataModel) results.get(0)).sid);
        assertEquals("P9", ((ProductInvestSuccessJsonDataModel) results.get(1)).productId);
        assertEquals(2, results.size());
        assertEquals("[start, complete, start, complete]", events.toString());
    }
}
