/*
 * Binds HuiXiangListModel.Data items to rows of the exiang_invest_list_item layout through the
 * base ArrayListAdapter's createView and createViewHolder hooks. HuiXiangViewHolder caches the
 * row's child views in initView. In updateView it sets the title bar to the product name and code
 * plus a status text, styled when overdue. It then rebuilds the detail area with one label/value
 * bar per product, putting a dash in place of any empty title or value.
 */
package com.garrira.android.myaccount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.model.MenuItem;
import com.garrira.android.myaccount.util.SpannableUtil;
import com.garrira.android.myaccount.widget.AccountInfoBar;
import com.garrira.android.myaccount.widget.SimpleInfoBar;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.HuiXiangListModel;

import java.util.List;

public class HuiXiangListAdapter extends ArrayListAdapter<HuiXiangListModel.Data>{

    /**
     * Used to construct the SimpleInfoBar detail rows for each bound item.
     */
    private Context context;

    public HuiXiangListAdapter(Context activity, List objects) {
        super(activity, objects);
        this.context = activity;
    }

    @Override
    protected View createView(int position, ViewGroup parent, LayoutInflater inflater) {
        // Inflated without a parent, so the list view supplies the row's layout params.
        return inflater.inflate(R.layout.exiang_invest_list_item,null);
    }

    @Override
    protected ViewHolder<HuiXiangListModel.Data> createViewHolder(int position) {
        return new HuiXiangViewHolder(position);
    }


    /**
     * updateView depends on initView having filled these fields from the same row view.
     */
    public class HuiXiangViewHolder extends ViewHolder<HuiXiangListModel.Data> {

        AccountInfoBar infoBar;
        Button actionButton;
        LinearLayout detailLayout;
        RelativeLayout actionLayout;
        View divider;
        TextView remarkText;
        LinearLayout tagsLayout;

        public HuiXiangViewHolder(int position) {
            super(position);
        }

        @Override
        protected void initView(View view, int position) {
            infoBar = (AccountInfoBar) view.findViewById(R.id.title_info_bar);
            actionButton = (Button) view.findViewById(R.id.item_action_btn);
            detailLayout = (LinearLayout) view.findViewById(R.id.detail_info_layout_ll);
            actionLayout = (RelativeLayout) view.findViewById(R.id.item_action_layout_rl);
            divider = view.findViewById(R.id.item_first_divide_v);
            remarkText = (TextView) view.findViewById(R.id.remark_tv);
            tagsLayout = (LinearLayout) view.findViewById(R.id.tags_layout_ll);
        }

        @Override
        protected void updateView(HuiXiangListModel.Data data, boolean b) {
            MenuItem menuItem = new MenuItem();
            // Name and code are joined by a space; through string concatenation, a null part shows
            // as the text null.
            menuItem.title = data.productName + " " + data.productCode;
            menuItem.value = data.statusDisplayInfo;
            // The status text is swapped for a styled copy only when the status equals OVERDUE,
            // ignoring case; any other or empty status keeps the plain text.
            if (StringUtils.isNotEmpty(data.status)){
                if ("OVERDUE".equalsIgnoreCase(data.status)){
                    menuItem.value = SpannableUtil.buildStyledText(data.statusDisplayInfo,R.style.text_12_FC7946);
                }
            }

            infoBar.setViewByData(menuItem);

            List<HuiXiangListModel.Product> products = data.product;
            // A recycled row drops its previous bars; a null or empty product list shows none.
            detailLayout.removeAllViews();
            if (products != null) {
                for (HuiXiangListModel.Product productItem : products) {
                    SimpleInfoBar bar = new SimpleInfoBar(context);
                    bar.setContentTextAppearance(R.style.text_13_13334D);
                    bar.setTitleTextAppearance(R.style.text_13_697D91);
                    // Empty or null titles and values fall back to a dash, so no detail row is
                    // left blank.
                    bar.setTitle(StringUtils.isNotEmpty(productItem.title) ? productItem.title : "--");
                    bar.setContent(StringUtils.isNotEmpty(productItem.value) ? productItem.value : "--");
                    detailLayout.addView(bar);
                    // The params come from addView, so this sets each detail row to 30dp tall.
                    ViewGroup.LayoutParams params = bar.getLayoutParams();
                    params.height = DensityUtil.dp2px(30.0f);
                }
            }

        }
    }
}
