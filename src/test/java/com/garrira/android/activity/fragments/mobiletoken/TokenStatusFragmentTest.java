/*
 * Checks the two branches of TokenActivity. With a token stored for the logged-in user, six flip
 * controllers show the current TOTP code. Without one, a WebView shows the token status page, and
 * the bridge tasks sent through SkipInto open either QRScanActivity or TokenStepActivity. tearDown
 * resets the login state, which both tests set.
 */
package com.garrira.android.activity.fragments.mobiletoken;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.account.CardInfo2;
import com.garrira.android.activity.QRScanActivity;
import com.garrira.android.activity.TokenActivity;
import com.garrira.android.activity.TokenStepActivity;
import com.garrira.android.cache.UserCache;
import com.garrira.android.cache2.CacheDbManager;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.ui.token.flip.FlipViewController;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.otp.TotpGenerator;

import org.junit.After;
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
 * Mobile token: with a token stored for the logged-in user, the token page flips six digits of the TOTP code;
 * without one it shows the status page, whose scan task opens the QR scanner and any other task the guide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class TokenStatusFragmentTest {

    @After
    public void tearDown() {
        GlobalApp.user.setLoginState(false);
    }

    @Test
    public void storedTokenShowsTheCurrentCode() {
        // Writes the token in three places: the TokenName preference, which must equal the user
        // name "abc", the CacheDbManager store and the cached mobile card, all with the same
        // secret and key.
        GlobalApp.user.setLoginState(true);
        GlobalApp.user.setUserName("abc");
        SharedPrefsHelper.getInstance().saveString("TokenName", "abc");
        CacheDbManager.getInstance().saveToken("JBSWY3DPEHPK3PXP", "k1");
        CardInfo2 card = UserCache.getInstance().getMobileDynCode();
        card.setCardNumber("JBSWY3DPEHPK3PXP");
        card.setIconUrl("k1");
        // The expected codes below are computed for the current time minus the same 1500, the
        // card's update time.
        card.setUpdateTime(1500L);

        // One code is computed just before building the activity and one just after, so the check
        // still passes when a code period ends during setup.
        String before = TotpGenerator.generateTotp(System.currentTimeMillis() - 1500L, "JBSWY3DPEHPK3PXP", "k1");
        TokenActivity activity = Robolectric.buildActivity(TokenActivity.class).setup().get();
        String after = TotpGenerator.generateTotp(System.currentTimeMillis() - 1500L, "JBSWY3DPEHPK3PXP", "k1");

        int[] ids = {R.id.flipviewcontroller1, R.id.flipviewcontroller2, R.id.flipviewcontroller3,
                R.id.flipviewcontroller4, R.id.flipviewcontroller5, R.id.flipviewcontroller6};
        StringBuilder shown = new StringBuilder();
        // Reads the first child TextView of each controller in order, one to six, and joins them
        // into a six-digit string.
        for (int id : ids) {
            FlipViewController digit = (FlipViewController) activity.findViewById(id);
            assertNotNull("digits not shown", digit);
            shown.append(((TextView) ((ViewGroup) digit).getChildAt(0)).getText());
        }
        assertTrue(shown + " vs " + before, shown.toString().equals(before) || shown.toString().equals(after));
    }

    @Test
    public void withoutTokenTheStatusPageShowsAndItsTasksOpenTheScannerOrTheGuide() {
        GlobalApp.user.setLoginState(true);
        // A device id is stored before the page opens.
        DeviceIdUtil.storeDeviceId("d1");
        TokenActivity activity = Robolectric.buildActivity(TokenActivity.class).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.wv_single);
        assertNotNull("status page not shown", page);
        String url = shadowOf(page).getLastLoadedUrl();
        // Only the end of the address is checked; the host part in front of the asset path is not.
        assertTrue(url, url.endsWith("/app/z/token_status.html"));

        // The status fragment is looked up by its TAG, so the tasks below can be sent through the
        // same bridge entry the page uses.
        TokenStatusFragment status = (TokenStatusFragment) activity.getSupportFragmentManager().findFragmentByTag(TokenStatusFragment.TAG);
        // The scan_web_qr task must open the QR scanner from the token activity.
        status.SkipInto("{\"task\":\"scan_web_qr\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("scanner not opened", next);
        assertEquals(QRScanActivity.class.getName(), next.getComponent().getClassName());

        // Any other task of the page opens the token guide.
        status.SkipInto("{\"task\":\"token_step\"}");
        // Lets the start posted by the second task run before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("guide not opened", next);
        assertEquals(TokenStepActivity.class.getName(), next.getComponent().getClassName());
    }
}
