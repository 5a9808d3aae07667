/*
 * Tests the bus post MyAccountFacade/goSecurityFragment. A dispatcher-backed server answers M2111
 * with user info and answers every other path with an empty success result. The post must start an
 * activity; that activity is built from its intent, and the test polls until an
 * AccountSettingsFragment shows abc in its account_name view. setUp registers the facade and logs
 * the user in, and tearDown undoes both and shuts the server down.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.NetworkSync;
import com.google.image.ImageDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Account settings as bus MyAccountFacade/goSecurityFragment opens them: the M2111 user name is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AccountSettingsFragmentTest {

    private MockWebServer server;
    private final MyAccountFacade facade = new MyAccountFacade();

    @Before
    public void setUp() throws Exception {
        // ImageDisplayer is set up with the application first, ahead of any page the test builds.
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        // A dispatcher answers any number of requests in any order, unlike a queue, so calls other
        // than M2111 still get a success envelope with an empty result.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String result = request.getPath().contains("M2111")
                        ? "{\"userInfo\":{\"userName\":\"abc\",\"mobileNoSecret\":\"138****1111\",\"level\":\"5\"}}" : "{}";
                return new MockResponse().setBody("{\"code\":\"0000\",\"message\":\"\",\"result\":" + result + "}");
            }
        });
        server.start();
        DebugConfig.httpsEnabled = false;
        NetworkSync.garriraHost = server.getHostName() + ":" + server.getPort();
        NetworkSync.sync();
        // The user is logged in and the facade registered before the post; tearDown reverses both.
        GlobalApp.user.setLoginState(true);
        EventBus2.getInstance().registerTarget(facade);
    }

    @After
    public void tearDown() throws Exception {
        EventBus2.getInstance().unregister(facade);
        server.shutdown();
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void busKeyShowsTheAnsweredUserName() throws Exception {
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus2.getInstance().post("MyAccountFacade/goSecurityFragment", top);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records but does not launch the started activity, so its intent is read
        // here.
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull("bus key opened nothing", started);
        // The activity class is taken from the intent by name and built with reflection;
        // asSubclass throws ClassCastException if it is not a FragmentActivity.
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(FragmentActivity.class), started).setup().get();
        TextView name = null;
        // The loop continues while the view is missing or does not yet read abc, for up to 300
        // passes, idling and sleeping 10 ms each time.
        for (int i = 0; i < 300 && (name == null || !"abc".equals(name.getText().toString())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                // Only an AccountSettingsFragment whose view has been created is read; other
                // fragments are ignored.
                if (f instanceof AccountSettingsFragment && f.getView() != null) name = (TextView) f.getView().findViewById(R.id.account_name);
            }
            Thread.sleep(10);
        }
        assertNotNull(name);
        assertEquals("abc", name.getText().toString());
    }
}
