/*
 * Passes reply strings to SmsSendResult.resolveResponse and reads its success field.
 */
package com.garrira.android.invitation.serverinvitation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The invitation SMS reply counts as sent only for subcode "00", whatever the envelope code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmsSendResultTest {

    /**
     * A new result is made for each reply, so a success from an earlier reply cannot carry over.
     */
    private static boolean sent(String reply) {
        SmsSendResult result = new SmsSendResult();
        result.resolveResponse(reply);
        return result.success;
    }

    @Test
    public void onlySubcode00IsASuccess() {
        assertTrue(sent("{\"code\":\"0000\",\"subcode\":\"00\",\"result\":{}}"));
        assertFalse(sent("{\"code\":\"0000\",\"subcode\":\"01\",\"result\":{}}"));
        // A reply with no subcode at all is also not a success.
        assertFalse(sent("{\"code\":\"0000\",\"result\":{}}"));
    }
}
