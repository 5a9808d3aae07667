package com.garrira.android.v2.app.finance.qingtougu.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.qingtougu.ui.activity.QingTouGuActivity;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import com.google.image.ImageDisplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The adviser list as the finance facade opens it: the page asks M6225 for its filter, shows one
 * index title a section and the section rows (banner, then products or the empty message);
 * tapping a title selects it and scrolls the list to its section.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class QingTouGuFragmentTest {

    @Rule
    public final LocalServer local = new LocalServer();

    @Test
    public void sectionsFillTheIndexAndTheListAndATitleTapScrollsToItsSection() throws Exception {
        local.answer("M6225", "{\"consultantList\":["
                + "{\"panelName\":\"Steady\",\"panelId\":1,\"productList\":[{},{}]},"
                + "{\"panelName\":\"Growth\",\"panelId\":2,\"productList\":[],\"emptyMessage\":\"None yet\"}]}");
        // the app's start sets up the image pipeline that the banner rows use
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("filterid", "f7");
        FinanceAppFacade.gotoQingtouGu(start, bundle);
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(QingTouGuActivity.class.getName(), intent.getComponent().getClassName());
        final QingTouGuActivity page = Robolectric.buildActivity(QingTouGuActivity.class, intent).setup().get();

        String request = local.request("M6225");
        assertTrue(request, request.contains("\"filterid\":\"f7\""));
        final ViewGroup index = (ViewGroup) page.findViewById(R.id.qingtougu_header);
        assertTrue(LocalServer.await(() -> index.getChildCount() == 2));
        assertEquals("Growth", ((TextView) index.getChildAt(1).findViewById(R.id.title_value)).getText().toString());
        RecyclerView list = (RecyclerView) page.findViewById(R.id.qingtougu_listview);
        assertEquals("banner, 2 products, banner, empty row, footer", 6, list.getAdapter().getItemCount());

        index.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, index.getChildAt(1).findViewById(R.id.title_bottomline).getVisibility());
        assertEquals(View.INVISIBLE, index.getChildAt(0).findViewById(R.id.title_bottomline).getVisibility());
        final LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // a short list window, so that the section's rows can come to its top
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10);
        assertEquals("the list is at the Growth banner", 3, layout.findFirstVisibleItemPosition());
    }
}
