/*
 * Follows MyAccountFacade.go2RiskEstimateB from an activity into RiskEstimateActivity. The intent
 * it starts is replayed into an activity built by Robolectric, and the main looper is drained. The
 * DeprecatedH5Fragment found among the activity's fragments is checked for the risk-survey UI
 * plugin and the bundled survey URL. A back key, with the page unable to go back, then has to
 * close the activity.
 */
package garrira.android.view.riskestimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.uiplugin.RiskEstimateH5UiPlugin;
import com.garrira.android.v2.app.myaccount.bridge.MyAccountFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The risk survey as MyAccountFacade/go2RiskEstimateB opens it, in the legacy H5 host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class RiskEstimateActivityTest {

    @Test
    public void surveyPageLoadsInTheLegacyHostWithItsPlugin() {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity account = Robolectric.buildActivity(Activity.class).setup().get();
        MyAccountFacade.go2RiskEstimateB(account);
        // getNextStartedActivity returns the intent the facade started, so the survey activity is
        // built with the extras the facade put there.
        RiskEstimateActivity survey = Robolectric.buildActivity(RiskEstimateActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DeprecatedH5Fragment page = null;
        // If several DeprecatedH5Fragments were present, the last one wins. If there were none,
        // page stays null and the next assertion throws a NullPointerException.
        for (Fragment fragment : survey.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeprecatedH5Fragment) {
                page = (DeprecatedH5Fragment) fragment;
            }
        }
        assertTrue(page.getUiPlugin() instanceof RiskEstimateH5UiPlugin);
        // The survey page is expected to come from the app's bundled assets, not from a network
        // URL.
        assertEquals("file:///android_asset/webapp/app/z/v8_risk_survey.html", shadowOf(page.webView).getLastLoadedUrl());

        // canGoBack is forced to false, so back cannot be spent on navigating inside the page.
        page.canGoBack = false;
        // With no page history, onKeyBack(false) reports the key as handled and the activity
        // finishes.
        assertTrue(survey.onKeyBack(false));
        assertTrue(survey.isFinishing());
    }
}
