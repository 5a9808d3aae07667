package com.garrira.android.fragment.inforetrieve;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.PwdInputLayout;
import com.garrira.android.user.R;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Change login password, route modifyloginpassword: both passwords go encrypted with the lower-cased captcha (M7318); success is told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LoginPwdModifyWithOldPwdFragmentTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Depth-first search that returns true at the first TextView containing the text; it is needed
     * because the toast's text sits somewhere inside a custom view tree.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void encryptedPasswordsAndCaptchaAreSent() throws Exception {
        // JsBridge is initialised and set to NATIVE mode before the page exists, so the click
        // below encrypts with that mode.
        JsBridge.init();
        JsBridge.setMode(JsBridge.EncryptMode.NATIVE);
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // route returns the intent the scheme URL starts; null means nothing handled the route.
        Intent started = LocalServer.route(top, "garrira://modifyloginpassword");
        assertNotNull("route opened nothing", started);
        // The host class is taken from the intent at run time, so the test works whichever
        // FragmentActivity serves the route.
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), started).setup().get();
        LoginPwdModifyWithOldPwdFragment page = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            // The last matching fragment wins; if none matches, the assertNotNull below fails.
            if (f instanceof LoginPwdModifyWithOldPwdFragment) page = (LoginPwdModifyWithOldPwdFragment) f;
        }
        assertNotNull(page);
        View view = page.getView();
        ((PwdInputLayout) view.findViewById(R.id.login_pwd_reset_old)).getEditText().setText("old12345");
        ((PwdInputLayout) view.findViewById(R.id.login_pwd_reset_new)).getEditText().setText("new12345");
        ((BasicEditItem) view.findViewById(R.id.login_pwd_reset_code)).getEditText().setText(" AbCd ");
        // As after typing: the captcha field holds the focus.
        org.robolectric.Shadows.shadowOf(host).setCurrentFocus(((BasicEditItem) view.findViewById(R.id.login_pwd_reset_code)).getEditText());
        view.findViewById(R.id.btn_login_pwd_confirm).performClick();

        // The body is looked up by the request key M7318 on the local server.
        String sent = local.request("M7318");
        assertNotNull("no password request", sent);
        // Neither "old12345" nor "new12345" may appear in plain text, and the captcha " AbCd "
        // must arrive as "abcd", trimmed and lower-cased.
        assertTrue(sent, sent.contains("newLoginPassword") && sent.contains("\"imageCheckCode\":\"abcd\"")
                && !sent.contains("old12345") && !sent.contains("new12345"));
        // The toast may appear only after the response is handled, so the test polls and matches
        // the text inside the toast's view rather than the toast itself.
        assertTrue("no success toast", LocalServer.await(() -> ShadowToast.getLatestToast() != null
                && hasText(ShadowToast.getLatestToast().getView(), "登录密码修改成功")));
    }

    @Test
    public void pageLeftWithNoFieldFocusedPausesQuietly() throws Exception {
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://modifyloginpassword");
        // Nothing is asserted; the test fails only if pausing the page throws.
        Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), started).setup().pause();
    }
}
