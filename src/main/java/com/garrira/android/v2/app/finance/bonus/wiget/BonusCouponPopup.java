/*
 * Shows a full-screen popup in which the user picks at most one bonus coupon for an investment,
 * and reports the choice through OnSelectListener. The constructor loads the slide animations,
 * builds the content view and wraps it in a PopupWindow. It then fills the list from the
 * BonusSelection, leaving out items whose faceValue is "0". A tapped coupon is checked against the
 * totals from setInvestedTotals and the selection's investAmount and maxCount before it stays
 * checked. The back button maps the checked row back to an index in the unfiltered
 * selectedBonuses, calls the listener, then plays the slide-out animation, and the end of that
 * animation dismisses the window.
 */
package com.garrira.android.v2.app.finance.bonus.wiget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.finance.bonus.adapter.SingleBonusAdapter;
import com.garrira.android.v2.app.finance.bonus.helper.BonusPopupHelper;

import java.util.ArrayList;

public class BonusCouponPopup {

    private PopupWindow popupWindow = null;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    private View anchorView;

    private TextView titleView;
    private TextView backButton;
    private ListView listView;
    private SingleBonusAdapter adapter;

    private int investedCount;
    private int investedAmount;
    /**
     * Row in the filtered list that is currently checked, or -1 for none; it is kept in step with
     * the ListView so that a second tap on the same row can uncheck it.
     */
    private int checkedPosition = -1;
    private Activity activity;
    private BonusCouponPopup self = null;

    /**
     * Receives an index into the selection's full selectedBonuses list, not a row of the filtered
     * list, or -1 when nothing is checked.
     */
    public interface OnSelectListener {
        void onSelected(int selectedIndex);
    }

    OnSelectListener selectListener;

    private String title;
    private int selectedIndex;

    /**
     * selectedBonusIndex is also an index into the full selectedBonuses list; the field
     * assignments come first because createContentView and initListView read title, couponData and
     * selectedIndex.
     */
    public BonusCouponPopup(Activity context, String title,
                            BonusPopupHelper.BonusSelection selection, int selectedBonusIndex) {

        this.activity = context;
        this.self = this;
        this.title = title;
        this.couponData = selection;
        this.selectedIndex = selectedBonusIndex;

        // Both animations must exist before createContentView runs, because it attaches the
        // slide-in one and the back button starts the slide-out one.
        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_left_in);
        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_right_out);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dismissal is posted instead of run inline, so the window closes after the
                // animation callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        popupWindow = new PopupWindow(this.createContentView(), ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        this.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.popupWindow.setAnimationStyle(R.style.GarriraPopWindowAnimation);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);

        // This must run after the PopupWindow is built, because createContentView is what assigns
        // listView.
        initListView();
    }

    public void setSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Must be set before show, since showAtLocation takes its window from this view.
     */
    public void setAnchorView(View view) {
        this.anchorView = view;
    }

    private View createContentView() {
        final View contentView;

        ViewGroup contentContainer = new FrameLayout(activity);
        // The panel height is the screen height less 150 dp and the navigation bar, and the panel
        // is pinned to the bottom of a full-size container, so a strip above it stays transparent;
        // e.g. on a 1920 px screen with a 144 px bar, where 150 dp converts to 450 px, the panel
        // is 1326 px tall.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                AppStateCache.getInstance().getScreenHeight() - DensityUtil.dpToPx(150.0F) - DensityUtil.getNavigationBarHeight(activity));
        params.gravity = Gravity.BOTTOM;

        contentView = LayoutInflater.from(activity).inflate(R.layout.singal_bonus_choose_layout, null);

        CouponTextUtils.setCouponText(activity, R.string.text_able_invest_coupon, contentView.findViewById(R.id.title));
        titleView = (TextView) contentView.findViewById(R.id.title);
        titleView.setText(title);
        listView = (ListView) contentView.findViewById(android.R.id.list);

        backButton = (TextView) contentView.findViewById(R.id.backButton);
        backButton.setTypeface(GlobalApp.iconFont);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button reports a result; closing the popup any other way does not call
                // the listener.
                if (selectListener != null) {
                    String couponId = null;
                    int index;
                    // An empty id makes findCouponIndex return -1, so an unchecked list is
                    // reported as -1.
                    if (listView.getCheckedItemPosition() < 0)
                        couponId = "";
                    else
                        couponId = adapter.getBonusItem(listView.getCheckedItemPosition()).bonusId;

                    // The checked row indexes the filtered list, so the id is looked up again to
                    // get its position in the full list; e.g. with a full list of A (faceValue
                    // "0"), B and C, and row 1 (C) checked, the listener gets 2.
                    index = findCouponIndex(couponId);
                    selectListener.onSelected(index);
                }
                
                // The listener fires before the exit animation starts; the popup closes only when
                // that animation ends.
                contentView.startAnimation(slideOutAnimation);
            }
        });

        contentView.setAnimation(slideInAnimation);
        contentContainer.addView(contentView, params);

        return contentContainer;
    }

    /**
     * Returns the first position whose bonusId equals couponId, so with duplicate ids the earliest
     * one wins; an empty id or no match gives -1.
     */
    private int findCouponIndex(String couponId) {
        if (StringUtils.isEmpty(couponId)) return -1;

        for (int i = 0; i < couponData.selectedBonuses.size(); ++i) {
            if (couponId.equals(couponData.selectedBonuses.get(i).bonusId))
               return i;
        }
        return -1;
    }

    private BonusPopupHelper.BonusSelection couponData;

    /**
     * Note the argument order, amount then count; these totals feed every canUseCoupon check, so
     * they should be set before the user taps a row.
     */
    public void setInvestedTotals(int amount, int count) {
        this.investedCount = count;
        this.investedAmount = amount;
    }

    /**
     * Builds a new list of every item whose faceValue is not the string "0", in the original
     * order; the items it leaves out never appear as rows.
     */
    private ArrayList<BonusPopupHelper.BonusSelection.BonusItem> filterAvailableCoupons() {
        ArrayList<BonusPopupHelper.BonusSelection.BonusItem> filtered = new ArrayList<>();

        for (int i = 0; i < couponData.selectedBonuses.size(); ++ i) {
            BonusPopupHelper.BonusSelection.BonusItem item = couponData.selectedBonuses.get(i);
            if ((!"0".equals(item.faceValue))) {
                filtered.add(item);
            }
        }
        return filtered;
    }


    /**
     * Binds the filtered items to the list in single-choice mode, then restores the preselected
     * coupon by matching its bonusId against the filtered list, since selectedIndex counts
     * positions in the full list.
     */
    private void initListView () {
        ArrayList<BonusPopupHelper.BonusSelection.BonusItem> data = filterAvailableCoupons();
        adapter = new SingleBonusAdapter(self, activity, data);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        int initialSelection = -1;
        // An out-of-range selectedIndex or an empty filtered list leaves nothing checked; a
        // preselected coupon whose faceValue is "0" is also left unchecked, because no row matches
        // its id.
        if (selectedIndex >= 0 && selectedIndex < couponData.selectedBonuses.size() &&
                data != null && data.size() > 0) {
            BonusPopupHelper.BonusSelection.BonusItem bonus = couponData.selectedBonuses.get(selectedIndex);
            for (int i = 0; i < data.size(); ++i) {
                if (bonus.bonusId.equals(data.get(i).bonusId)) {
                    initialSelection = i;
                    break;
                }
            }
        }

        if (initialSelection >= 0 && initialSelection < data.size()) {
            listView.setItemChecked(initialSelection, true);
            checkedPosition = initialSelection;
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single-choice mode does not uncheck a row on a repeated tap, so tapping the
                // checked row clears it here.
                if (position == checkedPosition) {
                    listView.setItemChecked(position, false);
                    checkedPosition = -1;
                } else {
                    if (canUseCoupon(adapter.getBonusItem(position).sourceType, 1)) {
                        checkedPosition = position;
                    } else {
                        // By this point the ListView has already checked the tapped row, so a
                        // rejected tap unchecks it and re-checks the earlier row if there was one.
                        if (checkedPosition >= 0) {
                            listView.setItemChecked(position, false);
                            listView.setItemChecked(checkedPosition, true);
                        } else {
                            listView.setItemChecked(position, false);
                        }

                    }
                }
            }
        });

    }

    /**
     * Shows a toast and returns false when adding the coupon breaks a limit; the amount test runs
     * first, so when both limits fail only its message appears.
     */
    private boolean canUseCoupon(int faceValue, int useCount) {
        boolean ret = true;
        // Reaching the investment amount counts as too much: with 900 already used, 100 more and
        // an investAmount of 1000, 1000 >= 1000 rejects the coupon.
        if (investedAmount + faceValue >= couponData.investAmount) {
            ret = false;
            Toasts.showText("抵扣金额不能超过投资金额");
        } else if (investedCount + useCount > couponData.maxCount) {
            ret = false;
            Toasts.showText("单笔投资最多可用" + couponData.maxCount + "张");
        }

        return ret;
    }
    
    /**
     * Does nothing if the window is already showing, so repeated calls do not stack popups.
     */
    public void show() {
        if (null != this.popupWindow && !this.popupWindow.isShowing()) {
            this.popupWindow.showAtLocation(this.anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Reached only from the end of the slide-out animation; a call after the window has closed
     * does nothing.
     */
    private void dismiss() {
        if (null != this.popupWindow && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }
}
