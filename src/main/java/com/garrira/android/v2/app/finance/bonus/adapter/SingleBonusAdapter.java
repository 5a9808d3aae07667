package com.garrira.android.v2.app.finance.bonus.adapter;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.finance.bonus.helper.BonusPopupHelper.BonusSelection;
import com.garrira.android.v2.app.finance.bonus.wiget.BonusCouponPopup;
import com.garrira.android.v2.app.finance.bonus.wiget.SingleBonusCheckView;

import java.util.ArrayList;

public class SingleBonusAdapter extends BaseAdapter {
    ArrayList<BonusSelection.BonusItem> bonusItems;

    BonusCouponPopup listener;
    Activity activity;
    LayoutInflater inflater;

    int selectedIndex = 0;

    public SingleBonusAdapter(BonusCouponPopup listener, Activity activity, ArrayList<BonusSelection.BonusItem> usableBonuses) {
        this.listener = listener;
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        bonusItems = new ArrayList<>();
        // The list passed in replaces the empty one just created, so the adapter reads the
        // caller's list directly.
        bonusItems = usableBonuses;
    }

    @Override
    public int getCount() {
        return bonusItems == null ? 0 : bonusItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getBonusItem(position);
    }

    public BonusSelection.BonusItem getBonusItem(int position) {
        // Returns null for a null list or a position past the end.
        return (bonusItems != null && position < bonusItems.size()) ? bonusItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SingleBonusCheckView checkItem;

        if (convertView == null) {
            checkItem = new SingleBonusCheckView(activity);
            // The selector drawable is set only when a new view is made; recycled views keep the
            // one set before.
            checkItem.setRadioButtonPressShape((StateListDrawable) activity.getResources().getDrawable(R.drawable.invest_circle_checkbox_selector));
        } else {
            checkItem = (SingleBonusCheckView) convertView;
        }
        if (position < (getCount() - 1)) {
            checkItem.setBottomLine(15);
        } else {
            checkItem.setBottomLine(0);
        }
        if (position == 0) {
            checkItem.setTopDeviderVisibilty(View.VISIBLE);
        } else {
            checkItem.setTopDeviderVisibilty(View.GONE);
        }
        checkItem.setTitleViewVisible(false); // 不显示条目标题
        checkItem.setData(getBonusItem(position));

        return checkItem;
    }
}
