/*
 * Shows a full-screen popup in which the user picks investment coupons from a BonusSelectAdapter
 * list, with a select-all box, a count line, a summary line and a confirm button. The constructor
 * loads the slide animations, builds the views, configures the PopupWindow and only then creates
 * the adapter, since the list and header views must already exist. Select-all changes pass through
 * validate, which rejects a total at or above selection.investAmount or a count above
 * selection.maxCount. refreshState resyncs the box and the texts with the adapter. Cancelling
 * plays the exit animation before reporting onDismiss; confirming reports the choice and closes at
 * once.
 */
package com.garrira.android.v2.app.finance.bonus.wiget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.finance.bonus.adapter.BonusSelectAdapter;
import com.garrira.android.v2.app.finance.bonus.helper.BonusPopupHelper.BonusSelection;
import com.garrira.android.v2.app.finance.bonus.helper.BonusPopupHelper.BonusSelection.BonusItem;

import java.util.List;
import java.util.Map;

public class BonusChooseWindow {


    private Activity activity;

    private PopupWindow popupWindow = null;

    private View anchorView;

    private TextView titleView, countView, summaryView;
    private ListView listView;
    private CheckBox selectAllBox;
    private Button confirmButton;
    private BonusSelectAdapter<BonusItem> adapter;
    /**
     * Same object as this; handed to the adapter in setupList so it can reach validate and
     * refreshState.
     */
    private BonusChooseWindow self;
    private String title;
    private BonusSelection selection;
    /**
     * When greater than -1, confirm reports this index in the amount slot in place of the checked
     * total.
     */
    private int selectedIndex;
    BonusChooseListener listener;
    private int usedCount;
    private Animation enterAnim;
    private Animation exitAnim;

    /**
     * Handed to the adapter; confirm returns adapter.getSelections() in this same map shape.
     */
    private Map<String, SparseBooleanArray> checkedMap;
    /**
     * True while select-all changes come from the user. Code that flips the box itself sets this
     * false first, so the listener only restores it to true instead of validating or changing
     * selections.
     */
    private boolean suppressCheck = true;
    /**
     * One-shot bypass: while true, the next validate call passes without checks and clears it.
     */
    private boolean skipValidation = false;

    public BonusChooseWindow(Activity activity,
                             String title,
                             BonusSelection selection,
                             Map<String, SparseBooleanArray> checkedMap,
                             int usedCount,
                             int selectedIndex) {
        this.activity = activity;
        this.self = this;
        this.title = title;
        this.selection = selection;
        this.selectedIndex = selectedIndex;
        this.usedCount = usedCount;
        this.checkedMap = checkedMap;

        // Loaded before buildContentView, whose cancel handler and enter animation refer to these
        // fields.
        this.enterAnim = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_from_bottom);
        this.exitAnim = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_to_bottom);


        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Posting moves the listener call and the popup teardown out of the animation
                // callback, so the popup is not dismissed while its view is still finishing the
                // animation.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                        dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // The popup fills the screen and takes focus; the visible panel is the bottom-aligned
        // child inside the wrapper, and the backdrop covers the rest.
        popupWindow = new PopupWindow(buildContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setAnimationStyle(R.style.GarriraPopWindowAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Must follow buildContentView, which creates listView, selectAllBox and the count and
        // summary views used here.
        setupList();
    }

    public interface BonusChooseListener {
        void onConfirm(int amount, Map<String, SparseBooleanArray> checkedMap);

        void onDismiss();
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void setListener(BonusChooseListener listener) {
        this.listener = listener;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    private View buildContentView() {
        FrameLayout wrapperLayout = new FrameLayout(activity);
        // Panel height is screen height minus 150 dp and the status bar; on a 1920 px screen where
        // 150 dp is 450 px and the status bar is 72 px, that gives 1398 px.
        FrameLayout.LayoutParams wrapperLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppStateCache.getInstance().getScreenHeight() - DensityUtil.dip2px(150.0F) - DensityUtil.getStatusBarHeight(activity)

        );
        wrapperLp.gravity = Gravity.BOTTOM;

        final View contentView = LayoutInflater.from(activity).inflate(R.layout.bonus_choose_layout, null);

        CouponTextUtils.setCouponText(activity, R.string.text_able_invest_coupon, contentView.findViewById(R.id.title));
        countView = (TextView) contentView.findViewById(R.id.title2);

        summaryView = (TextView) contentView.findViewById(R.id.title3);

        titleView = (TextView) contentView.findViewById(R.id.title);
        // Set after CouponTextUtils has written to the same view, so the caller's title is the
        // text that remains.
        titleView.setText(title);

        TextView cancelButton = (TextView) contentView.findViewById(R.id.cancelButton);
        cancelButton.setTypeface(GlobalApp.iconFont);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the exit animation; its end listener reports onDismiss and closes
                // the popup.
                contentView.startAnimation(exitAnim);
            }
        });

        listView = (ListView) contentView.findViewById(android.R.id.list);


        selectAllBox = (CheckBox) contentView.findViewById(R.id.chkEnable);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking validates with amount and count of zero, so clearing passes unless
                // investAmount is zero or less.
                int amount = 0;
                int count = 0;

                if (isChecked) {
                    amount = adapter.sumAmount(false);
                    count = adapter.getCount();
                }

                // A change made by the code itself arrives with suppressCheck false and falls to
                // the else branch, which only re-arms the flag.
                if (suppressCheck) {
                    if (validate(amount, count)) {
                        adapter.selectAll(isChecked);
                        refreshState();
                    } else {
                        // With suppressCheck false, the re-entrant call skips the change and
                        // leaves the existing selections as they are.
                        suppressCheck = false;
                        selectAllBox.setChecked(false);
                    }
                } else {
                    suppressCheck = true;
                }
            }
        });


        confirmButton = (Button) contentView.findViewById(R.id.btnShowCheckedItems);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // A non-negative selectedIndex goes into the amount argument instead of
                    // adapter.getCheckedTotal().
                    if (selectedIndex > -1) {
                        listener.onConfirm(selectedIndex, adapter.getSelections());
                    } else {
                        listener.onConfirm(adapter.getCheckedTotal(), adapter.getSelections());
                    }
                }
                // Confirm closes directly, with no exit animation and no onDismiss call.
                dismiss();
            }
        });

        contentView.setAnimation(enterAnim);
        wrapperLayout.addView(contentView, wrapperLp);

        return wrapperLayout;
    }

    /**
     * A positive usedCount arms the one-shot bypass, but refreshState at the end clears
     * skipValidation, so the bypass only lasts until this first refresh finishes.
     */
    private void setupList() {

        adapter = new BonusSelectAdapter<>(self, activity, selection, checkedMap, usedCount);
        listView.setAdapter(adapter);


        if (usedCount > 0) {
            skipValidation = true;
        }

        refreshState();
    }

    /**
     * Select-all is checked exactly when the checked item count equals adapter.countVisible(): 3
     * of 3 checks it, 2 of 3 unchecks it.
     */
    public void refreshState() {
        suppressCheck = true;

        if (adapter.getCheckedItems().size() == adapter.countVisible()) {
            // The box is only flipped when its state differs, because setChecked with an unchanged
            // value fires no listener and suppressCheck would then stay false.
            if (!selectAllBox.isChecked()) {
                suppressCheck = false;
                selectAllBox.setChecked(true);
            }
        } else {
            if (selectAllBox.isChecked()) {
                suppressCheck = false;
                selectAllBox.setChecked(false);
            }
        }

        // Drops any pending one-shot bypass on every refresh.
        skipValidation = false;

        List<BonusItem> checkedItems = adapter.getCheckedItems();

        // With nothing checked, the count line reads that no coupon is used and the summary is
        // hidden. Otherwise it reads "N selected", with N in orange.
        if (checkedItems.size() == 0) {
            countView.setText("不使用投资券");
            summaryView.setVisibility(View.GONE);
        } else {
            countView.setText(Html.fromHtml("已选<font color='#fc7946'>" + checkedItems.size() + "</font>张"));
            updateSummary(checkedItems);
            summaryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The summary starts with the listText of the first item whose category is "JX", then adds the
     * deduction part when adapter.getCheckedTotal() is positive, joined by a comma. With no such
     * item and a total of 50, only the deduction text with 50 highlighted appears; with such an
     * item whose listText is L, the result is L, a comma, then that deduction text.
     */
    private void updateSummary(List<BonusItem> items) {

        if (items == null || items.size() == 0) {
            summaryView.setText("");
            return;
        }


        StringBuilder summaryText = new StringBuilder();
        int amountTotal = adapter.getCheckedTotal();
        String couponAmount = "";


        for (BonusItem item : items) {
            if ("JX".equals(item.category)) {
                couponAmount = item.listText;
                break;
            }
        }

        if (StringUtils.isNotEmpty(couponAmount)) {
            summaryText.append(couponAmount);
        }

        if (amountTotal > 0) {
            if (StringUtils.isNotEmpty(summaryText.toString())) {
                summaryText.append(",");
            }
            summaryText.append("抵扣<font color=\'#fc7946\'>" + NumberUtils.formatTrimmedString(String.valueOf(adapter.getCheckedTotal())) + "</font>元");
        }
        summaryView.setText(Html.fromHtml(summaryText.toString()));
    }

    /**
     * The amount is checked before the count, so at most one toast appears. With investAmount
     * 1000, an amount of 1000 already fails because the limit is exclusive; with maxCount 5, a
     * count of 6 fails.
     */
    public boolean validate(int amount, int count) {
        boolean isValid = true;

        if (skipValidation) {
            skipValidation = false;
        } else {
            if (amount >= selection.investAmount) {
                Toasts.showText("抵扣金额不能超过投资金额");
                isValid = false;
            } else if (count > selection.maxCount) {
                Toasts.showText("单笔投资最多可用" + selection.maxCount + "张");
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * anchorView must be set first; calling again while the popup is showing does nothing.
     */
    public void show() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
