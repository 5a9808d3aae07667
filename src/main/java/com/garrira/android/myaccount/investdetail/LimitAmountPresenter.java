/*
 * Loads the user's turnover quotas through AccountRequests and shows each one as a swipeable wave
 * page, with a tab strip, a shared footer and a two-line custom title. The constructor wires the
 * mask retry and the title bar. requestLimitAmount fetches the data, bindModel turns the response
 * into AccountCurveInfo entries in quotas and picks the selection, and renderQuotas rebuilds the
 * pages, the tabs and the footer. selectedKey and selectedIndex carry the selection across
 * reloads, and waveRects carries the wave positions so that rebuilt pages resume where they
 * stopped.
 */
package com.garrira.android.myaccount.investdetail;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.PageLayout;
import com.garrira.android.finanace.guider.FundGuiderView;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.adapter.LimitAmountWaveAdapter;
import com.garrira.android.myaccount.adapter.StringTabAdapter;
import com.garrira.android.myaccount.curve.AccountCurveInfo;
import com.garrira.android.myaccount.ui.LimitAmountFragment;
import com.garrira.android.myaccount.widget.WaveDrawable;
import com.garrira.android.myaccount.widget.WaveView;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.myaccount.LimitAmountModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for every help button and clickable text it binds, so a single
 * onClick dispatches by view id against the currently selected quota.
 */
public class LimitAmountPresenter implements View.OnClickListener {
    /**
     * Held weakly so that an in-flight request callback does not keep the fragment alive, which is
     * why every use re-checks get() for null.
     */
    WeakReference<LimitAmountFragment> fragmentRef;
    /**
     * Cleared and refilled on each bindModel in a fixed order: the "exiang" entry first, then
     * "bianxian", each added only if hasAllParts passes.
     */
    List<AccountCurveInfo> quotas = new ArrayList<>(4);
    /**
     * Used as the preferred selection only until selectedKey is first assigned.
     */
    String initialKey = null;
    /**
     * Title of the selected quota; it survives reloads, so the same quota stays selected whenever
     * the new response still contains it.
     */
    String selectedKey = null;
    /**
     * Index into quotas of the quota bound to the footer, or -1 while pages are being rebuilt or
     * when nothing could be shown.
     */
    int selectedIndex = -1;
    /**
     * Wave positions per page, keyed by wave index: left and top hold the two drawables' offsets,
     * and right holds the first drawable's progress.
     */
    SparseArray<RectF> waveRects;
    // 是否在选中某个额度的时候执行渐变动画
    boolean animateOnSelect = true;
    /**
     * Set just before a jump is started from a text click; read and cleared through
     * consumeJumpPending.
     */
    boolean jumpPending = false;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * Inflated once and then reused; it is re-added to the mask view whenever it has been
     * detached.
     */
    View emptyView;
    /**
     * Placeholder that a footer or header value shows when its pair is missing or its text is
     * blank.
     */
    static String emptyText = "--";

    /**
     * Created lazily on the first help request that has list content, then reused.
     */
    private FundGuiderView helpDialog = null;

    public LimitAmountPresenter() {}

    /**
     * With a null fragment only initialKey is stored and fragmentRef stays null, so later
     * rendering and click handling do nothing.
     */
    public LimitAmountPresenter(LimitAmountFragment fragment, String title) {
        this.initialKey = title;
        if (fragment == null) return;
        fragmentRef = new WeakReference<>(fragment);

        GarriraMaskView maskView = fragment.getMaskView();

        if (maskView != null) {
            maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
                @Override
                public void onMaskClick(View v, GarriraMaskView.MaskViewType maskViewType) {
                    // Tapping the mask retries the load; passing a non-null title, even an empty
                    // one, makes requestLimitAmount show the loading dialog.
                    requestLimitAmount(true, "");
                }
            });
        }

        TitleView titleView = fragment.getTitleView();
        ViewUtils.setDefaultTitleBarStyle(fragment.getActivity(), titleView);
        buildCustomTitle(titleView, "资金周转额度");
    }

    /**
     * Stacks two centred single-line texts in the title bar. renderQuotas writes to both fields
     * later, so it depends on this having run in the constructor.
     */
    private void buildCustomTitle(TitleView tv, CharSequence text) {
        Context ctx = tv.getContext();
        LinearLayout ll = new LinearLayout(ctx);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        llp.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        llp2.gravity = Gravity.CENTER_HORIZONTAL;

        titleText = new TextView(ctx);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setTextSize(18);
        titleText.setTextColor(0xFF13334D);
        titleText.setText(text);
        titleText.setMaxLines(1);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        // 限制TabBar的标题长度
        titleText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        ll.addView(titleText, llp);

        subtitleText = new TextView(ctx);
        subtitleText.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitleText.setTextSize(12);
        subtitleText.setTextColor(0xFF13334D);
        subtitleText.setMaxLines(1);
        subtitleText.setSingleLine(true);
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        subtitleText.setVisibility(View.GONE);
        ll.addView(subtitleText, llp2);

        RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        rll.addRule(RelativeLayout.CENTER_IN_PARENT);
        ll.setLayoutParams(rll);

        tv.setCustomTitle(ll);
    }

    /**
     * Reports whether a jump was started; passing true also clears the flag. Example: after a text
     * click, consumeJumpPending(true) returns true and the next call returns false.
     */
    public boolean consumeJumpPending(boolean consume) {
        boolean pending = jumpPending;
        if (consume) jumpPending = false;
        return pending;
    }

    public void requestLimitAmount(boolean showProgresss, CharSequence progressTitle) {
        LimitAmountFragment fragment = fragmentRef == null ? null : fragmentRef.get();
        FragmentActivity activity = fragment == null ? null : fragment.getActivity();
        // Options are built even when the activity is null, so the request still runs after the
        // fragment is gone; the mask view is attached only when an activity exists.
        LoadingOptions options = new LoadingOptions(activity);

        options.setEnabled(true);

        boolean showedProgress = false;

        if (activity != null) {
            options.setMaskView(fragment.getMaskView());

            if (progressTitle != null) {
                LoadingHelper.getInstance().show(activity, progressTitle.toString());
                showedProgress = true;
            }
        }
        // Copied to a final local so the anonymous callback can dismiss only a dialog it actually
        // opened.
        final boolean showProgress = showedProgress;

        AccountRequests.fetchLimitAmount(new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel rawModel, ResponseInfo respInfo) {
                handleFailure((LimitAmountModel) rawModel, respInfo);
            }

            @Override
            public void onMappSuccess(JsonModel rawModel, ResponseInfo respInfo) {
                handleSuccess((LimitAmountModel) rawModel, respInfo);
            }

            public void handleSuccess(LimitAmountModel model, ResponseInfo respInfo) {
                // A null model shows the empty view over the mask; any other model is bound and
                // rendered.
                if (model == null) {
                    // 显示空视图
                    showEmptyView(fragmentRef != null && fragmentRef.get() != null ? fragmentRef.get().getMaskView() : null);
                } else {
                    bindModel(model);
                }
            }

            public void handleFailure(LimitAmountModel model, ResponseInfo respInfo) {
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                // Re-reads the fragment at response time, because it may have been collected while
                // the request was running.
                if (showProgress && fragmentRef != null && fragmentRef.get() != null)
                    LoadingHelper.getInstance().dismiss(fragmentRef.get().getActivity());
            }
        });

    }

    /**
     * With true, starts every wave. With false, stops them and copies each page's current
     * positions into waveRects, so the next renderQuotas restores them through restoreRects.
     */
    public void updateWaves(boolean autoRun) {
        PageLayout pageLayout = fragmentRef == null || fragmentRef.get() == null ? null : fragmentRef.get().getPageLayout();
        int count = pageLayout == null ? 0 : pageLayout.getChildCount();
        for (int waveIndex = -1, i = 0; i < count; i++) {
            View page = pageLayout.getChildAt(i);
            View waveView = page.findViewById(R.id.waveView);
            if (!(waveView instanceof WaveView)) continue;

            // Counts only pages that contain a WaveView, so pages without one do not shift the
            // keys used to look up waveRects.
            waveIndex++;

            ((WaveView) waveView).setWaveAutoRun(autoRun);

            // Starting needs no snapshot; only stopping records positions.
            if (autoRun) continue;

            // 停止动画后保存当前位置，下次再创建waveview时使用该位置作为初始位置
            WaveDrawable[] drawables = ((WaveView) waveView).getWaveDrawable();

            // Only pages with exactly two drawables are recorded, and a page with no stored rect
            // is skipped, because only the adapter in renderQuotas fills waveRects.
            if (drawables == null || drawables.length != 2) continue;

            RectF rect = waveRects == null ? null : waveRects.get(waveIndex);

            if (rect == null) continue;

            rect.left = drawables[0] == null ? 0 : drawables[0].getOffset();
            rect.top = drawables[1] == null ? 0 : drawables[1].getOffset();
            // Example: offsets 12 and 30 with progress 0.4 give left 12, top 30, right 0.4, and
            // bottom is left unchanged.
            rect.right = drawables[0] == null ? 0 : drawables[0].getProgress();
        }
    }

    private void bindModel(LimitAmountModel model) {

        // True when the previous bind left quotas empty, which includes the state before the first
        // response.
        boolean needUpdateTabText = quotas.isEmpty();

        String date = model.updateDate;

        // The first bind falls back to initialKey; later binds keep the last selected title.
        if (selectedKey == null) selectedKey = initialKey;

        LimitAmountModel.PledgeLimit newBianxian = model.pledge;
        LimitAmountModel.RepurchaseLimit newExiang = model.repurchase;

        quotas.clear();

        int newSelectedIndex;
        newSelectedIndex = -1;

        if (newExiang != null) {
            AccountCurveInfo info;
            info = new AccountCurveInfo("exiang", newExiang.title, newExiang.usedPercent);
            info.setPairs(newExiang.baseRepurchaseAmount, newExiang.remainingAmount, newExiang.canRepurchaseCount);
            // Entries that fail hasAllParts are dropped, so quotas can end up with zero, one or
            // two entries.
            if (info.hasAllParts()) {
                quotas.add(info);
                if (TextUtils.equals(selectedKey, info.title)) {
                    newSelectedIndex = quotas.size() - 1;
                }
            }
        }

        if (newBianxian != null) {
            AccountCurveInfo info;
            info = new AccountCurveInfo("bianxian", newBianxian.title, newBianxian.usedPercent);
            info.setPairs(newBianxian.basePledgeAmount, newBianxian.remainingAmount, newBianxian.canPledgeCount);
            // Only this entry carries a note; selectQuota shows it as the footer logo image.
            info.setNote(newBianxian.smallProductImage);
            if (info.hasAllParts()) {
                quotas.add(info);
                if (selectedKey != null && TextUtils.equals(selectedKey, info.title)) {
                    newSelectedIndex = quotas.size() - 1;
                }
            }
        }

        // 没有找到默认选中项
        if (newSelectedIndex == -1 && quotas.size() > 0) {
            // Example: when the saved title is absent from this response, index 0 is chosen and
            // selectedKey switches to its title, so the next reload keeps that choice.
            newSelectedIndex = 0;
            selectedKey = quotas.get(0).title;
        }

        // The quota state is updated even when the screen is gone; only rendering is skipped.
        if (fragmentRef == null || fragmentRef.get() == null || !GarriraUtils.isContextAlive(fragmentRef.get().getActivity())) {
            return;
        }

        // 更新视图
        renderQuotas(date, newSelectedIndex, needUpdateTabText);

    }

    private void renderQuotas(String date, int index, boolean needUpdateTabText) {
        // Reset first so that the selectQuota call reached through attachFootView always rebinds
        // the footer, even when the index equals the previous selection.
        selectedIndex = -1;

        if (StringUtils.isBlank(date)) {
            subtitleText.setVisibility(View.GONE);
        } else {
            subtitleText.setText(date);
            subtitleText.setVisibility(View.VISIBLE);
        }

        LimitAmountFragment f = fragmentRef.get();
        HorizonalSlideTab tab = f.getSlideTab();

        PageLayout pageLayout = f.getPageLayout();
        ViewGroup footView = f.getFooterView();

        // Returning here leaves selectedIndex at -1, so onClick ignores clicks until a later
        // render succeeds.
        if (pageLayout == null) {
            return;
        }

        pageLayout.removeAllViews();

        int realCount = quotas.size();

        titleText.setText("资金周转额度");

        // The tab strip appears only when there are at least two quotas to switch between.
        if (realCount > 1) {
            f.setTabVisible(true);
        } else {
            f.setTabVisible(false);
        }

        GarriraMaskView maskView = fragmentRef.get().getMaskView();

        // bindModel produces -1 only when quotas is empty, so this path shows the empty view and
        // leaves selectedIndex at -1.
        if(index < 0 || realCount <= 0) {
            showEmptyView(maskView);

            return;
        }

        // Removes an empty view left by an earlier empty response before the pages are shown.
        if (emptyView != null && maskView != null) maskView.removeView(emptyView);

        LimitAmountWaveAdapter adapter = LimitAmountWaveAdapter.create(f.getActivity(), realCount, 0);

        // Restores saved positions so the new wave pages start from where updateWaves(false)
        // stopped them.
        if (waveRects != null) {
            adapter.restoreRects(waveRects);
        }

        List<String> titles = new ArrayList<String>(realCount + 1);


        for (int i = 0; i < realCount; i++) {
            AccountCurveInfo curveInfo = quotas.get(i);

            titles.add(curveInfo.label);

            // 设置参数
            adapter.setData(curveInfo.firstPair, curveInfo.secondPair, curveInfo.parseAmount(0));

            // The setData call just before sets up the adapter for this page, so it must run
            // before createItemView for the same i.
            View pageView = adapter.createItemView(pageLayout, i);

            // A null page is skipped, but its label is already in titles, so the tab still lists
            // it.
            if (pageView == null) continue;

            View helpInfoBtn = pageView.findViewById(R.id.helpInfo);
            if (helpInfoBtn != null) {
                helpInfoBtn.setOnClickListener(this);
            }

            // 添加到页面视图
            pageLayout.addView(pageView);
        }

        // 缓存位置信息
        waveRects = adapter.saveRects(waveRects);

        // With a single quota the tab strip is hidden, so its label replaces the default title in
        // the title bar.
        if (titles.size() == 1) { // 样式适配
            titleText.setText(titles.get(0));
        }

        tab.setAdapter(new StringTabAdapter(titles), index);

        // The footer is attached and bound before the page switch below.
        attachFootView(pageLayout, footView, adapter, index);

        pageLayout.setCurrentPage(index, 0, 0);

        // Recorded last; if attachFootView returned early, the footer stays unbound but the index
        // is still stored.
        selectedIndex = index; // 记住位置
    }

    /**
     * Adds the empty view to the mask only when it is not already attached there, so repeated
     * empty responses do not stack copies.
     */
    private void showEmptyView(GarriraMaskView maskView) {
        if(maskView == null) return;

        if(emptyView == null || emptyView.getParent() == null) {
            if(emptyView == null) emptyView = LayoutInflater.from(maskView.getContext()).inflate(R.layout.limit_amount_empty, maskView, false);
            maskView.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void attachFootView(PageLayout pageLayout, ViewGroup footView, LimitAmountWaveAdapter adapter, int index) {
        // Needs both a footer and a ViewGroup parent around pageLayout; otherwise the footer is
        // neither moved nor bound.
        if(footView == null || !(pageLayout.getParent() instanceof ViewGroup)) return;

        ViewGroup parent = (ViewGroup)pageLayout.getParent();

        // A view that already has a parent cannot be added again, so it is detached from wherever
        // the previous render put it.
        if(footView.getParent() instanceof ViewGroup) { // 移动视图
            ((ViewGroup)footView.getParent()).removeView(footView);
        }

        // A ScrollView parent receives no second child; the footer is handed to pageLayout
        // instead.
        if(parent instanceof ScrollView) {
            pageLayout.setFootView(footView);
        } else {
            parent.addView(footView);
        }

        // 调整布局和修配
        ViewGroup.LayoutParams lp = footView.getLayoutParams();
        // Makes the footer as wide as one wave page.
        lp.width = adapter.getItemWidth();

        // Inside a LinearLayout, zero height with weight 1 makes the footer fill the remaining
        // vertical space.
        if(lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams)lp).gravity = Gravity.CENTER_HORIZONTAL;
            ((LinearLayout.LayoutParams)lp).weight = 1;
            lp.height = 0;
        }

        selectQuota(footView, index);

    }

    /**
     * Binds the footer's text pair and logo for the quota at index and fades the footer in; it
     * does nothing when that index is already selected. index must lie within quotas.
     */
    public void selectQuota(ViewGroup footView, int index) {
        if (selectedIndex != index) {
            selectedIndex = index;

            // Stores the title so that the next bindModel keeps this quota selected.
            selectedKey = quotas.get(index).title;

            AccountCurveInfo curveInfo = quotas.get(selectedIndex);

            // The footer always shows thirdPair; firstPair is what header clicks refer to in
            // onClick.
            bindTextPair(footView, curveInfo.thirdPair, false);

            SimpleDraweeView logoImage = (SimpleDraweeView) footView.findViewById(R.id.logImage);
            if (logoImage != null) {
                // A blank note hides the logo instead of showing an empty image.
                if (StringUtils.isBlank(curveInfo.note)) {
                    logoImage.setVisibility(View.GONE);
                } else {
                    logoImage.setVisibility(View.VISIBLE);
                    ImageDisplayer.with(logoImage).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_START).display(curveInfo.note);
                }
            }

            if (animateOnSelect) {
                fadeIn(footView);
            } else {
                footView.setAlpha(1F);
            }
        }
    }

    /**
     * Animates alpha from its current value up to 1, with a duration that grows with the distance
     * left and never drops below 150 ms. Example: alpha 0.2 gives 320 ms; alpha 0.9 gives 40 ms,
     * raised to 150 ms; alpha 1 starts no animation.
     */
    private void fadeIn(ViewGroup footView) {
        float alpha = Math.max(footView.getAlpha(), 0);

        if (alpha < 1F) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(footView, "alpha", alpha, 1F);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration((int) Math.max((1 - alpha) * 400, 150));
            anim.start();
        }

    }

    /**
     * top selects the header ids and false selects the footer ids. Missing views leave the
     * container untouched.
     */
    private void bindTextPair(ViewGroup contaner, LimitAmountModel.TextPair firstPair, boolean top) {
        TextView textView1 = (TextView) contaner.findViewById(top ? R.id.header_text1 : R.id.footer_text1);
        TextView textView2 = (TextView) contaner.findViewById(top ? R.id.header_text2 : R.id.footer_text2);

        if (textView1 == null || textView2 == null) return; // 缺少子控件

        if (firstPair == null) {
            textView1.setText(emptyText); // 使用--
            textView2.setVisibility(View.GONE);
        } else {
            String label = firstPair.remark;

            // The remark is shown and clickable only when it is non-blank and isClick is exactly
            // "true" or, ignoring case, "1"; "TRUE" does not qualify.
            if (!StringUtils.isBlank(label) && ("true".equals(firstPair.isClick) || "1".equalsIgnoreCase(firstPair.isClick))) {
                textView2.setText(label);
                textView2.setVisibility(View.VISIBLE);
                textView2.setOnClickListener(this);
            } else {
                textView2.setVisibility(View.GONE);
                textView2.setClickable(false);
            }

            String text = firstPair.text;

            // Only values typed "currency" go through decimal formatting, and then the unit is
            // appended. Example: "1200" with unit "元" becomes the formatted number followed by 元.
            if ("currency".equals(firstPair.textType) && text != null) {
                text = NumberUtils.formatDecimal(text);
            }

            if (text != null && !StringUtils.isBlank(firstPair.unit)) {
                text += firstPair.unit;
            }

            // A null or blank result falls back to emptyText.
            text = StringUtils.isBlank(text) ? emptyText : text;

            textView1.setText(text);
        }
    }

    /**
     * A separate fetch that only forwards the outcome to callback and reads or writes no presenter
     * state or views, so it works without a fragment.
     */
    public void requestLimitAmountWithCallback(Activity activity, final RequestCallback callback) {
        AccountRequests.fetchLimitAmount(new ResponseCallback(activity) {

            @Override
            public void onMappFailure(JsonModel rawModel, ResponseInfo respInfo) {
                handleFailure((LimitAmountModel) rawModel, respInfo);
            }

            @Override
            public void onMappSuccess(JsonModel rawModel, ResponseInfo respInfo) {
                handleSuccess((LimitAmountModel) rawModel, respInfo);
            }

            public void handleSuccess(LimitAmountModel model, ResponseInfo respInfo) {
                callback.onSuccess(model, respInfo);
            }

            public void handleFailure(LimitAmountModel model, ResponseInfo respInfo) {
                callback.onFailure(respInfo);
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Enter and exit bracket the whole handler; no branch returns early, so exit always runs.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();

        if (fragmentRef != null && fragmentRef.get() != null) {

            // Clicks are ignored when no quota is selected.
            AccountCurveInfo info = selectedIndex >= 0 && selectedIndex < quotas.size() ? quotas.get(selectedIndex) : null;

            if (info != null) {

                String curScreen = fragmentRef.get().getScreenName();

                // The tracking address depends only on whether the selected title is "bianxian".
                String address = "bianxian".equals(info.title) ? "BXT_quota_detail" : "R030_quota_detail";

                HashMap<String, Object> youmengParams = new HashMap<String, Object>();
                youmengParams.put("address", address);

                // The help button shows the first pair's help and records an info event.
                if (id == R.id.helpInfo) {
                    showHelpInfo(fragmentRef.get(), info.firstPair.helpInfo);
                    EventTracker.trackEvent(curScreen, "turnover_quota_info", youmengParams);
                } else {

                    LimitAmountModel.TextPair extraTextPair = null;

                    // Header ids map to firstPair and footer ids to thirdPair; any other id does
                    // nothing.
                    if (R.id.header_text1 == id || R.id.header_text2 == id) {
                        extraTextPair = info.firstPair;
                    }

                    if (R.id.footer_text1 == id || R.id.footer_text2 == id) {
                        extraTextPair = info.thirdPair;
                    }

                    if (extraTextPair != null) {

                        if ("bianxian".equals(info.title)) {
                            EventTracker.trackEvent(curScreen, "go_to_b2c_list", youmengParams);
                        } else {
                            EventTracker.trackEvent(curScreen, "go_to_p2p_list", youmengParams);
                        }

                        // With a blank schema the event is still tracked, but no jump happens and
                        // jumpPending is left unchanged.
                        if (!StringUtils.isBlank(extraTextPair.schema)) {
                            jumpPending = true;
                            JumpRouter.jump(fragmentRef.get().getActivity(), extraTextPair.schema);
                        }
                    }
                }
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Content lists open the reusable dialog over the fragment's root view; without a list a
     * non-blank helpToast is shown as a toast, and otherwise nothing happens.
     */
    public void showHelpInfo(LimitAmountFragment f, LimitAmountModel.HelpInfo helpInfo) {
        if (helpInfo == null) return;
        if (helpInfo.contentList != null && helpInfo.contentList.size() > 0) {
            if (helpDialog == null) {
                helpDialog = new FundGuiderView();
            }
            helpDialog.showFromList(f, (ViewGroup)f.getView(), helpInfo.title, helpInfo.contentList, null, null);
        } else {
            if (!StringUtils.isBlank(helpInfo.helpToast)) Toasts.showText(helpInfo.helpToast);
        }
    }
}
