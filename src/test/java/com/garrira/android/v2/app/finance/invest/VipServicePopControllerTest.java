/*
 * Checks that the VIP sheet controller asks M7555 for its service list. It must show a popup whose
 * list holds a row for each of the two services, in the answer's order. Clicking the second row,
 * with valueType 0 and a number as clickValue, must dismiss the popup. It must also start an
 * activity whose intent data contains that number. A dialer activity is first registered with
 * Robolectric's package manager for the matching tel: intent.
 */
package com.garrira.android.v2.app.finance.invest;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The VIP service sheet: M7555's service list becomes one row a service; a phone row (type 0)
 * closes the sheet and dials its number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class VipServicePopControllerTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void theServiceListFillsTheSheetAndAPhoneRowDials() throws Exception {
        local.answer("M7555", "{\"serviceList\":[{\"title\":\"Adviser\",\"clickValue\":\"garrira://vip\",\"valueType\":1},"
                + "{\"title\":\"Call us\",\"clickValue\":\"95511\",\"valueType\":0}]}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Registers an activity for ACTION_DIAL with tel:95511, so the package manager can resolve
        // that intent in the test.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "phone.dialer";
        dialer.activityInfo.name = "phone.dialer.Dial";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:95511")), dialer);

        // The popup appears only after the answer is handled, so it is looked up by polling below.
        new VipServicePopController(activity).loadVipPopup();

        // The M7555 request must have been recorded before the popup is checked.
        assertTrue(local.request("M7555") != null);
        // getLatestPopupWindow stays null until a popup is shown, so waiting for non-null waits
        // until the answer is handled.
        assertTrue(LocalServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Rows sit in service_list_linear inside the popup's content view: child 0 for Adviser and
        // child 1 for Call us.
        ViewGroup rows = (ViewGroup) sheet.getContentView().findViewById(R.id.service_list_linear);
        assertEquals(2, rows.getChildCount());
        assertEquals("Call us", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_item)).getText().toString());

        rows.getChildAt(1).performClick();
        // Clicking the phone row dismisses the sheet.
        assertFalse(sheet.isShowing());
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // String.valueOf keeps the message readable even when no activity was started and dial is
        // null.
        assertTrue(String.valueOf(dial), dial != null && dial.getData().toString().contains("95511"));
    }
}
