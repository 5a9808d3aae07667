/*
 * Draws one multi-select coupon row: it inflates the row layout, binds a BonusItem's amount, unit,
 * rule and expiry texts, and hides any view whose text is empty. The Checkable methods forward to
 * the inner CheckBox, so whoever drives the list can read and set the row's checked state through
 * the row itself.
 */
package com.garrira.android.v2.app.finance.bonus.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.bonus.helper.BonusPopupHelper.BonusSelection.BonusItem;

public class MutilBonusCheckView extends FrameLayout implements Checkable {
    private CheckBox checkBox;
    private TextView bonusView;
    private TextView unitView;
    private TextView titleView;
    private TextView ruleDescView;
    private TextView validDateView;
    private ImageView bottomLine;

    private BonusItem bonusItem;


    public MutilBonusCheckView(Context context) {
        super(context);
        initView(context);
    }

    public MutilBonusCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MutilBonusCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.bonus_choose_item_layout, this);
        checkBox = (CheckBox) findViewById(R.id.chkEnable);
        bonusView = (TextView) findViewById(R.id.bonus);
        unitView = (TextView) findViewById(R.id.bonus_unit);
        titleView = (TextView) findViewById(R.id.title_left_tv);
        ruleDescView = (TextView) findViewById(R.id.rule_desc_tv);
        validDateView = (TextView) findViewById(R.id.valid_date);
        bottomLine = (ImageView) findViewById(R.id.bottom_line);

        // An empty click listener still makes the title clickable, so taps on it are consumed
        // rather than passed to the row.
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * setData must come before any bindData call, because bindData dereferences bonusItem without
     * a null check.
     */
    public void setData(BonusItem item) {
        this.bonusItem = item;
        bindData();

    }

    public void bindData() {
        setTextOrHide(bonusView, bonusItem.amountText);
        setTextOrHide(unitView, bonusItem.unitText);
        setTextOrHide(ruleDescView, bonusItem.ruleDescription);
        // The appended suffix makes this text non-empty even when expireDate is null or empty, so
        // the date view is always shown.
        setTextOrHide(validDateView, bonusItem.expireDate + "到期");
    }

    /**
     * Empty or null text gives GONE, so the view takes no space in the row.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (StringUtils.isNotEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }

    /**
     * margin is in dp and converted to pixels; the cast assumes the line sits in a RelativeLayout,
     * and a null lp leaves the margin unchanged while the line still becomes visible.
     */
    public void setBottomLine(int margin, boolean visible) {
        if (visible) {
            bottomLine.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bottomLine.getLayoutParams();
            if (lp != null) {
                lp.leftMargin = DensityUtil.dip2px(margin);
                bottomLine.setLayoutParams(lp);
            }
        } else {
            bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE, not a boolean.
     */
    public void setTitleView(int visible){
        titleView.setVisibility(visible);
    }

}
