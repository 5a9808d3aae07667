/*
 * Opens the market list and live detail fragments in a RootControllerActivity through JumpRouter
 * while StockServer serves the S1023 and S1024 replies. The list test checks that three lives
 * become three rows and that only the first row of each day carries header text. The detail tests
 * check the shown title and like count, and that a tap raises the count and sends S1025 for the
 * same id. They also check that the content view measures exactly two lines when the closing price
 * wraps.
 */
package com.garrira.android.stock.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.stock.StockServer;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.data.MarketEntry;
import com.garrira.android.stock.page.widget.FormatTextView;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market lives the stock home opens: the S1023 list with a header a day, and one live (S1024) with its like. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockLivesTest {

    @Rule
    public StockServer local = new StockServer();

    /**
     * Robolectric records the activity the router starts instead of launching it. The recorded
     * Intent is therefore taken from the throwaway host and built into a RootControllerActivity
     * here.
     */
    private static RootControllerActivity open(Class<?> fragment, Bundle args) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        JumpRouter.with(from).withArgs(args).target(fragment).launchIn(RootControllerActivity.class);
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(RootControllerActivity.class, next).setup().get();
    }

    @Test
    public void marketListGroupsTheS1023LivesByDay() throws Exception {
        // Three lives, newest first: two on Mar 2 and one on Mar 1.
        local.answer("S1023", "{\"data\":[{\"foreignId\":\"m1\",\"title\":\"Close\",\"startAt\":\"Mar 2, 2020 3:00:00 PM\"},"
                + "{\"foreignId\":\"m2\",\"title\":\"Noon\",\"startAt\":\"Mar 2, 2020 11:00:00 AM\"},"
                + "{\"foreignId\":\"m3\",\"title\":\"Open\",\"startAt\":\"Mar 1, 2020 9:30:00 AM\"}]}");
        RootControllerActivity page = open(StockMarketFragment.class, new Bundle());
        ListView list = (ListView) page.findViewById(R.id.list_view);
        // The list has header views, so the plain item adapter is unwrapped.
        final ListAdapter items = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Three rows, not five: day headers are fields on the items, not rows of their own.
        assertTrue(LocalServer.await(() -> items.getCount() == 3));
        assertEquals("m2", ((MarketEntry.MarketItem) items.getItem(1)).getForeignId());
        // m1 opens Mar 2 and gets a header; m2 shares its day and gets none; m3 opens Mar 1 and
        // gets one.
        assertNotNull(((MarketEntry.MarketItem) items.getItem(0)).getHeaderText());
        assertNull(((MarketEntry.MarketItem) items.getItem(1)).getHeaderText());
        assertNotNull(((MarketEntry.MarketItem) items.getItem(2)).getHeaderText());
    }

    @Test
    public void liveDetailShowsTheItemAndALikeRaisesTheCount() throws Exception {
        // likeNum arrives as a string.
        local.answer("S1024", "{\"foreignId\":\"m1\",\"title\":\"Noon tape\",\"content\":\"Banks up\",\"likeNum\":\"7\","
                + "\"startAt\":\"Mar 2, 2020 11:00:00 AM\"}");
        Bundle args = new Bundle();
        args.putString("key_foreignid", "m1");
        RootControllerActivity page = open(StockMarketDetailFragment.class, args);
        final TextView title = (TextView) page.findViewById(R.id.titleText);
        assertTrue(LocalServer.await(() -> "Noon tape".contentEquals(title.getText())));
        // The foreignId from the args Bundle is sent in the S1024 body.
        assertTrue(local.request("S1024").contains("\"foreignId\":\"m1\""));
        TextView likes = (TextView) page.findViewById(R.id.likeText);
        assertEquals("(7)", likes.getText().toString());

        ((View) page.findViewById(R.id.likeView).getParent()).performClick();
        // The count goes from 7 to 8 at once, with no wait, and the S1025 request then carries the
        // same id.
        assertEquals("(8)", likes.getText().toString());
        assertTrue(local.request("S1025").contains("\"foreignId\":\"m1\""));
    }

    @Test
    public void liveDetailKeepsAClosingPriceThatWrapsOntoTheLastLine() throws Exception {
        // Robolectric's glyphs are 1 px wide and the page 320 px: the price no longer fits on the first line.
        StringBuilder text = new StringBuilder();
        // 314 x's, a space and the 7-character price make 322 characters.
        for (int i = 0; i < 314; i++) {
            text.append('x');
        }
        local.answer("S1024", "{\"foreignId\":\"m1\",\"title\":\"Close\",\"content\":\"" + text + " 3050.12\"}");
        Bundle args = new Bundle();
        args.putString("key_foreignid", "m1");
        RootControllerActivity page = open(StockMarketDetailFragment.class, args);
        final TextView content = (TextView) page.findViewById(R.id.contentText);
        // Waits on the title, which shows once the S1024 reply is applied.
        assertTrue(LocalServer.await(() -> "Close".contentEquals(((TextView) page.findViewById(R.id.titleText)).getText())));
        // Two lines, each the text size plus 9 dp, truncated to int before doubling. The wrapped
        // price adds exactly one line.
        assertEquals(2 * (int) (content.getTextSize() + FormatTextView.dpToPx(page, 9)), content.getMeasuredHeight());
    }
}
