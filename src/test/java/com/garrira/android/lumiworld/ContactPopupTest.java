/*
 * Checks ContactPopup against LocalServer answers for M5024, which returns the notice, and M5025,
 * which takes the confirm. With resultId 01 the popup shows the fetched HTML in a WebView, and its
 * button sends M5025 and fires the listener. With resultId 00 the listener fires without a popup
 * and the phone is marked confirmed. Confirmed phones are stored in SharedPrefsHelper under
 * contact_confirm, each number preceded by a | sign.
 */
package com.garrira.android.lumiworld;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.garrira.android.R;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points goods contact notice: the fetched HTML is shown, confirming it fires the listener; a notice already confirmed keeps the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ContactPopupTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void fetchedNoticeIsShownAndConfirmSubmits() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Counts listener calls so that exactly one fire can be checked.
        final AtomicInteger confirmed = new AtomicInteger();
        final ContactPopup popup = new ContactPopup(host, confirmed::incrementAndGet);
        // Both answers are set before showContactInfo, which starts the fetch.
        local.answer("M5024", "{\"resultId\":\"01\",\"content\":\"<p>Call 95511</p>\"}");
        local.answer("M5025", "{\"resultId\":\"00\"}");
        popup.showContactInfo();
        assertTrue("notice not shown", LocalServer.await(popup::isShowing));
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WebView web = content.findViewById(R.id.window_content);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Call 95511</p>"));
        // Progress 100 is reported by hand, after which the progress bar must be gone.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, content.findViewById(R.id.progress_bar).getVisibility());

        content.findViewById(R.id.window_button).performClick();
        assertFalse(popup.isShowing());
        // The M5025 request must have been sent by the button click.
        assertNotNull("no confirm request", local.request("M5025"));
        assertTrue("listener not fired", LocalServer.await(() -> confirmed.get() == 1));
    }

    @Test
    public void alreadyConfirmedNoticeSavesThePhoneWithoutPopup() throws Exception {
        // The user's mobile number is the phone the popup marks as confirmed.
        GlobalApp.user.setMobileNo("13800000001");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final AtomicInteger confirmed = new AtomicInteger();
        ContactPopup popup = new ContactPopup(host, confirmed::incrementAndGet);
        local.answer("M5024", "{\"resultId\":\"00\",\"content\":\"<p>x</p>\"}");
        // The phone starts unconfirmed, so only the 00 answer can mark it.
        assertFalse(ContactPopup.isConfirmed("13800000001"));
        popup.showContactInfo();
        assertTrue(LocalServer.await(() -> confirmed.get() == 1));
        assertFalse(popup.isShowing());
        assertTrue(ContactPopup.isConfirmed("13800000001"));
        // Saving an already confirmed phone adds nothing. The stored string lists each number
        // once, in the order it was first saved.
        ContactPopup.saveConfirmed("13800000001");
        ContactPopup.saveConfirmed("13800000002");
        assertTrue(ContactPopup.isConfirmed("13800000002"));
        assertEquals("|13800000001|13800000002", com.garrira.android.cache2.SharedPrefsHelper.getInstance().getStringOrDefault("contact_confirm", ""));
    }
}
