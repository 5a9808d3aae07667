/*
 * Drives the salaryinvesthome route through the intro page and its share flow. Two replies are
 * queued in the order the page asks for them, M3153 then M6115, because the rig's server hands
 * replies out first in, first out. The M6115 request must carry the productId taken from the M3153
 * reply. Once both replies are handled, the test checks the intro texts and the share button
 * label. The button opens the share dialog, and picking the WeChat entry there must start an
 * ACTION_SEND intent built from the M6115 title and link.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.PlatformGridView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.ui.activity.PayCardActivity;
import com.garrira.android.v2.base.net.NetTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Introduction: route salaryinvesthome shows the M3153 intro; the share button
 * asks M6115 and hands its title and link to the WeChat share stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class PayCardIntroduceFragmentTest {

    private final PayCardTestRig rig = new PayCardTestRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void introShowsAndShareGoesToWechat() throws Exception {
        rig.answer("{\"planSwitch\":true,\"productId\":\"p1\",\"shareProductCategory\":\"901\",\"productName\":\"Fund A\","
                + "\"notification\":{\"title\":\"Pay day plan\",\"steps\":[\"one\",\"two\",\"three\"]}}");
        // The title holds a $$ marker. The subject asserted later shows it replaced by the M3153
        // productName, so "Buy $$ now" becomes "Buy Fund A now".
        rig.answer("{\"sharable\":true,\"shareName\":\"Share it\",\"title\":\"Buy $$ now\",\"content\":\"c\","
                + "\"shareLink\":\"https://example.com/s?x=1\",\"currentDate\":\"2024\"}");
        PayCardActivity page = rig.open("garrira://salaryinvesthome?needlogin=1");
        assertTrue(rig.nextRequest().contains("requestCode=M3153"));
        String share = rig.nextRequest();
        assertTrue(share.contains("requestCode=M6115"));
        assertTrue(share.contains("\"productId\":\"p1\""));
        // Two served requests plus idling lets both replies be applied before the texts are read.
        rig.awaitRequests(2);
        assertEquals("Pay day plan", ((TextView) page.findViewById(R.id.introduce_main_title_tv)).getText().toString());
        // The last of the three notification steps lands in the roll-out text view.
        assertEquals("three", ((TextView) page.findViewById(R.id.introduce_roll_out_tv)).getText().toString());

        PayCardIntroduceFragment intro = PayCardTestRig.find(page, PayCardIntroduceFragment.class);
        // The button's label comes from shareName in the M6115 reply.
        assertEquals("Share it", intro.getTitleView().getRightTv().getText().toString());
        intro.getTitleView().getRightContainer().performClick();
        Dialog grid = ShadowDialog.getLatestDialog();
        PlatformGridView platforms = (PlatformGridView) grid.findViewById(com.garrira.android.component.R.id.share_gridView);
        // The grid is scanned rather than clicked at a fixed position, so the check holds whatever
        // order or number of platforms the adapter lists. Only the entry whose name equals
        // Wechat.NAME is clicked.
        for (int i = 0; i < platforms.getAdapter().getCount(); i++) {
            Object logo = platforms.getAdapter().getItem(i);
            if (logo instanceof Platform && Wechat.NAME.equals(((Platform) logo).getName())) {
                platforms.performItemClick(null, i, i);
            }
        }
        // Idling runs any work the click posted to the main looper before the started activity is
        // read.
        PayCardTestRig.idle();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Buy Fund A now", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the link's prefix is checked: a productInfo query parameter is appended whose value
        // is not pinned here.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.com/s?x=1&productInfo="));
    }
}
