/*
 * Walks the password manager screen from the event bus entry point. A bare activity posts
 * goSecurityFragment, and the started settings activity is built with the open helper. A click on
 * its password-manager row starts the manager activity, which is built the same way. The local
 * server answers each named request with canned JSON, and the system proxy properties set in setUp
 * route the app's HTTP through it. Dialogs are read through ShadowDialog, and hasText searches
 * their view trees for an exact message. The bus target, the proxy properties and the login state
 * are all undone in tearDown.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.app.user.util.LoginPrefs;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.LocalServer;
import com.google.image.ImageDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Password management as the account settings' row opens it: turning the gesture switch on asks for the login
 * password, and the gesture service's "02" answer tells how many tries are left.
 * Turning the face switch off, once confirmed, is stored where the login page reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PasswordManagerFragmentTest {

    /**
     * The rule starts and stops the local server around each test, and both tests read their
     * canned answers and recorded requests from it.
     */
    @Rule
    public final LocalServer local = new LocalServer();
    /**
     * Receives the "MyAccountFacade/..." posts once it is registered on the bus in setUp.
     */
    private final MyAccountFacade facade = new MyAccountFacade();

    @Before
    public void setUp() {
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        GlobalApp.user.setLoginState(true);
        LoginPrefs.setUserName("abc");
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        // The gesture service sits on the app's fixed API host: the local server answers it as the proxy.
        System.setProperty("http.proxyHost", local.server.getHostName());
        // The port has to go with the host; the two together make the proxy that both tests'
        // requests reach.
        System.setProperty("http.proxyPort", String.valueOf(local.server.getPort()));
        // Without this registration the goSecurityFragment post in each test would reach no
        // handler and start nothing.
        EventBus2.getInstance().registerTarget(facade);
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so they are cleared to keep later tests from routing
        // through a server that has stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        EventBus2.getInstance().unregister(facade);
        GlobalApp.user.setLoginState(false);
    }

    /**
     * Builds the activity class named in the intent's component and passes the intent along, so
     * its extras reach that activity. asSubclass throws ClassCastException if the started class is
     * not a FragmentActivity.
     */
    private static FragmentActivity open(Intent started) throws Exception {
        assertNotNull("nothing was started", started);
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), started).setup().get();
    }

    /**
     * Searches the view tree depth-first and returns true on the first TextView whose whole text
     * equals the given text; a partial match does not count.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void gestureSwitchWithAWrongLoginPasswordTellsTheTriesLeft() throws Exception {
        // Answers the user query, whose userName "abc" matches the login name set in setUp.
        local.answer("M2111", "{\"userInfo\":{\"userName\":\"abc\"}}");
        // With errorCount 3 and maxErrorCount 5, the test expects the message below to allow 2
        // more tries, that is 5 minus 3.
        local.answer("gesture-password/set", "{\"code\":\"02\",\"errorCount\":3,\"maxErrorCount\":5}");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus2.getInstance().post("MyAccountFacade/goSecurityFragment", top);
        shadowOf(Looper.getMainLooper()).idle();
        // The intent is consumed from top's started list; a second read would return null.
        FragmentActivity settings = open(shadowOf(top).getNextStartedActivity());
        // The settings view appears only after the asynchronous user query, so the test polls for
        // it.
        assertTrue(LocalServer.await(() -> settings.findViewById(R.id.account_pwd_manager_layout) != null));
        settings.findViewById(R.id.account_pwd_manager_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity manager = open(shadowOf(settings).getNextStartedActivity());
        assertTrue(LocalServer.await(() -> manager.findViewById(R.id.pwd_manager_gesture_login_switch) != null));

        manager.findViewById(R.id.pwd_manager_gesture_login_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("no password dialog", ask);
        ((EditText) ask.findViewById(com.garrira.android.component.R.id.tv_popup_edit)).setText("secret1");
        // Confirms the password dialog; this click triggers the gesture request.
        ask.findViewById(com.garrira.android.component.R.id.btn_right).performClick();

        // Null here means the gesture service was never called.
        String sent = local.request("gesture-password/set");
        assertNotNull("no gesture request", sent);
        assertTrue(sent, sent.contains("password="));
        String message = "登录密码错误，还可输入2次";
        // The dialog must be a new one rather than the password dialog, so the message comes from
        // the service's answer and not from the input prompt.
        assertTrue(LocalServer.await(() -> ShadowDialog.getLatestDialog() != ask
                && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message)));
    }

    @Test
    public void faceSwitchTurnedOffIsStoredForTheLoginPage() throws Exception {
        // The face flag is stored per user name, so this name must match the "abc" checked below.
        GlobalApp.user.setUserName("abc");
        // faceStatus "open" makes the switch start checked, which the assertion after opening the
        // manager checks.
        local.answer("M2111", "{\"userInfo\":{\"userName\":\"abc\"},\"currentUserStatus\":{\"faceStatus\":\"open\"}}");
        // An empty object is enough as the answer for the face switch request.
        local.answer("M7309", "{}");
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus2.getInstance().post("MyAccountFacade/goSecurityFragment", top);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity settings = open(shadowOf(top).getNextStartedActivity());
        assertTrue(LocalServer.await(() -> settings.findViewById(R.id.account_pwd_manager_layout) != null));
        settings.findViewById(R.id.account_pwd_manager_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity manager = open(shadowOf(settings).getNextStartedActivity());
        assertTrue("face switch not shown on", LocalServer.await(() -> manager.findViewById(R.id.pwd_manager_face_login_switch) != null
                && ((android.widget.CompoundButton) manager.findViewById(R.id.pwd_manager_face_login_switch)).isChecked()));
        // The stored flag must start enabled; otherwise the final check could pass without the
        // switch doing anything.
        assertTrue(com.garrira.android.v2.app.user.navigation.LoginNavigator.hasFlagEnabled("abc"));

        manager.findViewById(R.id.pwd_manager_face_login_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("no confirm dialog", ask);
        assertTrue(hasText(ask.getWindow().getDecorView(), "确定关闭人脸识别吗？"));
        // Only the confirm click sends M7309; closing the dialog any other way would leave the
        // flag as it was.
        ask.findViewById(com.garrira.android.component.R.id.btn_right).performClick();

        assertNotNull("no face switch request", local.request("M7309"));
        // The flag is cleared after the asynchronous answer, so the test polls rather than
        // checking once.
        assertTrue(LocalServer.await(() -> !com.garrira.android.v2.app.user.navigation.LoginNavigator.hasFlagEnabled("abc")));
        assertTrue(!((android.widget.CompoundButton) manager.findViewById(R.id.pwd_manager_face_login_switch)).isChecked());
    }
}
