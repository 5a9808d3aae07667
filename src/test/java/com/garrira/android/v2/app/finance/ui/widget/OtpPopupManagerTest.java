/*
 * Drives the trading-password popup with OTP from end to end: an H5 page is launched in a
 * RootControllerActivity, a JS call asks for the popup, and the reply sent to the page is checked.
 * The M8008 answer supplies the OTP type, and the user types a code and a password into the popup.
 * A hidden RSA WebView encrypts the password, and the result goes back into the page as a call of
 * the named JS callback. The popup itself is reached through the OtpPopupManager singleton.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.BasicEditPasswordItem;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.bridge.AndroidBridgeOld;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/** An H5 page's show_trading_pwd_view with OTP: the popup asks for the code and password and answers the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class OtpPopupManagerTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void theOtpPopupSendsTheCodeAndEncryptedPasswordBackToThePage() throws Exception {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        EventBus2.getInstance().registerTarget(new MyAccountFacade());
        // The OTP settings answer: otpType 1 is the value the page later receives back as otpType.
        local.answer("M8008", "{\"otpType\":\"1\",\"otpSwitchFlag\":\"1\",\"tokenStatus\":\"0\"}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // setUseRootActivity(true) goes with building a RootControllerActivity from the recorded
        // Intent in the next lines.
        H5PageBuilder.of(caller).setWebPage("买入", "https://m.zeta.example/buy").setUseRootActivity(true).launch();
        Intent started = shadowOf(caller).getNextStartedActivity();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The H5 controller is the host's top fragment; the final reply is evaluated in its web
        // view.
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());

        // The JSON a page would send through its bridge: isNeedOTP 1 asks for the code field,
        // callBack names the function to answer, and titleName sets the popup title.
        page.jvWebViewDidCallFromJS("{\"module\":\"Common\",\"task\":\"show_trading_pwd_view\",\"isNeedOTP\":\"1\","
                + "\"callBack\":\"onPwd\",\"titleName\":\"输入交易密码\"}");
        shadowOf(Looper.getMainLooper()).idle();
        OtpPopupManager popup = OtpPopupManager.getInstance();
        assertTrue(popup.isShowing());
        View content = popup.getPopupWindow().getContentView();
        assertEquals("输入交易密码", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertNotNull(local.request("M8008"));
        // The password section is waited for before typing, because it appears only after the
        // M8008 answer is handled.
        LocalServer.await(() -> content.findViewById(R.id.input_pwd_layout).getVisibility() == View.VISIBLE);

        ((BasicEditItem) content.findViewById(R.id.code)).getEditText().setText("1234567");
        ((BasicEditPasswordItem) content.findViewById(R.id.pwd)).getEditText().setText("abc123");
        // Advancing the main looper by one second lets delayed work from the text changes run
        // before the confirm click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        content.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Encryption runs in a separate WebView inside the popup; the confirm click must have
        // evaluated a call that passes the plain password to rsaBdg.
        WebView rsa = (WebView) content.findViewById(R.id.wv_rsawebview);
        assertTrue(shadowOf(rsa).getLastEvaluatedJavascript().contains("rsaBdg('abc123'"));

        // The RSA page answers with the encrypted password.
        ((AndroidBridgeOld) shadowOf(rsa).getJavascriptInterface("Android")).GetJsFuncCallBack("ENC");
        // The bridge call above stands for the RSA page returning ENC; once the looper has run,
        // the popup must have answered the H5 page.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(page.getJvWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onPwd("));
        // The callback's argument is taken from just after "onPwd(" up to the last ")" and parsed
        // as JSON; for onPwd({...}) that is the object.
        JSONObject reply = new JSONObject(js.substring("onPwd(".length(), js.lastIndexOf(')')));
        // The code comes from the input and otpType from M8008, while the password is the
        // encrypted text, not the typed one.
        assertEquals("1234567", reply.getString("otpCode"));
        assertEquals("1", reply.getString("otpType"));
        assertEquals("ENC", reply.getString("password"));
    }
}
