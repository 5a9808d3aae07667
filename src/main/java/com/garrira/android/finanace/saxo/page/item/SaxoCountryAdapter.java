/*
 * List adapter of countries with one marked choice. selectedIndex is the position drawn with the
 * checked background; it is set at construction or through setSelected, which redraws the list.
 * Each row is a CountryItem holder that shows the country's chineseName. The holder also adjusts
 * its separator so that every row except the last is indented.
 */
package com.garrira.android.finanace.saxo.page.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.CheckText;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.saxo.SaxoDicConifg;

import java.util.List;

public class SaxoCountryAdapter extends ArrayListAdapter<SaxoDicConifg.SaxoCountry> {

    /**
     * -1 matches no position, so no row is marked.
     */
    private int selectedIndex = -1;

    public SaxoCountryAdapter(Context context, int selectedIndex, List<SaxoDicConifg.SaxoCountry> list) {
        super(context, list);
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected View createView(int viewType, ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.saxo_country_list_item, null);
    }

    @Override
    protected ViewHolder<SaxoDicConifg.SaxoCountry> createViewHolder(int viewType) {
        return new CountryItem(viewType);
    }

    public class CountryItem extends ViewHolder<SaxoDicConifg.SaxoCountry> {

        CheckText checkIcon;
        TextView titleView;
        View separator;

        public CountryItem(int type) {
            super(type);
        }

        @Override
        protected void initView(View view, int position) {
            titleView = (TextView) view.findViewById(R.id.filter_tv_title);
            checkIcon = (CheckText) view.findViewById(R.id.filter_tv_icon);
            separator = view.findViewById(R.id.v_sep);
            checkIcon.setTypeface(GlobalApp.iconFont);
        }

        /**
         * Applies each non-negative value to the separator's margin params and reports whether any
         * of them differed, so callers request a layout only on a real change. A negative argument
         * leaves that value untouched, and a missing separator returns false.
         */
        protected boolean applyMargins(int height, int left, int right) {
            boolean assigned = false;
            if (separator != null) {
                final ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) separator.getLayoutParams();
                if (height >= 0 && height != para.height) {
                    para.height = height;
                    assigned = true;
                }
                if (left >= 0 && left != para.leftMargin) {
                    para.leftMargin = left;
                    assigned = true;
                }
                if (right >= 0 && right != para.rightMargin) {
                    para.rightMargin = right;
                    assigned = true;
                }
            }
            return assigned;
        }

        @Override
        protected void updateView(SaxoDicConifg.SaxoCountry saxoCountry, boolean changed) {
            int height, left, right;
            // Rows before the last get a 15dp left inset, and the last row's separator runs edge
            // to edge; a height of -1 keeps the layout's own height. With 5 rows, positions 0 to 3
            // are indented and position 4 is not.
            if (position < getCount() - 1) {
                height = -1;
                left = DensityUtil.dp2px(15.0F);
                right = 0;
            } else {
                height = -1;
                left = 0;
                right = 0;
            }
            if (applyMargins(height, left, right)) separator.requestLayout();
            // Only the marked position shows the selected drawable. Other rows clear the
            // background because a reused holder may still carry it from an earlier position.
            if (selectedIndex == position) {
            	checkIcon.setBackgroundResource(R.drawable.invest_circle_checkbox_selected);
            } else {
                ViewUtils.setBackgroundCompat((View) checkIcon, (Drawable) null);
            }
            titleView.setText(saxoCountry.chineseName);
        }
    }


    /**
     * Stores the new index, then calls notifyChanged(false) so the rows redraw with the new mark.
     */
    public void setSelected(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyChanged(false);
    }

    public int getSelected() {
        return selectedIndex;
    }

}
