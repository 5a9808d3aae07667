/*
 * Opens quick bind through JumpRouter into a RootControllerActivity, with all of the app's HTTP
 * pointed at a MockWebServer. The server's dispatcher records each request's path and decoded body
 * in a shared list and answers every request with the same success JSON. The test polls the host's
 * fragments until the page is shown and the M3009 query was sent. It then fills in the phone and
 * code fields and confirms. It expects the M8119 request, the success fragment, and the new mobile
 * number stored on the global user.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import service.garrira.common.RootControllerActivity;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetworkSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick bind as the invest preparation opens it: the card's channels are asked (M3009), and the
 * SMS code confirmed (M8119) leads to the success page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class QuickBindCardFragmentTest {

    private MockWebServer server;
    /**
     * The dispatcher adds to this list on the server's thread while the test reads it, hence a
     * copy-on-write list.
     */
    private final List<String> sent = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // URL-decoding the form body lets JSON fields such as
                    // "phoneCheckCode":"123456" be matched as plain text. If reading or decoding
                    // fails, only the path is kept.
                    sent.add(request.getPath() + " " + URLDecoder.decode(request.getBody().readUtf8(), "UTF-8"));
                } catch (Exception e) {
                    sent.add(request.getPath());
                }
                // A single answer serves every request, so the resultId "00" and bankAccountId
                // "b9" also reach both M3009 and M8119.
                return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":{\"resultId\":\"00\",\"bankAccountId\":\"b9\"}}");
            }
        });
        server.start();
        // HTTPS is turned off, since MockWebServer speaks plain HTTP here.
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        // Called after changing the host, so network settings take up the mock server's address.
        NetworkSync.sync();
        GlobalApp.user.setLoginState(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        GlobalApp.user.setLoginState(false);
    }

    private boolean sentCode(String code) {
        // Iterates over a copy, so one check sees a fixed set of requests even while new ones
        // arrive.
        for (String s : new ArrayList<String>(sent)) if (s.contains(code)) return true;
        return false;
    }

    @Test
    public void confirmedCodeOpensTheSuccessPage() throws Exception {
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Passes the card number that sentCode later looks for in the M3009 body.
        JumpRouter.with(top).extras(QuickBindCardFragment.createArguments("6222000011112222", "ICBC", "ICBC", "1", "5000", null))
                .fragment(QuickBindCardFragment.class).startIn(RootControllerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(top).getNextStartedActivity();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        QuickBindCardFragment page = null;
        // Polls for up to 300 rounds of 10 ms, about 3 seconds. It stops once the page has a view
        // and M3009 has been sent.
        for (int i = 0; i < 300 && (page == null || !sentCode("M3009")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof QuickBindCardFragment && f.getView() != null) page = (QuickBindCardFragment) f;
            }
            Thread.sleep(10);
        }
        assertNotNull(page);
        assertTrue(String.valueOf(sent), sentCode("M3009") && sentCode("6222000011112222"));

        ((BasicEditItem) page.getView().findViewById(R.id.phone)).getEditText().setText("13800001111");
        ((BasicEditItem) page.getView().findViewById(R.id.code)).getEditText().setText("123456");
        page.getView().findViewById(R.id.btn_confirm).performClick();
        Fragment success = null;
        for (int i = 0; i < 300 && success == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof QuickBindSuccessFragment) success = f;
            }
            Thread.sleep(10);
        }
        // Checks both the request code and the exact code field in its body.
        assertTrue(String.valueOf(sent), sentCode("M8119") && sentCode("\"phoneCheckCode\":\"123456\""));
        assertNotNull("success page not shown", success);
        // The phone number typed in the field is expected to be stored on the global user after
        // the success.
        assertEquals("13800001111", GlobalApp.user.getMobileNo());
    }
}
