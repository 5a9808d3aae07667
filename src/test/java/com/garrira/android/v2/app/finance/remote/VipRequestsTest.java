/*
 * Checks that loadVipAgent sends its request to the account getVipAgent path and hands the parsed
 * reply to its callback. The LocalServer rule serves the JSON registered with answer and records
 * what arrives; the callback stores the model in a one-slot array that the await polls.
 */
package com.garrira.android.v2.app.finance.remote;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.v2.app.api.entity.other.VipAgentJsonDataModel;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.ResponseCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The account tab's VIP agent: a GET of getVipAgent parsed into VipAgentJsonDataModel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class VipRequestsTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void vipAgentReplyIsParsed() throws Exception {
        local.answer("getVipAgent", "{\"isShow\":\"1\",\"title\":\"VIP manager\"}");
        // A one-element array lets the anonymous callback write the result and the lambda below
        // read it.
        final VipAgentJsonDataModel[] got = new VipAgentJsonDataModel[1];
        VipRequests.loadVipAgent(new ResponseCallback<VipAgentJsonDataModel>() {
            @Override
            public void onMappSuccess(VipAgentJsonDataModel model, ResponseInfo info) {
                got[0] = model;
            }
        });

        assertNotNull(local.request("/api/m-my/service/account/getVipAgent"));
        // Polls until the callback has stored a model; the message is shown if it never does.
        assertTrue("no reply parsed", LocalServer.await(() -> got[0] != null));
        assertEquals("1", got[0].isShow);
        assertEquals("VIP manager", got[0].title);
    }
}
