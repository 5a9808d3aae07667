/*
 * Opens an H5 page the way the app does, routing its launch intent into a RootControllerActivity.
 * It then calls the page's JavaScript bridge with a show_popup_window task and inspects the
 * resulting popup. The JSON carries the sheet title and a serviceList of two entries. The test
 * checks that one row is built per entry, that the title lands in pop_title, and that the cancel
 * view dismisses the popup at once.
 */
package com.garrira.android.v2.app.common.ui.fragment.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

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

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service sheet an H5 page asks for with "show_popup_window": its title and one row an entry;
 * the cancel row closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class ServicePopupTest {

    @Test
    public void aPageShowsItsServiceListAndCancelClosesIt() {
        // As the app's start does (GarriraApplicationDelegate): the DES key is read through it.
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The launch only records an intent on the caller; the next lines take that intent and
        // start the host activity from it by hand.
        H5PageBuilder.of(caller).setWebPage("Help", "https://m.zeta.example/help").setUseRootActivity(true).launch();
        Intent started = shadowOf(caller).getNextStartedActivity();
        RootControllerActivity host = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The web page controller is the top fragment of the host once the looper has run the
        // initial transaction.
        GarriraRootViewController page = (GarriraRootViewController) FragmentExchanger.getTopFragment(host.getSupportFragmentManager());

        // The two entries differ in valueType and in whether fontColor has a leading '#', so the
        // row builder has to accept both color forms.
        page.jvWebViewDidCallFromJS("{\"task\":\"show_popup_window\",\"popTitle\":\"Service\",\"fontColorTitle\":\"333333\","
                + "\"fontSizeTitle\":\"16\",\"serviceList\":["
                + "{\"title\":\"Adviser\",\"clickValue\":\"garrira://vip\",\"valueType\":\"1\",\"fontSize\":\"15\",\"fontColor\":\"55acee\"},"
                + "{\"title\":\"Hotline\",\"clickValue\":\"95511\",\"valueType\":\"0\",\"fontSize\":\"15\",\"fontColor\":\"#55acee\"}]}");
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        assertEquals("Service", ((TextView) sheet.getContentView().findViewById(R.id.pop_title)).getText().toString());
        ViewGroup rows = (ViewGroup) sheet.getContentView().findViewById(R.id.service_list_linear);
        // Rows keep the order of serviceList, so index 1 is the second entry, Hotline.
        assertEquals(2, rows.getChildCount());
        assertEquals("Hotline", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_item)).getText().toString());
        sheet.getContentView().findViewById(R.id.vip_service_cancel).performClick();
        // No looper idle is needed here: the click dismisses the popup directly.
        assertFalse(sheet.isShowing());
    }
}
