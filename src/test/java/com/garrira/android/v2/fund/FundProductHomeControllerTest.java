/*
 * Opens the finance tab's fund page the way FinanceHomeAdapter builds it, then checks which page
 * class was chosen and that its search box opens the fund search. openFundTab registers a
 * FundFacade and an AppFacade on the EventBus2 singleton, asks the adapter for the fragment of a
 * single title with id 2, and unregisters only the AppFacade. searchOpensFundSearch attaches the
 * fragment, clicks the first SearchButton in its views, and only then unregisters the fund facade,
 * so the facade stays registered across both helpers. The second test fakes a Xiaomi MI 2S on SDK
 * 16 to get the channel page.
 */
package com.garrira.android.v2.fund;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.util.helper.AppContextHelper;
import com.garrira.android.v2.app.api.entity.finance.HomeFinanceTitleJsonModel;
import com.garrira.android.v2.app.common.AppFacade;
import com.garrira.android.v2.app.finance.ui.adapter.FinanceHomeAdapter;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.net.LocalServer;
import com.garrira.android.v2.fund.bridge.FundFacade;
import com.garrira.android.v2.fund.controls.SearchButton;
import com.google.image.ImageDisplayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The finance tab's fund page: the fund home page (or, on one phone model, the fund channel page), given
 * the fund module's channel page data over the bus, shows a search box that opens the fund search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class FundProductHomeControllerTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Depth-first walk over the view tree that returns the first SearchButton met in child order.
     * It returns null when none exists, and also when view is null, since instanceof is false for
     * null.
     */
    private static SearchButton search(View view) {
        if (view instanceof SearchButton) return (SearchButton) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchButton found = search(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The finance tab's fund page, as FinanceHomeAdapter builds it for activity (the fund facade stays on the bus). */
    private static Fragment openFundTab(BaseActivity2 activity, FundFacade fund) {
        // Both helpers are initialized on the Robolectric application before the adapter call, so
        // the page is built with them in place.
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        AppFacade app = new AppFacade();
        EventBus2.getInstance().registerTarget(fund);
        EventBus2.getInstance().registerTarget(app);
        List<HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity> titles = new ArrayList<>();
        HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity title = new HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity();
        // Id 2 is the title the adapter turns into the fund page. It is the only entry in the
        // list, so createFragment(0) yields that page.
        title.id = 2;
        titles.add(title);
        Fragment page = new FinanceHomeAdapter(activity, activity.getSupportFragmentManager(), titles).createFragment(0);
        // The AppFacade is needed only while the fragment is created. The FundFacade stays
        // registered because the later search click still needs it on the bus.
        EventBus2.getInstance().unregister(app);
        return page;
    }

    /** Taps the page's search box and checks that the fund search opened. */
    private static void searchOpensFundSearch(BaseActivity2 activity, Fragment page, FundFacade fund) {
        // commitNow attaches the fragment synchronously, so its view exists when the search below
        // looks for the button.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        SearchButton search = search(page.getView());
        assertNotNull("no search box", search);
        search.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The facade is unregistered only after the click and the looper work that follows it.
        EventBus2.getInstance().unregister(fund);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RootControllerActivity.class.getName(), started.getComponent().getClassName());
        // The extras' string form serves both as the failure message and as the text searched for
        // the FundSearchControllerV2 class name; LAST_PAGE_DATA must also mention titleSearch.
        assertTrue(String.valueOf(started.getExtras()), String.valueOf(started.getExtras()).contains(FundSearchControllerV2.class.getName())
                && started.getStringExtra("LAST_PAGE_DATA").contains("titleSearch"));
    }

    @Test
    public void fundTabShowsTheHomePageWhoseSearchOpensFundSearch() throws Exception {
        BaseActivity2 activity = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        FundFacade fund = new FundFacade();
        Fragment page = openFundTab(activity, fund);

        assertTrue(String.valueOf(page), page instanceof FundProductHomeController);
        assertTrue(page.getArguments().getString("LAST_PAGE_DATA").contains("/FundChannel/index.html"));
        searchOpensFundSearch(activity, page, fund);
    }

    /** The one phone model that gets the channel page (a Xiaomi Mi 2 on API 16 or lower, only for the page choice). */
    @Test
    public void miTwoGetsTheChannelPageWhoseSearchOpensFundSearch() throws Exception {
        BaseActivity2 activity = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        FundFacade fund = new FundFacade();
        // Brand and model are set before openFundTab because the page is chosen when the adapter
        // creates the fragment.
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setModel("MI 2S");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is set by reflection. It is restored in finally
        // so later tests see the real value even if opening the tab throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        Fragment page;
        try {
            page = openFundTab(activity, fund);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        assertTrue(String.valueOf(page), page instanceof FundProductChannelController);
        searchOpensFundSearch(activity, page, fund);
    }
}
