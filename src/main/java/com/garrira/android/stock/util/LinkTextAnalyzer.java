/*
 * Turns text containing HTML anchor tags into a Spannable in which each anchor is replaced by its
 * visible text, and that text carries a click span holding the href plus a colored background
 * span. The parsed anchors live in the links field of one shared instance, so parseLinks must run
 * on the same text before toSpannable. parseLinks builds one StockTheme per anchor. toSpannable
 * rewrites the text, stores each anchor's span offsets back into its StockTheme, then reads them
 * to attach spans.
 */
package com.garrira.android.stock.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;

import com.garrira.android.stock.model.a.StockTheme;
import com.garrira.android.stock.page.style.SchemaBackSpan;
import com.garrira.android.stock.page.style.SchemaClickSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkTextAnalyzer {
    private static LinkTextAnalyzer instance = new LinkTextAnalyzer();

    public static LinkTextAnalyzer getInstance() {
        return instance;
    }

    ArrayList<StockTheme> links;
    private Matcher matcher;
    private Pattern pattern;
    private ArrayList<String> hrefs;
    private ArrayList<String> linkTexts;
    private ArrayList<String> rawLinks;

    /**
     * Returns capture group 1 of every case-insensitive match of expr, in order, and an empty list
     * when nothing matches; the compiled pattern and matcher are also kept in fields.
     */
    private ArrayList<String> findGroups(String input, String expr) {
        pattern = Pattern.compile(expr, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(input);
        ArrayList<String> list = new ArrayList<String>();

        while (matcher.find()) {
            list.add(matcher.group(1));
        }
        return list;
    }

    public CharSequence toSpannable(String text) {
        text = replaceLinks(text);
        SpannableString spannableString = buildSpannable(text);
        return spannableString;
    }

    /**
     * Each pass replaces the first anchor still present, so the i-th StockTheme lines up with the
     * i-th anchor. Its start is found after earlier anchors were already collapsed, so it refers
     * to the final text. Example: "a<a href=\"x\">AB</a>c" gives start 1, end 3 and "aABc".
     * marketId and sortIndex hold the span start and end.
     */
    private String replaceLinks(String text) {
        int count = links.size();
        StockTheme t = null;
        for (int i = 0; i < count; i++) {
            t = links.get(i);
            int start = text.indexOf(t.getLabel());
            int end = start + t.getCode().length();
            String regex = "(<a[\\s]+href[\\s]*=[\\s]*\"[^<\"]+\"[^>]*>.*?</a>)";
            // quoteReplacement keeps any $ or backslash in the link text literal instead of
            // treating it as a group reference.
            text = text.replaceFirst(regex, Matcher.quoteReplacement(t.getCode()));
            t.setMarketId(start);
            t.setSortIndex(end);
        }
        
        return text;
    }

    private SpannableString buildSpannable(String text) {
        SpannableString spannableString = new SpannableString(text);
        int count = links.size();
        StockTheme t = null;
        for (int i = 0; i < count; i++) {
            t = links.get(i);
            String name = t.getName() == null ? "" : t.getName();
            SchemaBackSpan schemaBackSpan = new SchemaBackSpan(t.getNormalColor());
            schemaBackSpan.setColorCallback(t);
            SchemaClickSpan clickSpan = new SchemaClickSpan(name);
            // Both spans cover [start, end) of the rewritten text; the click span receives the
            // href, with a null href passed as an empty string.
            spannableString.setSpan(clickSpan, t.getMarketId(), t.getSortIndex(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(schemaBackSpan, t.getMarketId(), t.getSortIndex(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Log.i("TextAnalyzer", "text = " + t.getCode() + t.getName() + " startAt = " + t.getMarketId());
        }
        return spannableString;
    }

    public ArrayList<StockTheme> getLinks() {
        return links;
    }

    /**
     * Three scans produce the hrefs, the inner texts and the full tags, index-aligned per anchor;
     * "." does not match line breaks, so an anchor whose text spans lines is missed by the last
     * two scans. If the href and text counts differ, links becomes null and toSpannable cannot
     * run. Each theme stores text as code, href as name and raw tag as label.
     */
    public void parseLinks(String text) {
        hrefs = findGroups(text, "<a[\\s]+href[\\s]*=[\\s]*\"([^<\"]+)\"");
        linkTexts = findGroups(text, "<a[\\s]+href[\\s]*=[\\s]*\"[^<\"]+\"[^>]*>(.*?)</a>");
        rawLinks = findGroups(text, "(<a[\\s]+href[\\s]*=[\\s]*\"[^<\"]+\"[^>]*>.*?</a>)");
        links = new ArrayList<StockTheme>();
        int size1 = hrefs.size();
        int size2 = linkTexts.size();
        if (size1 != size2)
            links = null;
        else {
            links = new ArrayList<StockTheme>();
            for (int i = 0; i < size1; i++) {
                StockTheme theme = new StockTheme();
                theme.setCode(linkTexts.get(i));
                theme.setName(hrefs.get(i));
                theme.setLabel(rawLinks.get(i));
                links.add(theme);
            }
        }
    }


}
