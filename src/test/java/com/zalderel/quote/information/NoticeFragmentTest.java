/*
 * Same flow as the news tab, but for NoticeFragment and the 9108011 service. Rows are registered,
 * the fragment is attached with market and code arguments, and the list is polled until it holds
 * both rows. The request must name the stock, and a click on the second row must start
 * InformationActivity with that row's TEXT_ID and a fixed information_type.
 */
package com.zalderel.quote.information;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.zalderel.quote.AppInitializer;
import com.zalderel.quote.QuoteServer;
import com.zalderel.quote.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notices tab of the stock detail: the 9108011 rows of the stock, a tap opens the item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeFragmentTest {

    @Rule
    public QuoteServer quotes = new QuoteServer();

    @Test
    public void noticesTabListsTheStocksNoticesAndOpensOne() throws Exception {
        // These rows carry RELEASE_DATE rather than DATE. Set before initialize so the fragment's
        // first request receives them.
        quotes.answer("9108011", "[{\"TITLE\":\"Annual report\",\"RELEASE_DATE\":\"20261214\",\"DOCUMENT_ID\":\"d1\",\"TEXT_ID\":\"t1\"},"
                + "{\"TITLE\":\"Board meeting\",\"RELEASE_DATE\":\"20261213\",\"DOCUMENT_ID\":\"d2\",\"TEXT_ID\":\"t2\"}]");
        AppInitializer.initialize(RuntimeEnvironment.getApplication());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoticeFragment notices = new NoticeFragment();
        Bundle args = new Bundle();
        args.putString("secu_market", "1");
        args.putString("secu_code", "600000");
        notices.setArguments(args);
        // A synchronous commit, so the list view can be looked up right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, notices).commitNow();

        final ListView list = (ListView) host.findViewById(R.id.notice_listview);
        // Rows arrive asynchronously, so the adapter count is polled up to the rule's time limit.
        assertTrue(QuoteServer.await(() -> list.getAdapter().getCount() == 2));
        assertTrue(quotes.request("9108011").contains("600000"));
        // Clicking position 1 selects the second notice, whose TEXT_ID is t2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("t2", started.getStringExtra("text_id"));
        // The notice tab also tags the intent with this exact information_type string, which the
        // news test does not check.
        assertEquals("announcement_details?id=", started.getStringExtra("information_type"));
    }
}
