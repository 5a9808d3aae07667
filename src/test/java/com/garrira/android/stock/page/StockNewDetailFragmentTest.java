/*
 * Resolves a stockfocusdetail route to an Intent naming StockNewDetailFragment and hosts it in a
 * RootControllerActivity, while StockServer answers S1013 with content holding an HTML link. The
 * test checks that the route's foreignid is sent. It checks that the view parses the markup into
 * plain text with one SchemaClickSpan over the link text. Clicking that span must start another
 * activity for the same fragment.
 */
package com.garrira.android.stock.page;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.stock.StockServer;
import com.garrira.android.stock.R;
import com.garrira.android.stock.page.style.SchemaClickSpan;
import com.garrira.android.v2.base.net.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import service.garrira.common.RootControllerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route stockfocusdetail: one focus news item (S1013) whose links jump through the router. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class StockNewDetailFragmentTest {

    @Rule
    public StockServer local = new StockServer();

    @Test
    public void routeShowsTheS1013BodyAndItsLinkJumps() throws Exception {
        // The content's href is itself a stockfocusdetail route, for n2.
        local.answer("S1013", "{\"title\":\"Banks lead\",\"startAt\":\"Mar 2, 2020 11:00:00 AM\","
                + "\"content\":\"See <a href=\\\"garrira://stockfocusdetail?foreignid=n2\\\">more</a> today\"}");
        FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent started = LocalServer.route(top, "garrira://stockfocusdetail?foreignid=n1");
        assertEquals(StockNewDetailFragment.class.getName(), started.getStringExtra("fragment_instace"));
        RootControllerActivity page = Robolectric.buildActivity(RootControllerActivity.class, started).setup().get();

        final TextView content = (TextView) page.findViewById(R.id.contentText);
        // TextView's own text keeps the raw markup, so the wait looks for the closing tag.
        assertTrue(LocalServer.await(() -> content.getText().toString().contains("more</a>")));
        // The route's foreignid query value is sent as foreignId.
        assertTrue(local.request("S1013").contains("\"foreignId\":\"n1\""));
        // The view draws and hit-tests the parsed text it keeps, not TextView's own text.
        Spanned shown = ReflectionHelpers.getField(content, "text");
        // Tags are dropped and the anchor's text stays in place.
        assertEquals("See more today", shown.toString());
        SchemaClickSpan[] links = shown.getSpans(0, shown.length(), SchemaClickSpan.class);
        assertEquals(1, links.length);
        // The span covers exactly the anchor text.
        assertEquals("more", shown.subSequence(shown.getSpanStart(links[0]), shown.getSpanEnd(links[0])).toString());

        links[0].onClick(content);
        // The page's shadow holds the Intent the click started.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(StockNewDetailFragment.class.getName(), next.getStringExtra("fragment_instace"));
    }
}
