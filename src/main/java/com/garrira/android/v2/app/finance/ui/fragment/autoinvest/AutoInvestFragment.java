/*
 * Lists the user's auto-invest options, loads them page by page through an AutoInvestController,
 * and lets the user switch each one on or off. The fragment passes itself to the controller, which
 * answers through onPageLoaded, showProgress, showError, hideLoading and onRefreshComplete. Each
 * loaded page is appended to the shared options list that OptionsAdapter draws. The success flag
 * decides whether a toggle submits at once or goes to the open-confirmation flow first. It turns
 * true when a page brings response code "00" or when that flow comes back through onBackToTarget.
 * The container frame switches between the list, an empty-state view and a network-error view.
 */
package com.garrira.android.v2.app.finance.ui.fragment.autoinvest;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.invest.AutoInvestController;
import com.garrira.android.v2.app.finance.ui.widget.autoinvest.AutoInvestItemButton;
import com.garrira.android.v2.app.finance.ui.widget.autoinvest.LoadMoreListView;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

import jv.util.SizeUtility;

/**
 * The fragment is its own click, refresh, loading and load-more listener, so the controller and
 * the list call back into this same instance.
 */
public class AutoInvestFragment extends GarriraPullableFragment implements View.OnClickListener,
        AutoInvestController.RefreshCallback,
        AutoInvestController.LoadingView, LoadMoreListView.OnLoadMoreListener{
    private View footerView;
    private AutoInvestController presenter;
    private LayoutInflater inflater;
    private LoadMoreListView listView;
    private TextView tipView;
    /**
     * If this is true when initViews runs, the tip is shown, the list area is covered by a mask
     * that blocks touches, and refresh mode is set to -1.
     */
    private boolean tipVisible;
    private FrameLayout containerLayout;
    private OptionsAdapter adapter;
    /**
     * The adapter reads rows only from this list. Pages are appended to it, and a pull-down
     * refresh clears it before reloading.
     */
    private List<AutoInvestDataModel.OptionsEntity> options = new ArrayList<>();
    /**
     * Holds the description from the latest page that carried one. The question icon opens a
     * dialog only once this is non-null.
     */
    private AutoInvestDataModel.RelatedDescriptionEntity relatedDescription;
    private IconFontTextView questionIcon;
    private boolean fromInvestResult;
    /**
     * Caches a row's child views on the row view, so a recycled row skips findViewById.
     */
    private static class ItemHolder{
        TextView content,title;
        AutoInvestItemButton button;
        View shadow;
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        Bundle bundleData = getArguments();
        if (bundleData != null) {
            fromInvestResult = bundleData.getBoolean("isFromInvestResult");
        }

        // The view is inflated without a parent, so it is added to the container with explicit
        // match-parent params below.
        View view = inflater.inflate(R.layout.auto_invest_fragment, null);
        initViews(view);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The first page is requested only after initViews has set up listView, adapter and
        // containerLayout, which onPageLoaded and showError use.
        presenter = new AutoInvestController();
        presenter.loadNextPage(this);

        // Pulling down clears the list and reloads it
        pullableViewGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
            @Override
            public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        // Clearing first stops the fresh first page from being appended to stale
                        // rows. It also makes options.size() zero, so onPageLoaded puts the list
                        // back into the container.
                        options.clear();
                        adapter.notifyDataSetChanged();
                        presenter.refreshPage(AutoInvestFragment.this);
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Stays true until the first onPageLoaded. showError swaps in the error view only while it is
     * true, so a failed later page leaves the loaded list in place.
     */
    private boolean firstLoad = true;

    private void initViews(View view){
        titleView.setTitle("收款自动投资零活宝");
        // Builds an icon-font question mark inside the title container, placed right of the title
        // text with a 5dp gap. It stays invisible until a page brings a related description.
        questionIcon = new IconFontTextView(getActivity());
        TextView textView = titleView.getTitleTv();
        RelativeLayout.LayoutParams questionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        questionLayoutParams.addRule(RelativeLayout.RIGHT_OF, textView.getId());
        questionLayoutParams.leftMargin = SizeUtility.dip2px(getActivity(),5);
        questionIcon.setGravity(Gravity.CENTER);
        questionIcon.setLayoutParams(questionLayoutParams);
        questionIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        questionIcon.setTextColor(Color.parseColor("#FFFFFF"));
        questionIcon.setText(getActivity().getResources().getString(R.string.question_kongxing));
        questionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (relatedDescription != null) {
                    AutoInvestDescFragment desc = new AutoInvestDescFragment();
                    desc.setRelatedDescription(relatedDescription);
                    desc.showDialog(getActivity().getSupportFragmentManager(), desc.getClass().getName());
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleView.getTitleContainer().addView(questionIcon);
        questionIcon.setVisibility(View.INVISIBLE);
        this.inflater = LayoutInflater.from(getActivity());
        // These colors feed buildIncomeText and are read here, before any row is bound.
        strongColor = getResources().getColor(R.color.color_strong_2);
        commonColor = getResources().getColor(R.color.color_common_1);
        tipView = (TextView) view.findViewById(R.id.auto_invest_tv_tip);
        containerLayout = (FrameLayout) view.findViewById(R.id.auto_invest_fl_container);
        listView = (LoadMoreListView) view.findViewById(R.id.auto_invest_lv);
        setRefreshMode(1);
        if (tipVisible) {
            tipView.setVisibility(View.VISIBLE);
            addMaskView((ViewGroup) containerLayout);
            setRefreshMode(-1);
        }
        adapter = new OptionsAdapter();
        // The footer is only built here. onPageLoaded attaches or removes it depending on whether
        // more items remain.
        initFooter();
        listView.setLoadMoreListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * The footer is full width and 50dp tall. Its clicks go to onClick, which calls loadMore only
     * when the clicked view's id is auto_invest_footer_tv.
     */
    private void initFooter(){
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.auto_invest_list_footer,null);
        android.widget.AbsListView.LayoutParams layoutParams = new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getActivity(), 50));
        footerView.setLayoutParams(layoutParams);
        footerView.setOnClickListener(this);
    }

    /**
     * Writes the toggle result into both the button and the OptionsEntity in its tag, so getView
     * shows the same state when the row is rebound.
     */
    @Override
    public void showProgress(boolean isOpen, View button){
        if (button instanceof AutoInvestItemButton) {
            AutoInvestItemButton autoInvestItemButton = (AutoInvestItemButton) button;
            autoInvestItemButton.setSuccessChecked(isOpen);
            if (button.getTag() instanceof AutoInvestDataModel.OptionsEntity) {
                ((AutoInvestDataModel.OptionsEntity) button.getTag()).isOpen = isOpen;
            }
        }
    }

    /**
     * Example: total is "25", 10 rows are shown and a page of 10 arrives. options grows to 20, and
     * 20 < 25, so the footer is attached. A following page of 5 makes 25, which is not below 25,
     * so the footer is removed.
     */
    @Override
    public void onPageLoaded(AutoInvestDataModel model){
        firstLoad = false;
        // success only moves from false to true here. Once any page has reported "00", later
        // responses do not reset it.
        if (!success) {
            success = "00".equals(model.responseCode);
        }
        if (model != null && model.relatedDescription != null) {
            relatedDescription = model.relatedDescription;
            if (questionIcon.getVisibility() != View.VISIBLE) {
                questionIcon.setVisibility(View.VISIBLE);
            }
        }
        if (!success) {
            // Without a successful response, the user is sent into the open-confirmation flow
            // instead of seeing the list.
            presenter.jumpToOpenConfirm(getActivity(), null, null, false, true);
        } else {
            if (model != null && model.options != null && model.options.size() > 0) {
                // The first non-empty page replaces whatever the container holds (empty state,
                // error view or mask) with the list.
                if (options.size() == 0) {
                    containerLayout.removeAllViews();
                    containerLayout.addView(listView);
                }
                options.addAll(model.options);
                if (options.size() < StringUtils.toInt(model.total)) {
                    if (listView.getFooterViewsCount() == 0) {
                        // The adapter is detached and set again around addFooterView. The
                        // footer-count check keeps the footer from being added twice.
                        listView.setAdapter(null);
                        listView.addFooterView(footerView);
                        listView.setAdapter(adapter);
                    }
                } else {
                    listView.removeFooterView(footerView);
                }
                adapter.notifyDataSetChanged();
            }
            // This runs when nothing has been loaded at all. The container then shows the
            // empty-state view with the page's information text as its tip, and refresh mode is
            // set to -1.
            if ( options == null || options.size() == 0 ) {
                String info = model != null ? model.information : "";
                containerLayout.removeAllViews();
                setRefreshMode(-1);
                addNoProjectView(containerLayout, info);
            }
        }
    }

    @Override
    public void onRefreshComplete(){
        pullableViewGroup.onRefreshComplete();
    }

    @Override public void hideLoading(){
        listView.finishLoading();
    }

    @Override
    public void showError() {
        if (firstLoad) {
            containerLayout.removeAllViews();
            addNetworkErrorView(containerLayout);
        }
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * One handler serves the empty-state link, the list footer and the network-error view. The
     * reload branch empties the container and asks for the next page, and a non-empty result puts
     * the list back.
     */
    @Override public void onClick(View v){
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.auto_invest_no_project_tv) {
            JumpRouter.jump(getActivity(), "garrira://financelist?listtype=1003");
        } else if (v.getId() == R.id.auto_invest_footer_tv) {
            listView.loadMore();
        } else if (v.getId() == R.id.lay_empty_reload) {
            containerLayout.removeAllViews();
            presenter.loadNextPage(this);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override public void onLoadMore(){
        presenter.loadNextPage(this);
    }

    private boolean success = false;


    private int strongColor,commonColor;
    /**
     * Joins four segments in alternating colors: the date and amount in strongColor, the two fixed
     * labels in commonColor. Example: a 10-character date covers 0–10, the 4-character label
     * 10–14, an amount "1,200.00" 14–22, and the one-character unit 22–23.
     */
    private SpannableStringBuilder buildIncomeText(String date,String incomeText){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendColoredText(builder,date,strongColor);
        appendColoredText(builder,"预期收款",commonColor);
        appendColoredText(builder,incomeText,strongColor);
        appendColoredText(builder,"元",commonColor);
        return builder;
    }
    /**
     * The span start is the builder length before the append, so each span covers exactly the new
     * text. SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing over later appends.
     */
    private void appendColoredText(SpannableStringBuilder builder, String text, int color){
        int start = builder.length();
        int end = start + text.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * The tip is applied only when non-null; otherwise the layout keeps its own text. The link's
     * clicks go to onClick.
     */
    private void addNoProjectView(final FrameLayout layout, String tip) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.auto_invest_no_project, null);
        if (tip != null) {
            TextView textView = (TextView) rootView.findViewById(R.id.auto_invest_no_project_tip);
            textView.setText(tip);
        }
        rootView.findViewById(R.id.auto_invest_no_project_tv).setOnClickListener(this);
        layout.addView(rootView);
    }

    /**
     * The whole error view is clickable and handled by onClick's reload branch. The refresh glyph
     * uses the app's icon font.
     */
    private void addNetworkErrorView(final FrameLayout layout) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.view_network_error_with_img, null);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_icon_refresh);
        textView.setTypeface(GlobalApp.iconFont);
        rootView.setOnClickListener(this);
        layout.addView(rootView);
    }

    // Full-size overlay that swallows all touches on the views below it
    private void addMaskView(ViewGroup viewGroup){
        Activity activity = getActivity();
        View maskView = new View(activity);
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so nothing under the mask receives
                // it.
                return true;
            }
        });
        maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(activity.getResources().getColor(R.color.color_support_bank_bg));
        viewGroup.addView(maskView);
    }

    /**
     * The adapter reads the fragment's options list directly, so every change to that list must be
     * followed by notifyDataSetChanged, as onPageLoaded and the refresh listener do.
     */
    private class OptionsAdapter extends BaseAdapter
    {
        @Override public int getCount(){
            return options.size();
        }

        @Override public Object getItem(int position){
            return options.get(position);
        }

        @Override public long getItemId(int position){
            return position;
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent){
            final AutoInvestDataModel.OptionsEntity entity = options.get(position);
            ItemHolder holder;
            // Listeners are attached only when a row is first inflated. A recycled row keeps them
            // and gets its data through the button tag set below.
            if (convertView != null) {
                holder=(ItemHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.auto_invest_list_item, null);
                holder = new ItemHolder();
                holder.title = (TextView) convertView.findViewById(R.id.auto_invest_item_title);
                holder.content = (TextView) convertView.findViewById(R.id.auto_invest_item_content);
                holder.shadow = convertView.findViewById(R.id.auto_invest_item_shadow);
                // The shadow overlay catches taps on the row and only shows a toast.
                holder.shadow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Toasts.showText("unable item click!!!");
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                holder.button = (AutoInvestItemButton) convertView.findViewById(R.id.auto_invest_item_tb);
                // The entity is read from the button's tag at click time. Without success, the
                // click goes to confirmation with the row position in a bundle. With success, it
                // submits the opposite of the button's current checked state.
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (v instanceof AutoInvestItemButton) {
                            AutoInvestItemButton buttonTemp = (AutoInvestItemButton) v;
                            if (buttonTemp.getTag() instanceof AutoInvestDataModel.OptionsEntity) {
                                AutoInvestDataModel.OptionsEntity data = (AutoInvestDataModel.OptionsEntity) buttonTemp.getTag();
                                Bundle bundle = new Bundle();
                                bundle.putInt("flag_viewPosition", position);
                                if (!success) {
                                    presenter.jumpToOpenConfirm(getActivity(), data, bundle, false, false);
                                } else {
                                    presenter.submitAutoInvest(AutoInvestFragment.this, data.productId, data.investmentRequestId, buttonTemp, !buttonTemp.isChecked());
                                }
                            }
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                convertView.setTag(holder);
            }
            // The tag must be reset on every bind, because both the click listener and
            // showProgress read the entity from it.
            holder.button.setTag(entity);
            if (entity.extInfo != null) {
                holder.title.setText(entity.extInfo.productDisplayName);
                // A null amount means there is no income figure yet, so a fixed notice is shown
                // instead of the formatted text.
                if (entity.extInfo.amount == null) {
                    holder.content.setText("项目申请中，暂无法获取收款信息");
                } else {
                    holder.content.setText(buildIncomeText(entity.extInfo.scheduleEndAt, NumberUtils.getFormatter(2, false).format(entity.extInfo.amount)));
                }
            }
            // The state is set in both branches, so a recycled row never keeps the previous
            // entity's toggle state.
            if (entity.isOpen) {
                holder.button.setSuccessChecked(true);
            } else {
                holder.button.setSuccessChecked(false);
            }
            return convertView;
        }
    }

    /**
     * Runs when the confirmation flow returns. It marks success so later toggles submit directly,
     * then reloads through refreshPage.
     */
    @Override
    public void onBackToTarget(BackModel backModel) {// 开通自动投资成功
        success = true;
        if (presenter != null) {
            presenter.refreshPage(this);
        }
        super.onBackToTarget(backModel);
    }

    @Override
    public boolean onKeyBack(boolean onKeyBack){
        return super.onKeyBack(onKeyBack);
    }

    @Override
    public String getScreenName(){
        return "auto_invest_linghuobao";
    }
}
