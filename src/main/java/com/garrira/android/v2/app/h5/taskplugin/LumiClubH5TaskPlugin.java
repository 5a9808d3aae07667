/*
 * Drives the title bar for pages of the "LumiClub" module. One handler shows a fixed title with an
 * icon-font search button on the right, another shows a text button on the right, and a third
 * accepts highlight requests without acting. Taps on either right button call into the page's web
 * view by the JavaScript name the page supplied, bracketed by the event trace engine's enter and
 * exit calls.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.util.TypedValue;
import android.view.View;

import com.garrira.android.R;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

@Deprecated
public class LumiClubH5TaskPlugin extends AbstractH5TaskPlugin {

    public static final String MODULE = "LumiClub";

    @Override
    public String getModuleKey() {
        return MODULE;
    }

    public LumiClubH5TaskPlugin(GarriraRootViewController h5RootViewController) {
        super(h5RootViewController);
    }

    /**
     * 标题栏右侧按钮显示
     *
     * @param jsonObject
     */
    @JsMethodName(value = "titleSearch")
    public void titleSearch(JSONObject jsonObject) {
        // An absent jsCallBack reads as an empty string; the click listener is still attached
        // below, but a tap then calls nothing.
        final String jsCallBack = jsonObject.optString("jsCallBack");
        TitleView titleView = getTaskVC().titleView;
        titleView.setTitle("会员俱乐部");
        titleView.getRightContainer().setVisibility(View.VISIBLE);
        // The icon-font typeface is applied to the right text view, chained with setText to put
        // the search_edit_in string resource on it, shown at 20 sp on the next line.
        GarriraUtils.buildIconfontTypeface(titleView.getRightTv(), getTaskVC().getActivity().getResources())
                .setText(getTaskVC().getActivity().getString(R.string.search_edit_in));
        titleView.getRightTv().setTextSize(TypedValue.COMPLEX_UNIT_SP,20f);
        titleView.getRightContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the handler body for the event trace engine,
                // one on each side.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (StringUtils.isNotEmpty(jsCallBack)) {
                    getTaskVC().getJvWebView().callJS(jsCallBack);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * 文字按钮高亮显示，此处不做处理
     *
     * @param jsonObject
     */
    @JsMethodName(value = "right_button_highlight")
    public void rightButtonHighlight(JSONObject jsonObject) {

    }

    /**
     * 标题栏右侧文字按钮显示
     *
     * @param jsonObject
     */
    @JsMethodName(value = "right_button")
    public void rightButton(JSONObject jsonObject) {
        final TitleView titleView = getTaskVC().titleView;
        // Leaves everything unchanged if the page sent nothing or the controller has no title bar.
        if (jsonObject == null || titleView == null) {
            return;
        }
        String text = jsonObject.optString("text");
        // Text equal to this literal ends the call before anything is set, so the right button
        // keeps its earlier text, listener and visibility.
        if ("签到".equals(text)) {
            return;
        }
        titleView.setRightText(text);
        final String jsCallBack = jsonObject.optString("jsCallBack");
        // With an empty jsCallBack no listener is set here, so a listener from an earlier call
        // stays attached.
        if (StringUtils.isNotEmpty(jsCallBack)) {
            titleView.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (titleView != null) {
                        // Clears the corner state with setCorner(false) before calling the page,
                        // on every tap.
                        titleView.setCorner(false);
                    }
                    getTaskVC().getJvWebView().callJS(jsCallBack);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        // Visible if either value is non-empty: text "" with callback "cb" still shows the button;
        // both empty hides it.
        titleView.setRightVisible(StringUtils.isNotEmpty(text) || StringUtils.isNotEmpty(jsCallBack));
    }

}
