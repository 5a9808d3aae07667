/*
 * Shows a push message bar for P_BILL once the SDK has started, finds its text in the activity's
 * window and clicks the text's parent. It then checks the MsgCenterWebviewActivity that was
 * started. The push extra carries the page URL, which must arrive as redirectUrl. It also carries
 * a rand value that MsgCenterManager.shouldRequestByPush accepts afterwards, while another value
 * is refused. The main looper is idled after show so the bar is attached before the search.
 */
package com.pingan.anydoor.nativeui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pingan.anydoor.AnydoorTestServer;
import com.pingan.anydoor.hybrid.activity.MsgCenterWebviewActivity;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;
import com.pingan.anydoor.module.push.model.ADPushMsgInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Push bar: a pushed message shows at the bottom of the screen; a click opens its page in the message centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessageBarTest {

    @Test
    public void pushedMessageBarOpensItsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnydoorTestServer.startSdk(activity);
        ADPushMsgInfo info = new ADPushMsgInfo();
        info.content = "Your bill is ready";
        // adrUrl is the page opened on click, and rand is the key later passed to
        // shouldRequestByPush.
        info.ex = new ADPushMsgInfo.Extra();
        info.ex.adrUrl = "https://anydoor.example/bill.html";
        info.ex.rand = "r-42";

        PushMessageBar.getInstance().show(activity, info, "P_BILL");
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = AnydoorTestServer.find(activity.getWindow().getDecorView(), TextView.class);
        assertNotNull(text);
        assertEquals("Your bill is ready", text.getText().toString());
        ((View) text.getParent()).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MsgCenterWebviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://anydoor.example/bill.html", opened.getStringExtra("redirectUrl"));
        // The page opened from the push may pull the message centre once a day.
        assertTrue(MsgCenterManager.shouldRequestByPush("r-42"));
        assertFalse(MsgCenterManager.shouldRequestByPush("other"));
    }
}
