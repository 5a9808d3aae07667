/*
 * Checks how `LinkTextAnalyzer` turns text containing `<a href>` anchors into a `Spanned`. In the
 * result the tags are removed and each anchor's text is covered by its own `SchemaClickSpan`,
 * which holds the href, and by a `SchemaBackSpan`. Each test calls `parseLinks` on the raw text
 * and then `toSpannable` on the same text, from the shared instance returned by `getInstance`. The
 * cases cover two anchors, a "$" inside the link text, and an extra attribute after href.
 */
package com.garrira.android.stock.util;

import android.app.Application;
import android.text.Spanned;

import com.garrira.android.stock.page.style.SchemaBackSpan;
import com.garrira.android.stock.page.style.SchemaClickSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The links of a stock text: each anchor becomes its visible text with its own click and pressed spans. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkTextAnalyzerTest {

    /**
     * Returns the part of the text that lies between the span's start and end, so the tests can
     * compare span ranges as plain strings.
     */
    private static String covered(Spanned text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void eachAnchorGetsItsOwnSpanRange() {
        String raw = "Buy <a href=\"garrira://stockmarket?stockcode=600000\">PF Bank</a> or "
                + "<a href=\"http://127.0.0.1/b\">Ping</a>.";
        LinkTextAnalyzer analyzer = LinkTextAnalyzer.getInstance();
        // `parseLinks` runs before `toSpannable` on the same raw string in every test here.
        analyzer.parseLinks(raw);
        Spanned text = (Spanned) analyzer.toSpannable(raw);
        // Only the anchor texts remain, so "PF Bank" occupies offsets 4 to 11 and "Ping" offsets
        // 15 to 19.
        assertEquals("Buy PF Bank or Ping.", text.toString());
        SchemaClickSpan[] links = text.getSpans(0, text.length(), SchemaClickSpan.class);
        // There is exactly one click span per anchor, and they come back in text order.
        assertEquals(2, links.length);
        assertEquals("PF Bank", covered(text, links[0]));
        assertEquals("garrira://stockmarket?stockcode=600000", links[0].getURL());
        assertEquals("Ping", covered(text, links[1]));
        assertEquals("http://127.0.0.1/b", links[1].getURL());
        SchemaBackSpan[] pressed = text.getSpans(0, text.length(), SchemaBackSpan.class);
        // The pressed spans follow the same order, so the second one covers "Ping" just as the
        // second click span does.
        assertEquals("Ping", covered(text, pressed[1]));
    }

    @Test
    public void aPriceInTheLinkTextStaysAsWritten() {
        String raw = "Fee <a href=\"http://127.0.0.1/fee\">US$5 a month</a> applies.";
        LinkTextAnalyzer analyzer = LinkTextAnalyzer.getInstance();
        analyzer.parseLinks(raw);
        Spanned text = (Spanned) analyzer.toSpannable(raw);
        assertEquals("Fee US$5 a month applies.", text.toString());
        // The link text, including "$5", must come through character for character, and the span
        // must cover all of "US$5 a month".
        assertEquals("US$5 a month", covered(text, text.getSpans(0, text.length(), SchemaClickSpan.class)[0]));
    }

    @Test
    public void anAnchorWithAnotherAttributeAfterTheHrefIsLinked() {
        String raw = "See <a href=\"http://127.0.0.1/n\" target=\"_blank\">News</a>.";
        LinkTextAnalyzer analyzer = LinkTextAnalyzer.getInstance();
        analyzer.parseLinks(raw);
        Spanned text = (Spanned) analyzer.toSpannable(raw);
        assertEquals("See News.", text.toString());
        // The `target` attribute after href must neither stop the anchor from being linked nor
        // become part of its URL.
        SchemaClickSpan link = text.getSpans(0, text.length(), SchemaClickSpan.class)[0];
        assertEquals("News", covered(text, link));
        assertEquals("http://127.0.0.1/n", link.getURL());
    }
}
