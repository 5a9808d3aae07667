package com.garrira.android.v2.app.common.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.activity.LoginActivity;
import com.garrira.android.common.jump.JumpManager;
import com.garrira.android.common.jump.JumpRouter;
import com.garrira.inject.RouteTable;
import com.garrira.inject.RouteType;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.helper.AppContextHelper;

import garrira.android.fragment.H5PageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The legacy H5 host as DeprecatedH5Launcher opens it, and its "Android" bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class DeprecatedH5FragmentTest {

    static DeprecatedH5Fragment open(H5PageData data) {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DeprecatedH5Launcher.create(caller).setPageData(data).launch();
        shadowOf(Looper.getMainLooper()).idle();
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeprecatedH5Fragment) {
                return (DeprecatedH5Fragment) fragment;
            }
        }
        throw new AssertionError("no DeprecatedH5Fragment in its host");
    }

    @Test
    public void pageOfItsUrlLoadsAndAHintTaskShowsItsText() {
        H5PageData data = new H5PageData();
        data.url = "http://127.0.0.1:8080/page.html";
        data.navTitleDesc = "t";
        DeprecatedH5Fragment page = open(data);
        assertEquals("http://127.0.0.1:8080/page.html", shadowOf(page.webView).getLastLoadedUrl());

        page.SkipInto("{\"task\":\"hint\",\"msg\":\"x\"}");
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals("x", message.getText().toString());
    }

    @Test
    public void appSchemeLinkGoesToTheRouterAndAScreenshotWithoutTextShowsNothing() {
        JumpRouter.getInstance().registerPages(RouteTable.findRoutes(RouteType.JUMPAGE, null));
        H5PageData data = new H5PageData();
        data.url = "http://127.0.0.1:8080/page.html";
        data.navTitleDesc = "t";
        DeprecatedH5Fragment page = open(data);

        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, "garrira://register", null);
        JumpManager.getInstance().tryJumpDefault();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());

        page.SkipInto("{\"task\":\"sys_screen_shot\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }
}
