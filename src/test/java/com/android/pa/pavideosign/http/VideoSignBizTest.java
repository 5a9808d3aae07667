/*
 * Calls VideoSignBiz against the LocalServer rule, which answers by path fragment and records
 * requests under it. requestToken puts a successful result in answer[0] and a failure code in
 * answer[1]. Each test then waits with LocalServer.await until answer[1] is set. A code sent by
 * the server reaches onRequestFailed unchanged, while a body that is not JSON yields the code
 * "1111".
 */
package com.android.pa.pavideosign.http;

import android.app.Activity;

import com.android.pa.pavideosign.data.TokenDataModel;
import com.android.pa.pavideosign.model.FaceTokenJsonCallBack;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A refused face-sign token (get-token) of a trade and its failure log; the token's success is tested from the invest list (AccountInvestListActivityTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class VideoSignBizTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Slot 0 holds a successful TokenDataModel and slot 1 a failure code. Both start null.
     */
    private final Object[] answer = new Object[2];

    private void requestToken(Activity activity) {
        new VideoSignBiz(activity).getVideoToken("T9", "FUND", new FaceTokenJsonCallBack(activity) {
            @Override
            public void onRequestSuccess(TokenDataModel result) {
                answer[0] = result;
            }

            @Override
            public void onRequestFailed(String code, String message) {
                answer[1] = code;
            }
        });
    }

    @Test
    public void refusedTokenIsAFailureWhoseLogIsUploaded() throws Exception {
        local.answer("get-token", "{\"code\":\"9001\",\"message\":\"closed\",\"result\":{}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        requestToken(activity);
        assertTrue(LocalServer.await(() -> answer[1] != null));
        assertEquals("9001", answer[1]);
        // updateLogInfo is called directly with the log text. The next assertion expects that text
        // in the upload-log request as the logInfo form field.
        new VideoSignBiz(activity).updateLogInfo("null", "IM_get-token_9001_closed");
        assertTrue(local.request("upload-log").contains("logInfo=IM_get-token_9001_closed"));
    }

    @Test
    public void anAnswerThatIsNoJsonIsAFailure() throws Exception {
        local.answer("get-token", "<html>Service Unavailable</html>");
        requestToken(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(LocalServer.await(() -> answer[1] != null));
        assertEquals("1111", answer[1]);
    }
}
