/*
 * Hosts an H5 list of exchange orders inside DeprecatedH5Fragment and adds a native filter header
 * with two selectors, one over periods and one over statuses. getBundle builds the launch extras
 * that point the fragment at the local webapp page and name this plugin. The header is inflated
 * from a ViewStub and shows the selected names; tapping either selector opens one two-column
 * PickerDialog. A confirmed choice is stored as two indexes and sent to the page by calling its
 * filterChange JavaScript function. The filter lists in lumiCartListBiz are filled through
 * setMyLumigouFilter and must be non-empty when the header inflates and before the picker opens.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.common.widget.PickerDialog;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.v2.app.common.h5.GarriraWebView;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.app.h5.taskplugin.LumiCartListH5TaskPlugin;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

import garrira.android.fragment.H5PageData;

public class LumiCartListH5UiPlugin extends DeprecatedBaseH5UiPlugin implements View.OnClickListener {

    /**
     * Holds the periods and statuses lists whose indexes the fields below refer to; each list must
     * contain the indexes in use, or get() throws.
     */
    private com.garrira.android.lumiworld.FilterOptions lumiCartListBiz = new com.garrira.android.lumiworld.FilterOptions();
    /**
     * Committed picker selections, changed only by confirming the dialog or by a pull-to-refresh
     * reset to 0.
     */
    private int mLeftIndex;
    private int mRightIndex;
    /**
     * Working copies the picker updates while it scrolls; they become the committed values only in
     * clickCallback, so a dismissed picker leaves the filter unchanged.
     */
    private int mLeftTempIndex;
    private int mRightTempIndex;
    private PickerDialog mPickView;
    private View cartView;

    private TextView mProductNameTv;
    private TextView mProductStatusTv;
    private LinearLayout productTypeLy;
    private LinearLayout productStatusLy;

    public LumiCartListH5UiPlugin(DeprecatedH5Fragment fragment) {
        super(fragment);
        // The task plugin is attached in the constructor, before any view exists.
        LumiCartListH5TaskPlugin lumiCartListTaskPlugin = new LumiCartListH5TaskPlugin(getTaskVC());
        getTaskVC().getH5TaskPluginManager().addPlugin(lumiCartListTaskPlugin);
    }

    public static Bundle getBundle() {
        Bundle bundle = new Bundle();
        H5PageData pageData = new H5PageData();
        pageData.filterChanged = "1";
        pageData.showNaviBar = "1";
        pageData.enablePullRefresh = "1";
        pageData.showCloseButton = "1";
        pageData.backText = "返回";
        pageData.bigTab = "兑换订单";
        pageData.titleStyleWhite = "1";
        // Points at the page inside the locally installed hybrid webapp rather than a remote host.
        pageData.webUrl = HybridUpdateManager.getLocalWebappUrl() + "/app/z/myaccount_lumi_buy_list.html";
        bundle.putSerializable("LAST_PAGE_DATA", pageData);
        bundle.putString("fragment_instace", DeprecatedH5Fragment.class.getName());
        bundle.putBoolean("title_style_white", true);
        bundle.putSerializable("key_ui_plugin", LumiCartListH5UiPlugin.class);
        return bundle;
    }

    @Override
    public View onCreateView(View mFragmentView, LayoutInflater mInflater, ViewGroup mContainer, Bundle savedInstance) {
        cartView = super.onCreateView(mFragmentView, mInflater, mContainer, savedInstance);
        // The layout and the inflate listener must be set before setVisibility, because making a
        // ViewStub visible inflates it and fires the listener right away.
        getTaskVC().topStub.setLayoutResource(R.layout.invest_list_header);
        getTaskVC().topStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                productTypeLy = (LinearLayout) inflated.findViewById(R.id.project_name);
                productStatusLy = (LinearLayout) inflated.findViewById(R.id.project_status);
                mProductNameTv = (TextView) inflated.findViewById(R.id.project_desc);
                mProductStatusTv = (TextView) inflated.findViewById(R.id.project_status_desc);

                // Runs at inflation with index 0 in both lists, so both filter lists must already
                // hold at least one entry at this point.
                setTabContent(0, 0);
                productTypeLy.setOnClickListener(LumiCartListH5UiPlugin.this);
                productStatusLy.setOnClickListener(LumiCartListH5UiPlugin.this);

            }
        });
        getTaskVC().topStub.setVisibility(View.VISIBLE);
        return cartView;
    }

    /**
     * Sets the header text only; the web page is filtered separately through filterChange.
     */
    private void setTabContent(int leftIndex, int rightIndex) {
        mProductNameTv.setText(lumiCartListBiz.periods.get(leftIndex).getName());
        mProductStatusTv.setText(lumiCartListBiz.statuses.get(rightIndex).getName());
    }

    public void setMyLumigouFilter(JSONObject obj) {
        // Fills the two lists that the header and the picker read.
        lumiCartListBiz.loadFilters(obj);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The click goes to the controller first, then both selector ids open the same picker,
        // which always shows both columns.
        getTaskVC().onClick(v);
        switch (v.getId()) {
            case R.id.project_name:
                showPickerView();
                break;
            case R.id.project_status:
                showPickerView();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    private synchronized void showPickerView() {
        // Resets the working indexes to the committed ones, so picks left over from a dismissed
        // dialog do not carry into this one.
        mLeftTempIndex = mLeftIndex;
        mRightTempIndex = mRightIndex;
        // The existing dialog is reused: it is dismissed, given fresh data and the committed
        // selection, then shown again.
        if (mPickView != null) {
            mPickView.dismiss();
            mPickView.setData(lumiCartListBiz.extractValues(lumiCartListBiz.periods), lumiCartListBiz.extractValues(lumiCartListBiz.statuses));
            mPickView.setSelected(mLeftIndex, mRightIndex);
            mPickView.showAt(cartView);
        } else {
            mPickView = new PickerDialog();
            mPickView.create(getTaskVC().getActivity(), new PickerDialog.PickerCallback() {

                @Override
                public void selectCallback(PickerDialog.PickerColumn column, int whichPosition) {
                    switch (column) {
                        case LEFT:
                            mLeftTempIndex = whichPosition;
                            break;
                        case RIGHT:
                            mRightTempIndex = whichPosition;
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void clickCallback() {
                    mLeftIndex = mLeftTempIndex;
                    mRightIndex = mRightTempIndex;
                    setTabContent(mLeftIndex, mRightIndex);
                    // Values are inserted unquoted by %s, so period value 3 and status value 1
                    // give "javascript:filterChange(3,1)"; non-numeric values would reach the page
                    // as bare names.
                    String url = String.format("javascript:filterChange(%s,%s)", lumiCartListBiz.periods.get(mLeftIndex).getValue(), lumiCartListBiz.statuses.get(mRightIndex).getValue());
                    getTaskVC().webView.loadUrl(url);
                    mPickView.dismiss();
                }
            });
            mPickView.setData(lumiCartListBiz.extractValues(lumiCartListBiz.periods), lumiCartListBiz.extractValues(lumiCartListBiz.statuses));
            mPickView.setSelected(mLeftIndex, mRightIndex);
            mPickView.showAt(cartView);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<GarriraWebView> refreshView) {
        super.onRefresh(refreshView);
        // Only a pull from the top resets the filter: the dialog is dropped so the next open
        // builds a new one, and the header falls back to the first period and status.
        if (refreshView.getCurrentMode() == PullToRefreshBase.PullFrom.PULL_FROM_START) {
            mPickView = null;
            mLeftIndex = 0;
            mRightIndex = 0;
            setTabContent(mLeftIndex, mRightIndex);
        }
    }

    @Override
    public void onDestroy() {
        // After the parent's teardown, the application's onLowMemory is triggered.
        super.onDestroy();
        // 页面销毁时通知应用释放内存
        GarriraApplication.getApp().onLowMemory();
    }
}
