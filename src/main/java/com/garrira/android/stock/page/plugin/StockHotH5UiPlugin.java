/*
 * Drives the stock H5 page's title bar. Once the view is created it puts a refresh icon on the
 * right side that reloads the web view. The page can then restyle the bar through updateNavigation
 * and setRightText, called from the paired StockHotH5TaskPlugin that the constructor attaches.
 * When the fragment's visibility changes, this class reads the callback the page registered with
 * that task plugin and reports 1 for visible or 0 for hidden.
 */
package com.garrira.android.stock.page.plugin;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.stock.R;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.base.DefaultThirdH5UiPlugin;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

/**
 * 该UIPlugin供股票模块的H5使用，支持js控制Navigation。
 */
public class StockHotH5UiPlugin extends DefaultThirdH5UiPlugin {
    /**
     * The refresh glyph, read from resources in onViewCreated. setRightText restores it when no
     * right text is given; it stays null if onViewCreated skipped setup.
     */
    CharSequence mRefreshText;
    /**
     * 导航条右侧默认处理代码，点击之后刷新页面
     */
    View.OnClickListener mRefreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (mWebView != null) {
                mWebView.reload();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public StockHotH5UiPlugin(ThirdH5Fragment taskVC) {
        super(taskVC);
        // Creates the task plugin that handles this page's JS calls; onFragmentVisibleChanged
        // reads the registered callbacks back through getTaskPlugin.
        setTaskPlugin(new StockHotH5TaskPlugin(taskVC));
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // Setup needs both views. The right text is a glyph from the icon font, so the icon
        // typeface must be set for it to draw as the refresh icon.
        if (mTitleView != null && mWebView != null) {
            mTitleView.setLeftTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mTitleView.setRightTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
            mTitleView.setRightTextTypeface(GlobalApp.iconFont);
            mTitleView.setRightTextColor(Color.WHITE);
            mRefreshText = getTaskVC().getResources().getString(R.string.icon_font_refresh);
            mTitleView.setRightText(mRefreshText);
            mTitleView.setRightOnClickListener(mRefreshListener);
            ViewUtils.setLightTitleBarStyle(getTaskVC().getActivity(), mTitleView);
        }
    }

    /**
     * 根据js传入的参数来设置导航条的样式。
     * 
     * @param args 当前js传过来的参数，map结构的json
     */
    public void updateNavigation(JSONObject args) {
        if (mTitleView != null) {
            // Only the string "1" hides the bar; any other value, or none, shows it and applies
            // the other options.
            if ("1".equals(args.optString("hidden"))) { // hide title bar
                ViewUtils.setVisibilityIfChanged(mTitleView, View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(mTitleView, View.VISIBLE);
                String title = args.optString("title");
                if (!TextUtils.isEmpty(title)) {
                    mTitleView.setTitle(title);
                }
                // The null default keeps an absent rightText key (null, which restores the refresh
                // icon) apart from an explicit empty string (which hides the right button).
                setRightText(args.optString("rightText", null), args.optString("rightCallback"));
                //导航条背景颜色配置
                String background = args.optString("background");
                // Only values starting with # are parsed. A malformed value such as "#12" makes
                // parseColor throw; the exception is ignored and the previous color stays.
                if (!TextUtils.isEmpty(background) && background.startsWith("#")) {
                    try {
                        mTitleView.setBackgroundColor(Color.parseColor(background));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                //导航条左右按钮及标题的文字颜色
                String textColor = args.optString("textColor");
                if (!TextUtils.isEmpty(textColor) && textColor.startsWith("#")) {
                    try {
                        int color = Color.parseColor(textColor);
                        mTitleView.setLeftTextColor(color);
                        mTitleView.setTitleTextColor(color);
                        mTitleView.setRightTextColor(color);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Empty text hides the right button, null shows the saved refresh glyph, and other text is
     * shown as given. An empty handler keeps the reload behavior; otherwise a click calls the
     * named JS function while the context is alive.
     */
    public void setRightText(String text, final String handler) {
        if ("".equals(text)) {
            mTitleView.setRightVisible(false);
        } else {
            if (text == null) {
                mTitleView.setRightText(mRefreshText);
            } else {
                mTitleView.setRightText(text);
            }
            mTitleView.setRightVisible(true);
            if (TextUtils.isEmpty(handler)) {
                mTitleView.setRightOnClickListener(mRefreshListener);
            } else {

                mTitleView.setRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (isContextAlive())
                            callFunction(handler);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }
    }

    @Override
    public void onFragmentVisibleChanged(boolean visible, boolean fromStop) {
        // Stays null until the page calls register_native_callback, and until then no visibility
        // is reported.
        JSONObject registered = null;
        if (getTaskPlugin() instanceof StockHotH5TaskPlugin) {
            registered = ((StockHotH5TaskPlugin)getTaskPlugin()).getNativeRegister();
        }
        if (registered != null) {
            String lifeRecycleCallback = registered.optString("lifeRecycle");
            if (!TextUtils.isEmpty(lifeRecycleCallback)) {
                callFunction("%s('%d')", lifeRecycleCallback, visible ? 1 : 0);
            }
        }
    }

}
