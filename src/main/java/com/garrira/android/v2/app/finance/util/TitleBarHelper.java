/*
 * Configures a shared TitleView header: which side buttons show, the title text, a right-hand text
 * action, and optionally a help icon placed after the title. The help icon forwards clicks to a
 * given listener. When no listener is given, it opens a help web page in an H5 container instead.
 * The helper keeps no per-screen state, so the single lazily created instance can serve every
 * screen.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.DebugConfig;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;
import extra.view.TitleView;

import jv.util.SizeUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleBarHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TitleBarHelper instance = null;

    private TitleBarHelper() {

    }

    public static TitleBarHelper getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (TitleBarHelper.class) {
                if (instance == null) {
                    instance = new TitleBarHelper();
                }
            }
        }

        return instance;
    }

    public void setupTitleWithHelp(TitleView titleView, final Activity activity, final View.OnClickListener listener,
                                   String titleStr) {
        titleView.setTitle(titleStr);
        // Each call creates and adds a new icon view, and any icon added by an earlier call is not
        // removed.
        final IconFontTextView iconFontTextView = new IconFontTextView(activity);
        TextView title = titleView.getTitleTv();
        RelativeLayout.LayoutParams reserverQuestionLP =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The icon is laid out to the right of the title view's id, with a 5dp gap.
        reserverQuestionLP.addRule(RelativeLayout.RIGHT_OF, title.getId());
        reserverQuestionLP.leftMargin = SizeUtility.dip2px(activity, 5);
        iconFontTextView.setGravity(Gravity.CENTER);
        iconFontTextView.setLayoutParams(reserverQuestionLP);
        iconFontTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        iconFontTextView.setTextColor(Color.parseColor("#5c6bc2"));
        iconFontTextView.setText("\ue6ab");
        // Giving the icon a fixed resource id means repeated calls on one TitleView leave several
        // views with that same id.
        iconFontTextView.setId(R.id.key_id_reserver_question);
        iconFontTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // A caller's listener replaces the help page entirely. The default page opens only
                // when listener is null.
                if (listener != null) {
                    listener.onClick(view);
                } else {
                    openHelpPage(activity);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleView.getTitleContainer().addView(iconFontTextView);
    }

    private void openHelpPage(Activity activity) {
        String pageUrl = "http://m.finance.example/m/app/pages/dingtou-faq";
        // The same page address is switched to https when the debug config enables it.
        if (DebugConfig.httpsEnabled) {
            pageUrl = pageUrl.replace("http://", "https://");
        }

        JSONObject json = new JSONObject();
        try {
            json.put("webViewLoadType", "1");
            json.put("refreshType", "0");
            json.put("webUrl", pageUrl);
            json.put("naviBarTitle", "帮助");
        } catch (JSONException e) {
            // A failed put is only logged, and the page is still launched with whatever fields
            // were set.
            e.printStackTrace();
        }

        // The JSON carries the page URL and the navigation bar title. The builder opens the page
        // on the root activity with a white title style.
        H5PageBuilder.of(activity)
        .setPageData(json)
        .setUseRootActivity(true)
        .setTitleStyleWhite(true)
        .launch();
    }

    // 左边返回，标题以及帮助
    public void setupTitleWithLeftBack(TitleView mTileView, final Activity activity,
                                       View.OnClickListener listener, String titleStr) {
        // Hides the right side and shows the left side, then adds the title and help icon through
        // setupTitleWithHelp.
        mTileView.setRightVisible(false);
        mTileView.setLeftVisible(true);
        setupTitleWithHelp(mTileView, activity, listener, titleStr);
    }

    // 右边文本及标题
    public void setupTitleWithRightText(TitleView mTileView, Activity activity, String rightTxt,
                                        View.OnClickListener listener, String titleStr) {
        mTileView.setLeftVisible(false);
        mTileView.setRightVisible(true);
        mTileView.getRightTv().setText(rightTxt);
        mTileView.getRightTv().setOnClickListener(listener);
        mTileView.setTitle(titleStr);
    }

    // 右边文本、标题及帮助
    public void setupTitleWithRightTextAndHelp(TitleView mTileView, Activity activity, String rightTxt,
                                               View.OnClickListener listener, String titleStr) {
        mTileView.setLeftVisible(false);
        mTileView.setRightVisible(true);
        mTileView.getRightTv().setText(rightTxt);
        mTileView.getRightTv().setOnClickListener(listener);
        // Passing null means the help icon here always opens the default help page, while listener
        // is attached only to the right text.
        setupTitleWithHelp(mTileView, activity, null, titleStr);
    }

    public void setupTitleOnly(TitleView mTileView, String titleStr) {
        mTileView.setRightVisible(false);
        mTileView.setLeftVisible(true);
        mTileView.setTitle(titleStr);
    }

    public void setupTitleOnlyBack(TitleView mTileView, String titleStr) {
        mTileView.setRightVisible(false);
        mTileView.setLeftVisible(true);
        mTileView.setTitle(titleStr);
    }

    public void setupTitleWithRightAction(TitleView mTileView, String rightTxt, View.OnClickListener listener,
                                          String titleStr) {
        mTileView.setLeftVisible(true);
        mTileView.setRightVisible(true);
        mTileView.getRightTv().setText(rightTxt);
        mTileView.getRightTv().setOnClickListener(listener);
        mTileView.setTitle(titleStr);
    }
}
