/*
 * Drives the optional-fund H5 page's native title bar and reloads the web content when its data
 * may be stale. onCreateView restyles the title, puts a search button on the right, registers a
 * user-switch watcher and records this class's name as the controller's back tag; onDestroy
 * unregisters that watcher. The page's script calls taskOptionalFundEdit to show or hide an edit
 * button and learns through callbacks whether edit mode was entered ("true") or left ("false").
 * Returning to this page with a changed-fund flag, or switching user, makes the native side call
 * the page's refreshContent function.
 */
package com.garrira.android.v2.fund.uiplugin;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.fund.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.util.UserSwitchWatcher;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;
import com.garrira.android.v2.base.h5.H5CallbackModel;
import com.garrira.android.v2.fund.about.FundTracker;
import com.garrira.android.v2.fund.bridge.FundFacade;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class OptionalFundH5UiPlugin extends AbstractH5UiPlugin {
    /**
     * Created in setLoginRelocate and unregistered in onDestroy; the null check there covers a
     * destroy that happens before onCreateView ran.
     */
    private UserSwitchWatcher mLoginRelocateUtil;

    public OptionalFundH5UiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base plugin builds the page first, so the title view and task controller exist
        // before the title bar is rewritten below.
        View rootView = super.onCreateView(contentView, inflater, container, savedInstanceState);
        rewriteTitleView();
        setLoginRelocate();
        getTaskVC().setBackCustomTag(OptionalFundH5UiPlugin.class.getName());
        return rootView;
    }

    private void setLoginRelocate() {
        mLoginRelocateUtil = new UserSwitchWatcher<>(getTaskVC(), getClass().getName(), new UserSwitchWatcher.UserSwitchCallback() {
            @Override
            public void onUserSwitched(boolean isLogin) {
                // A login or logout re-runs the page's refreshContent with true, whatever the new
                // login state is.
                getTaskVC().callJs("refreshContent(true)");
            }
        });
        mLoginRelocateUtil.register();
    }

    private void rewriteTitleView() {
        TitleView titleView = getTaskVC().getTitleView();
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getContext(), titleView);
        titleView.setTitle("自选基金");
        RelativeLayout titleBarRightContainer = titleView.getRightContainer();
        // Any views already in the right container are dropped, so only the buttons from this
        // layout remain.
        titleBarRightContainer.removeAllViews();
        titleBarRightContainer.setPadding(0, 0, (int) TypedValue
                .applyDimension(18, 1, null), 0);
        // With attachToRoot set to true, inflate returns the container itself, so the lookup on
        // the next line searches the freshly added buttons.
        View buttons = getTaskVC().getLayoutInflater(null).inflate(R.layout.fund_optional_title_button, titleBarRightContainer, true);
        View searchBtn = buttons.findViewById(R.id.title_bar_search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instrumentation enter and exit calls bracket the click body and must stay
                // paired.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                FundTracker.trackMyFavoriteSearch();
                FundFacade.gotoFundSearch(getTaskVC().getContext());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleBarRightContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Precondition: showEditButton must be present; if it is missing, getBoolean throws and the
     * catch leaves the buttons unchanged.
     */
    public void taskOptionalFundEdit(final JSONObject json) {
        try {
            boolean show = json.getBoolean("showEditButton");
            final String callbackId = json.optString("callbackId");
            String editText = json.optString("editText");
            final View rootView = getTaskVC().getView();
            // If the view or either button is not there yet, the call returns silently and the
            // script gets no callback.
            if (rootView == null) {
                return;
            }
            final Button editButton = (Button) rootView.findViewById(R.id.title_bar_edit_btn);
            final View editFinishButton = rootView.findViewById(R.id.title_bar_edit_finish_btn);
            if (editButton == null || editFinishButton == null) {
                return;
            }
            if (show) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
                editFinishButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.title_bar_search_btn).setVisibility(View.VISIBLE);
            }
            if (StringUtils.isNotEmpty((CharSequence) editText)) {
                editButton.setText(editText);
            }
            // Click listeners are only set when a callbackId is given, so without one the buttons
            // keep whatever listeners they had before.
            if (StringUtils.isNotEmpty((CharSequence) callbackId)) {
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Example: with callbackId "cb1", a tap reports "true" to cb1 along with
                        // the original JSON, then swaps to the finish button and hides search.
                        getTaskVC().callbackToJS(new H5CallbackModel(callbackId, "true", json));
                        editFinishButton.setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.GONE);
                        rootView.findViewById(R.id.title_bar_search_btn).setVisibility(View.GONE);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                editFinishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        editFinishButton.setVisibility(View.GONE);
                        rootView.findViewById(R.id.title_bar_search_btn).setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.VISIBLE);
                        // The finish tap puts the buttons back first and then reports "false" to
                        // the same callback.
                        getTaskVC().callbackToJS(new H5CallbackModel(callbackId, "false", json));
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (mLoginRelocateUtil != null) {
            mLoginRelocateUtil.unregister();
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackToTarget(BackModel model) {
        if(model.getArgument()!=null){
            Bundle bundle = model.getArgument();
            // The content is refreshed and the back event consumed only when the tag is "BACK" and
            // the bundle sets hasChangedOptionalFund; any other return goes to the base plugin.
            if("BACK".equals(model.getBackTag()) ){
                if(bundle.getBoolean("hasChangedOptionalFund")){
                    getTaskVC().callJs("refreshContent()");
                    return  true;
                }
            }
        }
        return super.onBackToTarget(model);
    }
}
