/*
 * Builds a native header above the H5 page from a JSON configuration sent by the page. The header
 * can hold a tips strip, a collection row and a tab bar. collectionHead sets the layout of the
 * fragment's top ViewStub and makes the stub visible. Its inflate listener then calls addTips,
 * addCollection and addTabInfo according to the *_show flags. Tapping a tab restyles every tab and
 * calls the page's JavaScript callback with the chosen label; the collection product text can call
 * a second callback. Colors arrive as hex without '#', and parseJsColor adds the '#' or falls back
 * to white.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.taskplugin.WenYingDetailH5TaskPlugin;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

public class WenYingDetailH5UiPlugin extends DeprecatedBaseH5UiPlugin {

    /**
     * Set by addTabInfo; the tab click listeners walk its children to restyle every tab.
     */
    private LinearLayout layoutTabinfo;
    /**
     * Read when the product text is clicked, not when the listener is attached, so a later
     * addCollection call changes the callback for earlier listeners too.
     */
    private String cbProduct;
    /**
     * The callback name for the tabs is likewise read at click time.
     */
    private String tabCallback;
    /**
     * Label of the selected tab. Matching is by text, so tabs with the same label are styled
     * alike.
     */
    private String selected;

    /**
     * Adds a WenYingDetailH5TaskPlugin, built on the same task view controller, to that
     * controller's plugin manager.
     */
    public WenYingDetailH5UiPlugin(DeprecatedH5Fragment vc){
        super(vc);
        WenYingDetailH5TaskPlugin plugin = new WenYingDetailH5TaskPlugin(getTaskVC());
        getTaskVC().getTaskPluginManager().addPlugin(plugin);
    }

    /**
     * The layout and listener must be set before setVisibility, because a ViewStub inflates when
     * it first becomes VISIBLE, and only then does the listener run.
     */
    public void collectionHead(final JSONObject json) {
        getTaskVC().topStub.setLayoutResource(R.layout.view_wenying_header);
        getTaskVC().topStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                // Each section appears only when its flag is exactly 1. A missing flag reads as 0
                // through optInt and skips that section. Sections are added in the order tips,
                // collection, tabs.
                int tips_show = json.optInt("tips_show");
                int collection_show = json.optInt("collection_show");
                int tabInfo_show = json.optInt("tabInfo_show");

                if(tips_show == 1){
                    addTips(inflated, json);
                }
                
                if(collection_show == 1){
                    addCollection(inflated, json);
                }
                if(tabInfo_show == 1){
                    addTabInfo(inflated, json);
                }
            }
        });
        getTaskVC().topStub.setVisibility(View.VISIBLE);
    }

    /**
     * tips_height is in dp and DensityUtil converts it to pixels. The text size goes to
     * setTextSize, which uses scaled pixels. Showing the tips also reveals the first divider line.
     */
    private void addTips(View inflated, JSONObject json){
        LinearLayout layoutTips = (LinearLayout) inflated.findViewById(R.id.layout_wy_header_tips);
        int th = json.optInt("tips_height");
        int height = DensityUtil.dipToPx(getTaskVC().getActivity(), th);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutTips.getLayoutParams();
        lp.height = height;
        layoutTips.setLayoutParams(lp);
        layoutTips.setVisibility(View.VISIBLE);

        // Example: "ff6600" becomes "#ff6600" and an empty value becomes "#FFFFFF". A string that
        // is not valid hex makes Color.parseColor throw.
        layoutTips.setBackgroundColor(Color.parseColor(parseJsColor(json.optString("tips_bgColor"))));

        TextView tv = new TextView(getTaskVC().getActivity());
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        tv.setText(json.optString("tips_text"));
        tv.setTextColor(Color.parseColor(parseJsColor(json.optString("tips_textColor"))));
        tv.setTextSize(json.optInt("tips_textFontSize"));
        tv.setLayoutParams(lparam);

        layoutTips.addView(tv);

        inflated.findViewById(R.id.line_wy_header1).setVisibility(View.VISIBLE);
    }

    /**
     * Sizes and shows the collection row, reveals the second divider line, and styles the status
     * and product texts from their *_text, *_textColor and *_textFontSize keys.
     */
    private void addCollection(View inflated, JSONObject json){
        RelativeLayout layoutCollection = (RelativeLayout) inflated.findViewById(R.id.layout_wy_header_collection);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutCollection.getLayoutParams();
        lp.height = DensityUtil.dipToPx(getTaskVC().getActivity(), json.optInt("collection_height"));
        layoutCollection.setLayoutParams(lp);
        layoutCollection.setVisibility(View.VISIBLE);

        inflated.findViewById(R.id.line_wy_header2).setVisibility(View.VISIBLE);

        TextView tv_status = (TextView) layoutCollection.findViewById(R.id.tv_collection_status);
        tv_status.setTextColor(Color.parseColor(parseJsColor(json.optString("collection_status_textColor"))));
        tv_status.setTextSize(json.optInt("collection_status_textFontSize"));
        tv_status.setText(json.optString("collection_status_text"));

        TextView tv_product = (TextView) layoutCollection.findViewById(R.id.tv_collection_product);
        tv_product.setText(json.optString("collection_product_text"));
        tv_product.setTextColor(Color.parseColor(parseJsColor(json.optString("collection_product_textColor"))));
        tv_product.setTextSize(json.optInt("collection_product_textFontSize"));
        // The click listener is attached only when a callback name is given. A click calls it with
        // no arguments, for example javascript:openProduct().
        cbProduct = json.optString("collection_product_JSCallBack");
        if(StringUtils.isNotEmpty(cbProduct)){
            tv_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    getTaskVC().webView.loadUrl("javascript:" + cbProduct + "()");
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }


    /**
     * Reads the tab labels and styles, then builds the tabs. selected is set before addTabs
     * because addTabs compares each label with it to choose the initial style.
     */
    private void addTabInfo(View inflated, JSONObject json){
        layoutTabinfo = (LinearLayout) inflated.findViewById(R.id.layout_payment_wy_tabinfo);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutTabinfo.getLayoutParams();
        lp.height = DensityUtil.dipToPx(getTaskVC().getActivity(), json.optInt("tabInfo_height"));
        layoutTabinfo.setLayoutParams(lp);

        String tabs = json.optString("tabInfo_tabs");
        String tabArray[];
        String nomalColor;
        int nomalSize;
        String selectedColor;
        int selectedSize;
        String jsCallBack;
        // split takes a regex, so the pipe is escaped. Example: "A|B|C" gives three tabs and a
        // weight sum of 3, so each tab, with weight 1, gets a third of the width left after the
        // dividers.
        tabArray = tabs.split("\\|");
        if (tabArray != null) {
            layoutTabinfo.setWeightSum(tabArray.length);
            nomalColor = parseJsColor(json.optString("tabInfo_nomalColor"));
            nomalSize = json.optInt("tabInfo_nomalFontSize");
            selectedColor = parseJsColor(json.optString("tabInfo_selectedColor"));
            selectedSize = json.optInt("tabInfo_selectedFontSize");
            selected = json.optString("tabInfo_selected");
            jsCallBack = json.optString("tabInfo_JSCallBack");
            addTabs(tabArray,nomalColor,nomalSize,selectedColor,selectedSize, jsCallBack);
        }

        layoutTabinfo.setVisibility(View.VISIBLE);
    }

    /**
     * Each tab is a RelativeLayout whose child 0 is the TextView and child 1 is the underline
     * ImageView. The click listener reads children by these indexes, so the order of addView below
     * must stay the same.
     */
    private void addTabs(String[] arrays,String nomalColor,int nomalSize,String selectedColor,int selectedSize,String jsCallBack){
        if (arrays != null) {
            tabCallback = jsCallBack;
            for (int i = 0; i < arrays.length; i++){
                RelativeLayout layout = new RelativeLayout(getTaskVC().getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                layout.setLayoutParams(lp);

                TextView mTv = new TextView(getTaskVC().getActivity());
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mTv.setGravity(Gravity.CENTER);
                mTv.setText(arrays[i]);
                mTv.setLayoutParams(lparams);

                ImageView mIv = new ImageView(getTaskVC().getActivity());
                // The underline is 2 dp high and pinned to the bottom of the tab.
                RelativeLayout.LayoutParams lparams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(getTaskVC().getActivity(), 2.0f));
                lparams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mIv.setScaleType(ImageView.ScaleType.FIT_XY);
                mIv.setLayoutParams(lparams2);

                if(arrays[i].equals(selected)){
                    mTv.setTextColor(Color.parseColor(selectedColor));
                    mTv.setTextSize(selectedSize);
                    mIv.setImageResource(R.drawable.progressbar_countdown_2);
                }else{
                    mTv.setTextColor(Color.parseColor(nomalColor));
                    mTv.setTextSize(nomalSize);
                    mIv.setImageResource(R.drawable.shadow_wy);
                }

                // These final copies let the anonymous listener capture the style values.
                final String finalSelectedColor = selectedColor;
                final String finalNomalColor = nomalColor;
                final int finalSelectedSize = selectedSize;
                final int finalNomalSize = nomalSize;
                layout.addView(mTv);
                layout.addView(mIv);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        RelativeLayout l = (RelativeLayout) v;
                        TextView tv = (TextView)l.getChildAt(0);

                        // Tapping the tab that is already selected changes nothing and does not
                        // call the page.
                        if(tv.getText().toString().equals(selected)){
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }

                        selected =  tv.getText().toString();
                        // Divider views are plain Views, so the instanceof check skips them and
                        // restyles only the tabs.
                        for(int i = 0; i < layoutTabinfo.getChildCount(); i++){
                            View child = layoutTabinfo.getChildAt(i);
                            if(child instanceof RelativeLayout){
                                TextView t = (TextView)((RelativeLayout) child).getChildAt(0);
                                ImageView iv = (ImageView)((RelativeLayout) child).getChildAt(1);
                                if(t.getText().toString().equals(selected)){
                                    t.setTextColor(Color.parseColor(finalSelectedColor));
                                    t.setTextSize(finalSelectedSize);
                                    iv.setImageResource(R.drawable.progressbar_countdown_2);
                                }else{
                                    t.setTextColor(Color.parseColor(finalNomalColor));
                                    t.setTextSize(finalNomalSize);
                                    iv.setImageResource(R.drawable.shadow_wy);
                                }
                            }
                        }

                        // Example: tabCallback "onTab" and selected "B" give
                        // javascript:onTab("B").
                        getTaskVC().webView.loadUrl("javascript:" + tabCallback +String.format("(\"%s\")", selected));
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                layoutTabinfo.addView(layout);

                // Dividers go only between tabs, so n tabs get n-1 dividers. Each is 0.5 dp wide,
                // and its 2 dp bottom margin leaves the underline row uncovered.
                if(i != arrays.length - 1){
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(getTaskVC().getActivity(), 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
                    View view = new View(getTaskVC().getActivity());
                    lParams.setMargins(0,0,0, DensityUtil.dipToPx(getTaskVC().getActivity(), 2.0f));
                    view.setLayoutParams(lParams);
                    view.setBackgroundColor(Color.parseColor("#CCCCCC"));
                    layoutTabinfo.addView(view);
                }
            }
        }
    }

    /**
     * Returns "#FFFFFF" for an empty value; otherwise it prefixes '#' so Color.parseColor can read
     * the hex digits.
     */
    private String parseJsColor(String jsColor){
        if(StringUtils.isEmpty(jsColor)){
            return "#FFFFFF";
        }
        return "#" + jsColor;
    }
}
