/*
 * Opens an H5 page hosted in RootControllerActivity and fills the app's cached area list with two
 * provinces and their cities. It then sends the page a Util select_province_city request naming a
 * callback and a province and city to preselect. The picker must appear as a popup window.
 * Pressing its confirm button without moving anything must hand the preselected pair back by
 * calling the named JavaScript callback with it.
 */
package service.garrira.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;

import com.garrira.android.account.RuleSet;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.h5.H5PageBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import service.garrira.controller.GarriraRootViewController;

/** The province and city picker as an H5 page asks for it (Util task select_province_city). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CityPickerTest {

    @Test
    public void pickerOpensOnThePagesChoiceAndHandsTheConfirmedCityBack() {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        H5PageBuilder.of(caller).setWebPage("t", "https://m.zeta.example/util").setUseRootActivity(true).launch();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The controller is the top fragment of the host, found once the looper has drained.
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());
        // The area list as the app keeps it once address.dat is loaded.
        RuleSet areas = AppStateCache.getInstance().getAreaInfo();
        // Provinces are the RuleSet's keys, and each key maps to its list of cities: P1 has C1,
        // while P2 has C2 and C3.
        areas.getKeys().addAll(Arrays.asList("P1", "P2"));
        areas.getGroupsByKey().put("P1", new ArrayList<String>(Arrays.asList("C1")));
        areas.getGroupsByKey().put("P2", new ArrayList<String>(Arrays.asList("C2", "C3")));

        // P2 and C3 are not the first entries, so getting them back shows the picker opened on the
        // page's own choice.
        page.jvWebViewDidCallFromJS("{\"module\":\"Util\",\"task\":\"select_province_city\",\"callback\":\"cb\",\"province\":\"P2\",\"city\":\"C3\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is taken as the latest popup window shown in the application.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        // Confirm is pressed without changing the selection.
        picker.getContentView().findViewById(R.id.pick_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The callback may reach the web view through evaluateJavascript or through loadUrl, so
        // both last values are joined and searched.
        String js = shadowOf(page.getJvWebView()).getLastEvaluatedJavascript() + " " + shadowOf(page.getJvWebView()).getLastLoadedUrl();
        // The joined string also serves as the failure message, so a mismatch shows what the web
        // view actually received.
        assertTrue(js, js.contains("cb({\"province\":\"P2\",\"city\":\"C3\"})"));
    }
}
