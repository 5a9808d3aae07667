/*
 * Builds one page of a multi-step form and keeps its "next" button in step with a page-data object
 * that the surrounding tab container supplies. ensureUI builds the page, then sends message 1 to
 * the tab listener. The data comes back through handleMessage with the same code, and the item
 * list and its adapter are rebuilt from it. Edits reported by the items through the
 * Item.ItemListener callbacks are written into that same SaxoPageData, and the step's completeness
 * is checked again each time. The next button validates the page, then either asks the listener to
 * move one tab forward or sends message 2 from the last tab. The back key moves one tab back.
 */
package com.garrira.android.finanace.saxo.page;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finanace.saxo.helper.SaxoFlowHelper;
import com.garrira.android.finanace.saxo.model.SaxoFormHelper;
import com.garrira.android.finanace.saxo.model.entity.Item;
import com.garrira.android.finanace.saxo.model.entity.PageDataQuery;
import com.garrira.android.finanace.saxo.model.entity.SaxoPageData;
import com.garrira.android.finanace.saxo.page.item.SaxoBaseItem;
import com.garrira.android.finanace.saxo.page.item.SaxoItemAdapter;
import com.garrira.android.finanace.saxo.page.widget.FocusLimitScrollView;
import com.garrira.android.finanace.saxo.page.widget.SaxoOpenAccountList;
import com.garrira.android.finanace.saxo.page.widget.SaxoStepIndicateView;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.saxo.SaxoDicConifg;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.lang.ref.WeakReference;
import java.util.List;

import garrira.android.fragment.tab.TabItemFragment;
import garrira.android.fragment.tab.TabSwitchListener;

/**
 * Subclasses change the click handling, item building and list inflation through the protected
 * hooks; tabIndex and tabCount come from TabItemFragment and decide which step this page shows.
 */
public abstract class SaxoOpenAccountStep extends TabItemFragment implements Item.ItemListener {
    TextView nextButton = null;
    FocusLimitScrollView scrollView = null;
    SaxoStepIndicateView stepIndicator = null;
    protected SaxoOpenAccountList itemList;
    /**
     * Set only by a code-1 message from the container; until then onValueChanged and
     * onEnabledChanged do nothing, and validation runs against null.
     */
    private SaxoPageData pageData = null;
    /**
     * Held weakly so the page does not keep its container alive; getContainer refills it.
     */
    WeakReference<SaxoOpenAccountStepContainer> containerRef = null;

    /**
     * Looks up the container lazily and caches it only when the tab listener really is a
     * SaxoOpenAccountStepContainer. It returns null if the listener is of another type or is
     * missing, or if the cached container has been collected and cannot be found again.
     */
    public SaxoOpenAccountStepContainer getContainer() {
        if (containerRef == null || containerRef.get() == null) {
            SaxoOpenAccountStepContainer container = null;
            TabSwitchListener target = getTabListener();
            if (target instanceof SaxoOpenAccountStepContainer) {
                container = (SaxoOpenAccountStepContainer) target;
                containerRef = new WeakReference<>(container);
            }
        }
        return containerRef == null ? null : containerRef.get();
    }

    public SaxoOpenAccountStep() {
    }

    /**
     * Acts only when an EditText has focus. Focus moves to the step indicator, which is made
     * focusable the first time, and the soft keyboard is hidden. Any exception, such as a detached
     * activity, is printed and swallowed.
     */
    protected void clearEditFocus(View view) {
        try {
            View focus = getActivity().getCurrentFocus();
            if (focus instanceof EditText) {
                if (!stepIndicator.isFocusable()) {
                    stepIndicator.setFocusable(true);
                    stepIndicator.setFocusableInTouchMode(true);
                }
                stepIndicator.requestFocus();
                ViewUtils.toggleSoftInput(focus == null ? getView() : focus, false);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        final Context context = inflater.getContext();
        //作为填写开户信息的最外层框架
        scrollView = new FocusLimitScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xffedf2f6);
        //构建具体的信息填写布局容器
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, 0, 0, DensityUtil.dp(50));
        //构建上方的指示进度条
        stepIndicator = new SaxoStepIndicateView(context);
        int color = Color.WHITE;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp(44));
        stepIndicator.setBackgroundColor(color);
        // The indicator is drawn from tabCount and tabIndex once, when the UI is built.
        stepIndicator.updateSteps(this.tabCount, this.tabIndex);
        layout.addView(stepIndicator, params);
        // The stub holds the slot between the indicator and the button; inflateItemList replaces
        // it, so subclasses can swap in another list layout.
        ViewStub stub = new ViewStub(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(stub, params);
        //构建底部的"下一步"按钮
        nextButton = new TextView(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = DensityUtil.dp(15);
        params.topMargin = DensityUtil.dp(30);
        nextButton.setTextSize(18);
        nextButton.setTextColor(Color.WHITE);
        nextButton.setBackgroundResource(R.drawable.btn_weight_bg);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setMinHeight(DensityUtil.dp(48));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // With tabCount 3, only tabIndex 2 counts as the last page; there the button
                // commits instead of advancing.
                boolean lastPage = tabIndex == tabCount - 1;
                // showValidationError returns true when it has shown an error, so navigation
                // happens only when it returns false.
                if (!showValidationError(v, lastPage)) {
                    if (lastPage) {
                        TabSwitchListener switcher = getTabListener();
                        if (switcher != null) {
                            SaxoFlowHelper.trackEvent(getScreenName(), "open_commit");
                            // Message code 2 asks the listener to submit the whole form; there is
                            // no tab to move to.
                            switcher.handleMessage(SaxoOpenAccountStep.this,
                                    Message.obtain(null, 2));
                        }
                    } else {
                        SaxoFlowHelper.trackEvent(getScreenName(), "next_step");
                        moveStep(1);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }

        });
        // The label reads "apply now" on the last tab and "next step" on the others, matching the
        // branch in the click handler.
        nextButton.setText(tabIndex == tabCount - 1 ? "立即申请" : "下一步");
        layout.addView(nextButton, params);
        //构建单据项目列表(根据当前tabIndex不同而不同)
        inflateItemList(stub, inflater);
        scrollView.addView(layout);
        //挂接到主体tab-container上
        parent.addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //给焦点锁加入一个"需要跳过锁定的view"
        scrollView.setLimitFocusView(stepIndicator);
        //通知container更新数据
        TabSwitchListener listener = this.getTabListener();
        if (listener != null) {
            // Asks the container for this page's data; the reply arrives in handleMessage as code
            // 1 carrying a SaxoPageData.
            listener.handleMessage(this, Message.obtain(null, 1));
        }
    }

    /**
     * Returns the listener's answer to requestTab for tabIndex + delta, or false when there is no
     * listener; onKeyBack relies on this result.
     */
    private boolean moveStep(int delta) {
        TabSwitchListener listener = this.getTabListener();
        if (listener != null) {
            return listener.requestTab(tabIndex + delta, false);
        }
        return false;
    }

    /**
     * Code 3 reports a tab switch: arg1 is the tab being left and arg2 the tab being entered. It
     * is always consumed, but the page scrolls to the top only when moving forward into this tab,
     * for example arg1 = 0 and arg2 = 1 on tab 1. Code 1 stores the page data; it returns true
     * only when the sender is the container, and items are rebuilt only if the list and the
     * dictionary config both exist.
     */
    @Override
    public boolean handleMessage(TabSwitchListener switcher, Message message) {
        if (message != null) {
            if (message.what == 3) {
                if (message.arg2 == tabIndex && message.arg2 > message.arg1) {
                    //滚动到当前step数据的最顶端,以修改Edittext后不能自动滚动
                    scrollView.smoothScrollTo(0, 0);
                }
                return true;
            }

            if (message.what == 1 && message.obj instanceof SaxoPageData) {
                this.pageData = (SaxoPageData) message.obj;
                if (switcher instanceof SaxoOpenAccountStepContainer) {
                    SaxoFormHelper helper = ((SaxoOpenAccountStepContainer) switcher).getAccountInfo();
                    if (this.itemList != null && helper != null && helper.getDicConfig() != null) {
                        List<Item> items = buildItems(helper.getDicConfig(), this.pageData);
                        itemList.setAdapter(new SaxoItemAdapter(this, items, itemClickListener));
                        //重新设置按钮
                        PageDataQuery query = SaxoFormHelper.checkStepComplete(this.pageData, tabIndex);
                        // checkStepComplete returns null when nothing is still missing for this
                        // step, and only then is the button enabled.
                        nextButton.setEnabled(query == null);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * valueOrExtra picks whether the item's value or its extra is copied into pageData under the
     * item's key; the copy reads the item itself, not the value argument. The button is then
     * rechecked.
     */
    @Override
    public void onValueChanged(Item item, String value, boolean valueOrExtra) {
        if (pageData != null) {
            if (valueOrExtra) {
                pageData.setValue(item.getKey(), item.getValue());
            } else {
                pageData.setExtra(item.getKey(), item.getExtra());
            }
            //重新设置按钮
            PageDataQuery query = SaxoFormHelper.checkStepComplete(this.pageData, tabIndex);
            nextButton.setEnabled(query == null);
        }
    }

    /**
     * When a field is disabled, its value and extra are removed from pageData so they no longer
     * count, and when it is enabled they are restored from the item. The list is then scheduled
     * for a refresh.
     */
    @Override
    public void onEnabledChanged(Item item, boolean enabled) {
        if (pageData != null) {
            int itemId = item.getKey();
            if (enabled) {
                pageData.setValue(itemId, item.getValue());
                pageData.setExtra(itemId, item.getExtra());
            } else {
                pageData.removeValue(itemId);
                pageData.removeExtra(itemId);
            }
            if (itemList != null) {
                itemList.scheduleRefresh();
            }
        }
    }

    /**
     * Overridable; by default the items come from SaxoFormHelper for the current tabIndex, and
     * this page is passed in as their listener.
     */
    protected List<Item> buildItems(SaxoDicConifg dicConfig, SaxoPageData pageData) {
        return SaxoFormHelper.buildItemsForStep(tabIndex, dicConfig, pageData, this);
    }

    /**
     * 周转点击事件
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            onItemClicked(v);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Views tagged with a SaxoBaseItem go to onItemClick with that item's data; any other tag,
     * including null, goes to onViewClick.
     */
    private void onItemClicked(View v) {
        Object tag = v.getTag();
        if (tag instanceof SaxoBaseItem) {
            SaxoBaseItem item = (SaxoBaseItem) tag;
            onItemClick(v, item, item.data);
        } else {
            onViewClick(v, tag);
        }
    }

    /**
     * The default only shows a debug toast; subclasses override it to open pickers or screens.
     */
    protected void onItemClick(View view, SaxoBaseItem item, Item itemData) {
        Toasts.showText(String.format("itemClick:%s", String.valueOf(itemData)));
    }

    protected void onViewClick(View view, Object tag) {
        Toasts.showText(String.format("viewClick:%s,%s", String.valueOf(view), String.valueOf(tag)));
    }

    /**
     * Releases views and data once the fragment is destroyed. The other fields keep their
     * references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.itemClickListener = null;
        this.itemList = null;
        this.pageData = null;
        this.scrollView = null;
    }

    /**
     * Clears edit focus first so the keyboard closes, then runs only the email check for this
     * step. A non-blank message is shown as a toast, and true is returned to block navigation.
     */
    protected boolean showValidationError(View view, boolean finalCheck) {
        clearEditFocus(view);
        String errMessage = SaxoFormHelper.validateEmail(this.pageData, tabIndex);
        boolean ret = !StringUtils.isBlank(errMessage);
        if (ret) {
            Toasts.showText(errMessage);
        }
        return ret;
    }

    /**
     * Inflates the standard list layout into the stub and keeps it as itemList, which
     * handleMessage and the item callbacks use.
     */
    protected void inflateItemList(ViewStub stubView, LayoutInflater inflater) {
        stubView.setLayoutResource(R.layout.saxo_openaccount_pagelist);
        itemList = (SaxoOpenAccountList) stubView.inflate();
    }

    /**
     * After the first tab, back tries to go one tab back. If the listener refuses, or on tab 0,
     * the default back handling runs.
     */
    @Override
    public boolean onKeyBack(boolean isAuto) {
        if (tabIndex > 0) {
            if (moveStep(-1)) {
                return true;
            }
        }
        return super.onKeyBack(isAuto);
    }

    /**
     * Only tabs 0 to 2 have their own tracking names; any other index uses the inherited name.
     */
    @Override
    public String getScreenName() {
        if (tabIndex == 0) return "saxo_open_step_one";
        if (1 == tabIndex) return "saxo_open_step_two";
        if (2 == tabIndex) return "saxo_open_step_three";
        return super.getScreenName();
    }
}
