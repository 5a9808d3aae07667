/*
 * Builds the pull-to-refresh investment list screen. It inflates a scroll layout, asks an
 * InvestListPresenter to load four data sets, and fills its views when the data comes back through
 * the setters. The new-user cards and the old-user product strip share the top slot, so each
 * setter that has data hides the other's views, and whichever runs later wins. After each data
 * change or appearance the fragment rebuilds an ExposureTracker over the visible section and
 * checks it after a short delay; touches on the horizontal strips start a polling runnable that
 * checks again once scrolling settles. Pull-down, a login result with code 1, an embed click on
 * module 3, and a return to the screen after the user becomes valid all reload everything through
 * onPullDown.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.app.Activity;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.account.UserSession;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.finance.R;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.visibility.ExposureTracker;
import com.garrira.android.util.visibility.ViewVisibilityTracker;
import com.garrira.android.v2.app.api.entity.finance.FastInvestDataModel;
import com.garrira.android.v2.app.api.entity.finance.NewUserInvestModel;
import com.garrira.android.v2.app.api.entity.finance.OldUserInvestModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.invest.InvestListPresenter;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListHorizontalScrollView;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListScrollView;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.listener.FragmentVisibilityListener;
import service.garrira.common.LoginConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceFragment extends GarriraPullableFragment implements EmbedDynamicFrame.ClickInterceptor, PullRefreshController.PullRefreshListener, InvestListPresenter.Callback, FinanceListHorizontalScrollView.TouchListener, FragmentVisibilityListener {

    private FinanceListScrollView scrollView;
    private LinearLayout fastInvestLayout, newUserInvestLayout , newUserLayout;

    private TextView titleText, newUserTitle;
    private LinearLayout containerView;
    private LinearLayout horizontalLayout;

    /**
     * Created by the first updateExposure call that finds a presenter, then reused through
     * setTrackers; it is null before that or while the presenter is null, so every use checks it
     * first.
     */
    private ExposureTracker exposureTracker;

    /**
     * User validity as read in ensureUI; onResume compares against it so that a change to a valid
     * user triggers one reload.
     */
    private boolean loginStateCached;
    private InvestListPresenter presenter;

    private FinanceListHorizontalScrollView newUserScroll, oldUserScroll;
    private LinearLayout scrollChild;
    /**
     * Registered on the login channel in ensureUI; a result code of 1 reloads every section and
     * any other code is ignored. getKey returns the class name, so every instance uses the same
     * key.
     */
    private LoginStateListener userEventListener = new LoginStateListener() {
        @Override
        public void onLoginResult(LoginResult result) {
            switch (result.resultCode) {
                case 1:
                    onPullDown();
                    break;
                default:
                    break;
            }
        }

        @Override
        public String getKey() {
            return FinanceFragment.class.getName();
        }
    };

    @Override
    public boolean onEmbedClick(View view, int module, String url) {
        // Only module 3 reloads; the method returns false for every module.
        if (module == 3) {
            onPullDown();
        }
        return false;
    }

    @Override
    public void onPullDown() {
        // All four loads run on each refresh; fast-invest also receives its layout, while the list
        // goes into the container handed to the presenter in ensureUI.
        presenter.loadFastInvest(this, true, fastInvestLayout);
        presenter.loadNewUserInvest(this, true);
        presenter.loadOldUserInvest(this, true);
        presenter.loadInvestList(this, true);
    }

    @Override
    public void onPullUp() {
    }

    /**
     * Order matters here: views are looked up before the presenter is created and onPullDown runs,
     * because the setters that render loaded data write into these fields.
     */
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        parent.setBackgroundColor(getResources().getColor(R.color.color_main_bg));
        registerChannel(LoginConstants.loginType, userEventListener);
        scrollView = (FinanceListScrollView) inflater.inflate(R.layout.fragment_finance, null);
        parent.addView(scrollView);

        newUserInvestLayout = (LinearLayout) scrollView.findViewById(R.id.newUserInvestLayout);
        newUserTitle = (TextView) scrollView.findViewById(R.id.new_user_title);
        newUserLayout = (LinearLayout) scrollView.findViewById(R.id.new_user_layout);
        newUserScroll = (FinanceListHorizontalScrollView) scrollView.findViewById(R.id.newUserScrollView);
        // Both horizontal strips report touch down and up to this fragment, which schedules
        // scrollChecker.
        newUserScroll.setOnKeyUpDownListener(this);

        oldUserScroll = (FinanceListHorizontalScrollView) scrollView.findViewById(R.id.old_user_scroll);
        scrollChild = (LinearLayout) scrollView.findViewById(R.id.scroll_child);
        oldUserScroll.setOnKeyUpDownListener(this);
        fastInvestLayout = (LinearLayout) scrollView.findViewById(R.id.fastInvestLayout);

        titleText = (TextView) scrollView.findViewById(R.id.title_text);
        containerView = (LinearLayout) scrollView.findViewById(R.id.container_view);
        horizontalLayout = (LinearLayout) scrollView.findViewById(R.id.horizontal_layout);

        // titleView comes from the parent fragment and is hidden on this screen.
        titleView.setVisibility(View.GONE);

        loginStateCached = FinanceUtils.isCurrentUserValid();

        presenter = new InvestListPresenter(getActivity(), this);
        presenter.setContainer(containerView);
        presenter.setCallback(this);

        setPullRefreshViewStyle(1);

        // First load happens here, so data arrives without a pull gesture.
        onPullDown();
    }

    @Override
    public String getScreenName() {
        return "invest_list";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when validity changed and the user is now valid; if it changed to invalid
        // nothing happens and loginStateCached keeps its previous value.
        if (loginStateCached != FinanceUtils.isCurrentUserValid()) {
            if (FinanceUtils.isCurrentUserValid()) {
                loginStateCached = FinanceUtils.isCurrentUserValid();
                onPullDown();
            }
        }
    }


    public void setFastInvestData(FastInvestDataModel fastInvestDataModel) {
        // Any missing level or an empty special list hides the whole horizontal section; otherwise
        // only the section title is set here.
        if (fastInvestDataModel == null || fastInvestDataModel.specialData == null || fastInvestDataModel.specialData.special == null || fastInvestDataModel.specialData.special.size() == 0) {
            horizontalLayout.setVisibility(View.GONE);
            return;
        }
        horizontalLayout.setVisibility(View.VISIBLE);
        titleText.setText(fastInvestDataModel.specialData.title);
    }

    @Override
    public void onSpecialClick(FastInvestDataModel.SpecialEntity specialEntity) {
        // Does nothing without a non-empty link. The tracking label is "quick_" plus investPeriod,
        // e.g. a period of 30 gives "quick_30".
        if (specialEntity != null && StringUtils.isNotEmpty(specialEntity.link)) {
            JumpRouter.jump(GarriraUtils.findActivityContext(fastInvestLayout.getContext(), 20), specialEntity.link);
            TrackingHelper.trackQuickInvest("invest_list", "quick_" + specialEntity.investPeriod);
        }
    }

    /**
     * Sends one investmenttab event with fixed category, address and customer_base values, plus
     * the given title, click flag, redirect URL and style.
     */
    private void trackNewUserClick(String title, String click, String redirectUrl, String style){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("category", "investmenttab");
        map.put("title", title);
        map.put("click", click);
        map.put("address", "investmenttab_top_newuser");
        map.put("url_point", redirectUrl);
        map.put("style", style);
        map.put("customer_base", "newuser");
        EventTracker.trackEvent("investmenttab", title, map);
    }

    /**
     * Skips views with no tag or no entity. A missing productInfo or imageUrl is sent as an empty
     * string; customer_base is "2" when the VIP flag equals "1" and "0" otherwise, and click
     * becomes "1" or "0".
     */
    private void trackProductClick(ProductTag productTag, boolean click){
        if(productTag == null || productTag.entity == null)return;
        OldUserInvestModel.ProductListEntity entity = productTag.entity;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", entity.listType);
        map.put("address", productTag.position);
        map.put("url_point", entity.productInfo != null ? entity.productInfo.schemaLink : "");
        map.put("url_local", entity.imageUrl != null ? entity.imageUrl : "");
        map.put("click", click ? "1":"0");
        map.put("customer_base", "1".equals(UserSession.getVipFlag()) ? "2":"0");
        EventTracker.trackEvent("invest_list", "listtop_wiseinvest", map);
    }

    /**
     * Measures the pixel width of the string at the given size with a fresh TextPaint, so it does
     * not depend on whether the view has been laid out yet.
     */
    private float measureTextWidth(String innerStr, float fontSize) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(fontSize);
        return paint.measureText(innerStr);
    }

    /**
     * Narrows titleText so it and the type tag fit in a 157dp card: the space left is the card
     * width minus 33dp, minus the measured type text, minus 7dp. At 3 px/dp: 471 - 99 - 60 - 21 =
     * 291 px, so a 400 px title gets width 291. If the space left falls below 33dp (99 px), the
     * title gets that floor instead. Titles that already fit are left unchanged.
     */
    private void adjustTitleWidth(TextView titleText, TextView typeText){
        int oldItemWidth = DensityUtil.dp2px(157.0F);
        //原产品名右边距
        int leftWidth = DensityUtil.dp2px(33.0F);
        //产品类型后边距
        int rightWidth = DensityUtil.dp2px(7.0F);
        float typeMaxWidth = measureTextWidth(typeText.getText().toString(), typeText.getTextSize());
        Logger.debug("measureProItemLayout", "measureProItemLayout getTextWidth:" + typeMaxWidth + ", getWidth:" + typeText.getWidth());
        float titleMaxWidth = measureTextWidth(titleText.getText().toString(), titleText.getTextSize());
        float currWidth = oldItemWidth - leftWidth - typeMaxWidth - rightWidth;
        if(currWidth<titleMaxWidth){
            //设置titleText的宽度
            int smallestTitleWidth = DensityUtil.dp2px(33.0F);
            int width = smallestTitleWidth;
            if(currWidth>=smallestTitleWidth)
                width = (int) currWidth;
            ((LinearLayout.LayoutParams)titleText.getLayoutParams()).width=  width;
            titleText.invalidate();
        }
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        // Each touch down or up schedules a settle check 300 ms later.
        postRunable(scrollChecker, 300);
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        postRunable(scrollChecker, 300);
    }

    // Re-checks until scrolling has stopped, then triggers the exposure check
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {

            // The vertical offset comes from the outer scroll view. The horizontal offset comes
            // from whichever strip is showing, with the old-user strip preferred, and is 0 if
            // neither is showing.
            int currY = scrollView.getScrollY();
            int currX = 0;

            if ((oldUserScroll != null) && (scrollChild.getVisibility() == View.VISIBLE)) {
                currX = oldUserScroll.getScrollX();
            } else if ((newUserScroll != null) && (newUserScroll.getVisibility() == View.VISIBLE)) {
                currX = newUserScroll.getScrollX();
            }

            // Exposure is checked only when both offsets equal those of the previous run, meaning
            // nothing moved for 300 ms; otherwise the runnable re-posts itself. The last values
            // start at Integer.MIN_VALUE, so the first run normally re-posts, and while
            // exposureTracker is null it keeps re-posting every 300 ms.
            if ((currX == lastScrollX) && (currY == lastScrollY) && (exposureTracker != null)) {
                exposureTracker.checkExposure();
            } else {
                postRunable(scrollChecker, 300);
            }

            // Stored after the comparison so the next run compares against this run's positions.
            lastScrollX = currX;
            lastScrollY = currY;
        }
    };

    /**
     * Used only by scrollChecker; starting at Integer.MIN_VALUE makes the first comparison fail
     * for ordinary scroll offsets.
     */
    int lastScrollY = Integer.MIN_VALUE;
    int lastScrollX = Integer.MIN_VALUE;

    /**
     * On each appearance the trackers are rebuilt for the section now visible, and exposure is
     * checked 150 ms later if a tracker exists.
     */
    @Override
    public void onViewAppear() {
        super.onViewAppear();

        this.updateExposure();

        this.postRunable(new Runnable() {
            @Override
            public void run() {
                if (exposureTracker != null) {
                    exposureTracker.checkExposure();
                }
            }
        }, 150);
    }

    /**
     * Rebuilds the tracker list from the current visibility: the old-user strip if it is shown,
     * else the new-user cards if they are shown, else an empty list. Each tracker comes from the
     * presenter's factory with 0.50f. With no presenter, the tracker is dropped entirely.
     */
    private void updateExposure() {
        if (presenter == null) {
            exposureTracker = null;
        } else {
            List<ViewVisibilityTracker> trackers = new ArrayList<ViewVisibilityTracker>();
            if ((scrollChild != null) && (scrollChild.getVisibility() == View.VISIBLE)) {
                trackers.add(presenter.createProductTracker(scrollChild, null, 0.50f));
            } else if ((newUserInvestLayout != null) && (newUserInvestLayout.getVisibility() == View.VISIBLE)) {
                trackers.add(presenter.createNewUserTracker(newUserInvestLayout, null, 0.50f));
            }

            if (exposureTracker == null) {
                exposureTracker = new ExposureTracker(trackers);
            } else {
                exposureTracker.setTrackers(trackers);
            }
        }
    }

    public void setOldUserData(OldUserInvestModel oldUserInvestModel) {
        // A missing or empty list hides only the old-user views; the new-user views are left as
        // they are.
        if (oldUserInvestModel == null || oldUserInvestModel.productList == null || oldUserInvestModel.productList.size() == 0) {
            oldUserScroll.setVisibility(View.GONE);
            scrollChild.setVisibility(View.GONE);
        } else {
            // With products present, the new-user section is hidden because both sections share
            // the top slot.
            newUserLayout.setVisibility(View.GONE);
            newUserInvestLayout.setVisibility(View.GONE);
            oldUserScroll.setVisibility(View.VISIBLE);
            scrollChild.setVisibility(View.VISIBLE);

            // Old cards are cleared so that repeated loads do not stack.
            scrollChild.removeAllViews();

            int size = oldUserInvestModel.productList.size();
            View itemView = null;
            LinearLayout.LayoutParams layoutParams = null;
            OldUserInvestModel.ProductListEntity entity = null;
            int leftMargin  = DensityUtil.dp2px(10.0F);
            int kycRetainWidth = DensityUtil.dp2px(140.0F);
            int oldItemWidth = DensityUtil.dp2px(157.0F);

            int screenWidth = DensityUtil.getScreenWidth();
            // For at most two cards, the margins are spread so the cards sit evenly across the
            // screen. At 3 px/dp on a 1080 px screen with two normal cards, the cards use 942 px
            // and the margins 90 px; 48 px is left over, so leftMargin becomes (1080 - 942) / 3 =
            // 46 px. Entries skipped for missing productInfo add no width here but are still
            // counted in size + 1.
            if (size <= 2) {
                //计算margin
                int useWidth = 0;
                int marginWidth = 0;
                for (int i = 0; i < size; i++) {
                    entity = oldUserInvestModel.productList.get(i);
                    if (entity == null || entity.productInfo == null) continue;
                    //计算margin
                    marginWidth += leftMargin;
                    //计算产品宽度
                    if ("KYC".equalsIgnoreCase(entity.listType)) {
                        useWidth += kycRetainWidth;
                    } else {
                        useWidth += oldItemWidth;
                    }
                    if (i == size - 1) {
                        //最后一个元素右边作为margin
                        marginWidth += leftMargin;
                    }
                }

                // If the cards plus the default 10dp margins already fill the screen, the default
                // margin stays.
                if ((screenWidth - useWidth - marginWidth) > 0) {
                    leftMargin = (screenWidth - useWidth) / (size + 1);
                }
            }

            for (int i = 0; i < size; i++) {
                entity = oldUserInvestModel.productList.get(i);
                if (entity == null || entity.productInfo == null) continue;

                // 特殊处理KYC的按钮
                if ("KYC".equalsIgnoreCase(entity.listType)) {
                    // KYC entries use the narrower 140dp layout. The button text shows only when
                    // sectionC has a value, and the background image loads only for a non-empty
                    // URL.
                    itemView = LayoutInflater.from(getActivity()).inflate(R.layout.recommend_nut_item, null);
                    layoutParams = new LinearLayout.LayoutParams(kycRetainWidth, DensityUtil.dp2px(92.0F));
                    TextView titleText = (TextView) itemView.findViewById(R.id.nut_title);
                    TextView buttonText = (TextView) itemView.findViewById(R.id.button_tv);
                    SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.nut_bg);
                    titleText.setText(entity.productInfo.statusDesc);
                    if (entity.productInfo.sectionC != null && StringUtils.isNotEmpty(entity.productInfo.sectionC.value)) {
                        buttonText.setText(entity.productInfo.sectionC.value);
                        buttonText.setVisibility(View.VISIBLE);
                    } else {
                        buttonText.setVisibility(View.GONE);
                    }
                    if(StringUtils.isNotEmpty(entity.imageUrl)) {
                        ImageDisplayer.with(imageView).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(entity.imageUrl);
                    }
                } else {
                    // Other entries use the 157dp product card: the title holds statusDesc, the
                    // subtitle productName, the percent sectionA and the description sectionC.
                    // Each section's text is set only when that section exists.
                    itemView = LayoutInflater.from(getActivity()).inflate(R.layout.recommend_pro_item, null);
                    layoutParams = new LinearLayout.LayoutParams(oldItemWidth, DensityUtil.dp2px(92.0F));
                    TextView titleText = (TextView) itemView.findViewById(R.id.item_title);
                    TextView statusText = (TextView) itemView.findViewById(R.id.item_subtitle);
                    //产品类型textview
                    final TextView typeText = (TextView) itemView.findViewById(R.id.item_type);
                    //产品类型view
                    final View lineView = itemView.findViewById(R.id.line);
                    TextView percentText = (TextView) itemView.findViewById(R.id.item_percent);
                    TextView descText = (TextView) itemView.findViewById(R.id.item_desc);
                    SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.item_icon);

                    ImageDisplayer.ImageDisplayBuilder displayBuilder = ImageDisplayer.with(imageView)
                            .holderImage(R.drawable.icon_invest_empty)
                            .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY);

                    titleText.setText(entity.productInfo.statusDesc);
                    //设置title宽度
                    ((RelativeLayout.LayoutParams) titleText.getLayoutParams()).width = oldItemWidth - DensityUtil.dp2px(33.0F);
                    statusText.setText(entity.productInfo.productName);

                    if (entity.productInfo.sectionA != null) {
                        percentText.setText(entity.productInfo.sectionA.value);
                    }

                    if (entity.productInfo.sectionC != null) {
                        descText.setText(entity.productInfo.sectionC.value);
                    }

                    if(StringUtils.isNotEmpty(entity.imageUrl)) {
                        displayBuilder.display(entity.imageUrl);
                    }
                    //设置产品类型
                    if(StringUtils.isNotEmpty(entity.productInfo.productType)){
                        //设置产品类型tag的显示隐藏
                        lineView.setVisibility(View.VISIBLE);
                        typeText.setVisibility(View.VISIBLE);
                        typeText.setText(entity.productInfo.productType);
                        // Only the subtitle (productName) is narrowed for the type tag. This runs
                        // after both setText calls so that the measured strings are the current
                        // ones.
                        adjustTitleWidth(statusText, typeText);
                    }else{
                        //设置产品类型tag的显示隐藏
                        lineView.setVisibility(View.GONE);
                        typeText.setVisibility(View.GONE);
                    }
                }


                // The tag carries the entity and its zero-based index in productList, which the
                // click listener reads back and trackProductClick sends as "address".
                ProductTag tag = new ProductTag();
                tag.entity = entity;
                tag.position = i;
                itemView.setTag(tag);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tracking runs before the jump check, so a click is recorded even when
                        // the jump is skipped for a finishing activity or an empty link.
                        ProductTag tag = (ProductTag) v.getTag();
                        // 添加埋点
                        trackProductClick(tag, true);
                        OldUserInvestModel.ProductListEntity entity = tag.entity;
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing() && entity != null && entity.productInfo != null && StringUtils.isNotEmpty(entity.productInfo.schemaLink)) {
                            JumpRouter.jump(getActivity(), entity.productInfo.schemaLink);
                        }
                    }
                });

                //设置margin
                layoutParams.leftMargin = leftMargin;
                if (i == size - 1) {
                    //最后一个元素右边作为margin
                    layoutParams.rightMargin = leftMargin;
                }
                scrollChild.addView(itemView, layoutParams);
            }
        }

        // Trackers are rebuilt after the views change, whether the section was filled or hidden,
        // and exposure is checked 150 ms later.
        this.updateExposure();

        this.postRunable(new Runnable() {
            @Override
            public void run() {
                if (exposureTracker != null) {
                    exposureTracker.checkExposure();
                }
            }
        }, 150);
    }

    /**
     * Shows the new-user cards only when visible equals "1" and subComponents is non-empty;
     * otherwise only the new-user views are hidden. On success the old-user strip is hidden, so
     * the later of the two setters with data decides which section shows.
     */
    public void setNewUserData(NewUserInvestModel model) {
        if (model == null || !"1".equals(model.visible) || model.subComponents == null || model.subComponents.size() == 0) {
            newUserLayout.setVisibility(View.GONE);
            newUserInvestLayout.setVisibility(View.GONE);
        } else {
            oldUserScroll.setVisibility(View.GONE);
            scrollChild.setVisibility(View.GONE);

            newUserLayout.setVisibility(View.VISIBLE);
            newUserInvestLayout.setVisibility(View.VISIBLE);

            newUserTitle.setText(model.title);

            // Old cards are cleared before rebuilding so that refreshes do not append duplicates.
            newUserInvestLayout.removeAllViews();
            NewUserInvestModel.SubComponentsEntity entity = null;
            int size = model.subComponents.size();
            for (int i = 0; i < size; i++) {
                entity = model.subComponents.get(i);

                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_new_user_invest, null);

                TextView titleTv = (TextView)itemView.findViewById(R.id.title_tv);
                TextView descTv1 = (TextView)itemView.findViewById(R.id.desc_tv_1);
                TextView descTv2 = (TextView)itemView.findViewById(R.id.desc_tv_2);
                View lMaring = itemView.findViewById(R.id.left_margin);
                View rMaring = itemView.findViewById(R.id.right_margin);


                titleTv.setText(entity.shortDescription);
                descTv1.setText(entity.longDescription1);
                descTv2.setText(entity.longDescription2);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)lMaring.getLayoutParams();
                LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams)rMaring.getLayoutParams();
                int sMargin = DensityUtil.dp2px(5.0F);
                int bMargin = DensityUtil.dp2px(20.0F);
                // The first card gets 20dp on the left and 5dp on the right, the last card 5dp and
                // 20dp, and the others 5dp on each side. A single card takes the first branch, so
                // it gets 20dp left and 5dp right.
                if (i == 0) {
                    lp.width = bMargin;
                    rp.width = sMargin;
                } else if (i == (size - 1)) {
                    lp.width = sMargin;
                    rp.width = bMargin;
                } else {
                    lp.width = sMargin;
                    rp.width = sMargin;
                }

                // The tag is set below, before any click can happen, so the listener always finds
                // it. The tracking title appends the 1-based position after "0", e.g. the first
                // card gives "touzilicainew-show-01" and a tenth would give
                // "touzilicainew-show-010".
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewUserTag tag = (NewUserTag) v.getTag();
                        if (StringUtils.isNotEmpty(tag.redirectUrl)) {
                            JumpRouter.jump(getActivity(), tag.redirectUrl);
                        }
                        trackNewUserClick("touzilicainew-show-0"+tag.position, "Yes", tag.redirectUrl, "Click");
                    }
                });

                NewUserTag tag = new NewUserTag();
                tag.redirectUrl = entity.redirectUrl;
                tag.position = i + 1;
                itemView.setTag(tag);

                newUserInvestLayout.addView(itemView);
            }
        }

        // Same rebuild and delayed check as in setOldUserData, so the trackers follow whichever
        // section is now visible.
        this.updateExposure();

        this.postRunable(new Runnable() {
            @Override
            public void run() {
                if (exposureTracker != null) {
                    exposureTracker.checkExposure();
                }
            }
        }, 150);
    }

    /**
     * View tag of each old-user card; position is the index in productList and counts skipped
     * entries.
     */
    public static class ProductTag {
        public OldUserInvestModel.ProductListEntity entity;
        public int position;
    }

    /**
     * View tag of each new-user card; position is 1-based and is used in the tracking title.
     */
    public static class NewUserTag {
        public String redirectUrl;
        public int position;
    }

    /**
     * 使用了主动埋点, 所以需要标记一下<br/>
     * {@inheritDoc}
     */
    @Override
    public boolean requestDisallowLogScreen() {
        return true;
    }

    /**
     * The page is reported under "invest_list" only when the fragment becomes visible; becoming
     * hidden sends nothing.
     */
    @Override
    public void onFragmentVisibleChanged(boolean isVisibleToUser, boolean setUserVisibleHintInvoked) {
        if (isVisibleToUser) {
            //当前页面切换到前台时会统计该事件
            EventTracker.trackPage(getScreenName());
        }
    }


}
