/*
 * Turns a text with placeholders into a SpannableStringBuilder whose link names are clickable
 * spans that open a protocol page. setLinkText and setLinkTextWithSuffix replace a $$ marker with
 * the joined names 《A》、《B》 and set the result on a TextView. buildLinkText replaces each
 * occurrence of a keyword with the next item's name and leaves the view to the caller. Each span
 * keeps its list index for an optional LinkUrlFormatter.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.ProtocolsFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class LinkSpanUtils {
    public static class LinkItem {
        public String name;
        public String url;
        public boolean enabled;
    }

    private static class LinkSpan extends ClickableSpan {
        private String name;
        private String url;
        private Activity activity;
        private LinkUrlFormatter formatter;
        private int index;

        public LinkSpan(String name, String url, Activity activity, LinkUrlFormatter formatter, int index) {
            this.name = name;
            this.url = url;
            this.activity = activity;
            this.formatter = formatter;
            this.index = index;
        }

        @Override
        public void onClick(View widget) {
            NBSEventTraceEngine.onClickEventEnter(widget, this);
            widget.setPressed(false);
            String targetUrl = url;
            if (formatter != null) {
                targetUrl = formatter.formatUrl(index, url);
            }

            openProtocol(name, targetUrl, activity);
            NBSEventTraceEngine.onClickEventExit();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // If the activity is no longer alive, the paint is left as it is, which gives plain
            // text with no link color or underline.
            if (GarriraUtils.isContextAlive(activity)) {
                ds.setColor(activity.getResources().getColor(R.color.color_weak_3));
                ds.setUnderlineText(false);
            }
        }
    }

    /**
     * Receives the link's index in the LinkItem list and its stored URL, and returns the URL to
     * open.
     */
    public interface LinkUrlFormatter {
        public String formatUrl(int index, String url);
    }

    public static SpannableStringBuilder setLinkText(Activity activity,TextView tv, String text, List<LinkItem> list, LinkUrlFormatter formatter) {
        return setLinkTextWithSuffix(activity, tv, text, list, formatter, null);
    }

    public static SpannableStringBuilder setLinkTextWithSuffix(Activity activity,TextView tv, String text, List<LinkItem> list, LinkUrlFormatter formatter, String suffix) {
        SpannableStringBuilder builder = null;

        // A null list or empty text returns null without touching the TextView.
        if (list == null || StringUtils.isEmpty(text)) {
            return builder;
        }

        int itemCount = list.size();
        final String[] linkNames = new String[itemCount];
        final String[] linkUrls = new String[itemCount];
        final boolean[] linkEnabled = new boolean[itemCount];

        for (int i = 0; i < itemCount; ++i) {
            linkNames[i] = "《" + list.get(i).name + "》";
            linkUrls[i] = list.get(i).url;
            linkEnabled[i] = list.get(i).enabled;
        }

        //构造《X》、《Y》
        StringBuffer linksText = new StringBuffer("");
        for (int i = 0; i < linkNames.length; i++) {
            // Every name is followed by 、 here. The trailing one is cut off below with length - 1,
            // and Math.max keeps an empty list from giving a negative end.
            linksText.append(linkNames[i]).append("、");
        }

        // The pieces before and after the first $$ surround the links. For example, "Read $$ now"
        // with items A and B gives "Read 《A》、《B》 now", and the links start at index 5.
        String[] strings = text.split("\\$\\$");    // 拆分占位符

        int startIndex = 0;                  //protocol link text start index
        if (strings != null && strings.length > 0) {
            StringBuffer totalString = new StringBuffer(strings[0]);
            totalString.append(linksText.substring(0, Math.max(0, linksText.length() - 1)));    //删除最后一个、
            if (strings.length > 1) {
                totalString.append(strings[1]);
            }

            builder = new SpannableStringBuilder(totalString);
            startIndex = strings[0].length();

        } else {
            StringBuffer totalString = new StringBuffer(text);
            totalString.append(linksText.substring(0, Math.max(0, linksText.length() - 1)));    //删除最后一个、
            builder = new SpannableStringBuilder(totalString);
            startIndex = text.length();
        }

        if (StringUtils.isNotEmpty(suffix)) {
            builder.append(suffix);
        }

        int start = startIndex;
        for (int i = 0; i < linkNames.length; i++) {
            if (i > 0) {
                // Each later link starts after the previous name and its one-character 、
                // separator. In the example above, 《A》 covers 5 to 8 and 《B》 covers 9 to 12.
                start += linkNames[i - 1].length() + 1;
            }
            int end = start + linkNames[i].length();
            LinkSpan diySpan = new LinkSpan(list.get(i).name, linkUrls[i], activity, formatter, i);
            builder.setSpan(diySpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        tv.setText(builder);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        return builder;
    }

    /**
     * 根据keyword构建超链接
     */
    public static SpannableStringBuilder buildLinkText(Activity activity, String text, List<LinkItem> list, String keyword, LinkUrlFormatter formatter) {
        SpannableStringBuilder ssb = null;

        if (list == null || StringUtils.isEmpty(text)) {
            return ssb;
        }

        ssb = new SpannableStringBuilder();

        try{
            ArrayList<Integer> indexes = new ArrayList<Integer>();
            findMatchIndexes(text,keyword,indexes);
            if(indexes.size()==0) return null;

            List<String> pieces = new ArrayList<String>(Arrays.asList(text.split(Pattern.quote(keyword))));

            LinkSpan diySpan = null;
            int currentPiece=0;
            int offset=0;

            // A match at the start has no text before it, so the first name is appended directly
            // and the loop starts from the second piece and item.
            if(indexes.get(0) == 0){
                diySpan = new LinkSpan(list.get(0).name, list.get(0).url, activity, formatter, 0);
                ssb.append(list.get(0).name);
                ssb.setSpan(diySpan, 0, list.get(0).name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                offset = list.get(0).name.length();
                currentPiece=1;
            }else{
                currentPiece=0;
            }
            // Pairs piece i with item i until either the items or the matches run out. For
            // example, "see # and #" with keyword # and items A and B gives "see A and B", with
            // spans at 4 to 5 and 10 to 11.
            for(int i=(currentPiece==0?0:1);i<list.size()&&i<=indexes.size()-1;i++){
                ssb.append(pieces.get(i));
                diySpan = new LinkSpan(list.get(i).name, list.get(i).url, activity, formatter, i);
                ssb.append(list.get(i).name);
                int start = offset+=pieces.get(i).length();
                int end = offset+=list.get(i).name.length();
                ssb.setSpan(diySpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

             // Pieces left after the last linked match, such as text after the final keyword, are
             // appended as plain text.
             int minIndex = Math.min(list.size(),indexes.size());
             if(pieces.size()>minIndex){
                 int length = pieces.size();
                 for(int i= minIndex;i<length;i++){
                     ssb.append(pieces.get(i));
                 }
             }

        }catch(Exception ex){
            // Any exception while building, including an index past the end of the pieces or the
            // list, yields null.
            ex.printStackTrace();
            return null;
        }

        return ssb;
    }

    private static void findMatchIndexes(String text,String keyword,ArrayList<Integer> indexes){
        // Records one entry per occurrence and recurses on the text after each match. It stops
        // when a match ends exactly at the end of the text. The caller uses only the count and
        // whether the first entry is 0.
        int index=text.indexOf(keyword);
        if(index>=0){
            indexes.add((indexes.size()>0?indexes.get(indexes.size()-1):0)+index);
            if(index< text.length()-keyword.length())
                findMatchIndexes(text.substring(index+keyword.length()),keyword,indexes);
        }
    }

    private static void openProtocol(String name, String url, Activity activity) {
        ProtocolsFragment.forwardToProtocolsFragmentWithUrl(activity, name,url);
    }

}
