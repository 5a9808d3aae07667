/*
 * Reaches step 2 of fast registration the way a fresh install does. RouteFacade.goLogin runs with
 * UserFacade and FinanceAppFacade on the bus, and LocalServer answers M7332 with status "0". The
 * first test fills in the code and the password and checks the M7330 request and the login that
 * follows. The second taps an agreement link and reads the arguments of the protocol page that
 * opens. Both facades are registered for each test and unregistered afterwards. The login state is
 * reset afterwards, because GlobalApp.user is shared by all tests.
 */
package com.garrira.android.activity.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.widget.TextView;

import com.garrira.android.activity.FastRegisterActivity;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.entity.ClickableLink;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.PwdInputLayout;
import com.garrira.android.user.R;
import com.garrira.android.v2.app.common.ui.fragment.ProtocolsFragment;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.user.UserFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fast registration as a fresh install opens it (UserFacade/goLogin): step 1 checks the number
 * (M7332), step 2 registers with the code and the encrypted password (M7330) and logs in; its
 * agreement links open the protocol page with their own title and address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FastRegisterFragmentStep2Test {

    /**
     * A JUnit rule, so the server is set up and torn down around each test method.
     */
    @Rule
    public LocalServer local = new LocalServer();
    // Registered on the bus as the application delegate registers them.
    private final UserFacade users = new UserFacade();
    private final FinanceAppFacade finance = new FinanceAppFacade();

    @Before
    public void setUp() {
        EventBus2.getInstance().registerTarget(users);
        EventBus2.getInstance().registerTarget(finance);
    }

    @After
    public void tearDown() {
        EventBus2.getInstance().unregister(users);
        EventBus2.getInstance().unregister(finance);
        GlobalApp.user.setLoginState(false);
    }

    private FastRegisterFragmentStep2 openStep2() throws Exception {
        // A status of "0" from the number check is what moves step 1 on to step 2.
        local.answer("M7332", "{\"status\":\"0\"}");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // With both extra arguments null, goLogin is expected to start FastRegisterActivity; the
        // next line checks that.
        RouteFacade.goLogin(top, null, null);
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(FastRegisterActivity.class.getName(), started.getComponent().getClassName());
        final FastRegisterActivity activity = Robolectric.buildActivity(FastRegisterActivity.class, started).setup().get();
        Fragment step1 = activity.getSupportFragmentManager().getFragments().get(0);
        ((BasicEditItem) step1.getView().findViewById(R.id.fast_register_phone)).getEditText().setText("13800001111");
        step1.getView().findViewById(R.id.fast_register_next).performClick();
        // A one-element array holds the result, because the lambda can only assign into an
        // effectively final holder.
        final FastRegisterFragmentStep2[] step2 = new FastRegisterFragmentStep2[1];
        assertTrue("step 2 not shown", LocalServer.await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Only a fragment whose view already exists is accepted, so the findViewById calls
                // that follow cannot hit a null view.
                if (f instanceof FastRegisterFragmentStep2 && f.getView() != null) step2[0] = (FastRegisterFragmentStep2) f;
            }
            return step2[0] != null;
        }));
        return step2[0];
    }

    @Test
    public void step2RegistersWithTheEncryptedPasswordAndLogsIn() throws Exception {
        // The bridge is initialised and set to NATIVE mode before the page opens and the password
        // is typed in.
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // Answers the registration with resultId "00" and userId "u7"; the user id is expected to
        // become GlobalApp's user id.
        local.answer("M7330", "{\"resultId\":\"00\",\"userId\":\"u7\","
                + "\"userOverview\":{\"username\":\"newbie\",\"mobileNo\":\"13800001111\",\"isNewUser\":\"1\"}}");
        FastRegisterFragmentStep2 step2 = openStep2();
        ((BasicEditItem) step2.getView().findViewById(R.id.code)).getEditText().setText("1234567");
        ((PwdInputLayout) step2.getView().findViewById(R.id.fast_register_password)).getEditText().setText("abc12345");
        step2.getView().findViewById(R.id.fast_register_btn_register).performClick();

        String sent = local.request("M7330");
        // If the request is missing, the failure message lists every request the server recorded.
        assertNotNull(String.valueOf(local.requests), sent);
        // The number and the code must be sent in plain text and a password field must be present,
        // but "abc12345" must not appear anywhere, so the password leaves the app in a transformed
        // form.
        assertTrue(sent, sent.contains("\"mobileNo\":\"13800001111\"") && sent.contains("\"phoneCheckCode\":\"1234567\"")
                && sent.contains("\"password\":\"") && !sent.contains("abc12345"));
        // The login happens after the reply, off the test thread, so the test waits for it.
        assertTrue("not logged in", LocalServer.await(() -> GlobalApp.user.isLoggedIn()));
        assertEquals("u7", GlobalApp.user.getUserId());
    }

    @Test
    public void agreementLinkOpensTheProtocolPageWithItsTitleAndAddress() throws Exception {
        FastRegisterFragmentStep2 step2 = openStep2();
        TextView agreement = (TextView) step2.getView().findViewById(R.id.fast_register_agreement);
        Spanned text = (Spanned) agreement.getText();
        // Takes the second ClickableLink span that getSpans returns; the title checked below ties
        // it to the service agreement.
        ClickableLink link = text.getSpans(0, text.length(), ClickableLink.class)[1];
        link.onClick(agreement);

        final FastRegisterActivity host = (FastRegisterActivity) step2.getActivity();
        final Fragment[] page = new Fragment[1];
        assertTrue("protocol page not shown", LocalServer.await(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof ProtocolsFragment) page[0] = f;
            }
            return page[0] != null;
        }));
        // The protocol page's LAST_PAGE_DATA argument is a JSON text holding the page address and
        // the navigation bar title.
        JSONObject data = new JSONObject(page[0].getArguments().getString("LAST_PAGE_DATA"));
        assertEquals("https://m.provider.example/m-h5/pages/lzgfwxy", data.getString("webUrl"));
        assertEquals("远帆资产服务协议", data.getString("naviBarTitle"));
    }
}
