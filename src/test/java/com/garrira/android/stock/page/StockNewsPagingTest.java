/*
 * StockServer answers by the currentPage value in the request: page 1 holds two items of a
 * two-page total, and page 2 holds one item. After page 1 shows, the test calls the list's
 * onScroll directly as if the end were reached. It then waits for page 2 to be appended below page
 * 1.
 */
package com.garrira.android.stock.page;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.stock.StockServer;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.data.StockNewsEntity;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stock news list pages on: scrolling to its end loads page 2 of S1012 below page 1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockNewsPagingTest {

    @Rule
    public StockServer local = new StockServer();

    /**
     * Unwraps any header wrapper so positions count news items only.
     */
    private static ListAdapter items(FinanceActionSlideExpandBottomFloatListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void scrollingToTheEndLoadsPageTwo() throws Exception {
        local.answer("\"currentPage\":\"1\"", "{\"totalPage\":2,\"data\":[{\"foreignId\":\"f1\",\"title\":\"One\"},{\"foreignId\":\"f2\",\"title\":\"Two\"}]}");
        local.answer("\"currentPage\":\"2\"", "{\"totalPage\":2,\"data\":[{\"foreignId\":\"f3\",\"title\":\"Three\"}]}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        JumpRouter.with(from).target(StockNewsFragment.class).launchIn(RootControllerActivity.class);
        Intent next = shadowOf(from).getNextStartedActivity();
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, next).setup().get();
        final FinanceActionSlideExpandBottomFloatListView list = (FinanceActionSlideExpandBottomFloatListView) page.findViewById(R.id.list_view);
        // Page 1 alone gives two items.
        assertTrue(LocalServer.await(() -> items(list).getCount() == 2));

        // First visible row 1 plus 2 visible rows reaches the total of 3, so the last row is in
        // view.
        list.onScroll(list, 1, 2, 3);
        assertTrue(LocalServer.await(() -> items(list).getCount() == 3));
        // Page 2's item lands at index 2, after both page 1 items.
        assertEquals("Three", ((StockNewsEntity.NewItem) items(list).getItem(2)).getTitle());
    }
}
