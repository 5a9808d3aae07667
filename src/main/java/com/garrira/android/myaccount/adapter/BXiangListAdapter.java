/*
 * Turns a list of BXiangListModel.DataEntity loan applications into rows of the
 * exiang_invest_list_item layout. The base ArrayListAdapter gets an inflated row from createView
 * and a BXiangViewHolder from createViewHolder. The holder's initView caches the row's child
 * views, and its updateView fills them from one entity. Each row shows a title bar with the
 * application code and status, five label/value detail bars built by buildInfoItems, and a cancel
 * button for cancellable entries. That button hands the entity to the OnCancelListener registered
 * through setCancelListener.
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

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.model.MenuItem;
import com.garrira.android.myaccount.widget.AccountInfoBar;
import com.garrira.android.myaccount.widget.SimpleInfoBar;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.myaccount.BXiangListModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class BXiangListAdapter extends ArrayListAdapter<BXiangListModel.DataEntity> {

    /**
     * Kept from the constructor so the view holders can create SimpleInfoBar widgets for detail
     * rows.
     */
    private Context context;

    /**
     * Shared by every row's cancel button and may stay null, in which case cancel clicks do
     * nothing.
     */
    OnCancelListener cancelListener;

    public BXiangListAdapter(Context activity, List objects) {
        super(activity, objects);
        this.context = activity;
    }

    @Override
    protected View createView(int position, ViewGroup parent, LayoutInflater inflater) {
        // Inflated with no parent, so the list supplies the row's layout params; the EXiang and
        // HuiXiang adapters inflate the same layout.
        return inflater.inflate(R.layout.exiang_invest_list_item, null);
    }

    /**
     * Can be set before or after rows are bound, because each click reads this field when it fires
     * rather than capturing the listener at bind time.
     */
    public void setCancelListener(OnCancelListener canelListener) {
        this.cancelListener = canelListener;
    }


    /**
     * Receives the entity bound to the row whose cancel button was pressed.
     */
    public interface OnCancelListener {
        void onCancelClick(BXiangListModel.DataEntity entity);
    }

    @Override
    protected ViewHolder createViewHolder(int position) {
        return new BXiangViewHolder(position);
    }


    /**
     * updateView relies on initView having filled these fields from the same row view.
     */
    public class BXiangViewHolder extends ViewHolder<BXiangListModel.DataEntity> {

        AccountInfoBar infoBar;
        Button actionButton;
        LinearLayout detailLayout;
        RelativeLayout actionLayout;
        View divider;
        TextView remarkText;
        LinearLayout tagsLayout;

        public BXiangViewHolder(int position) {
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
        protected void updateView(final BXiangListModel.DataEntity entity, boolean b) {

            // The title joins a fixed label with the application code, and the bar's visible flag
            // is on only when the entity carries loanNewGson, the same object that supplies the
            // due date in buildInfoItems.
            final MenuItem menuItem = new MenuItem();
            menuItem.title = "申请号" + entity.code;
            menuItem.value = entity.status;
            if (entity.loanNewGson != null) {
                menuItem.visible = true;
            } else {
                menuItem.visible = false;
            }
            infoBar.setViewByData(menuItem);

            List<InfoItem> detailInfos = buildInfoItems(entity);
            if (detailInfos != null) {
                // Clearing first keeps a recycled row from stacking the previous entity's bars on
                // top of the new ones.
                detailLayout.removeAllViews();
                for (InfoItem info : detailInfos) {
                    SimpleInfoBar bar = new SimpleInfoBar(context);
                    bar.setContentTextAppearance(R.style.text_13_13334D);
                    bar.setTitleTextAppearance(R.style.text_13_697D91);
                    bar.setTitle(info.title);
                    bar.setContent(info.content);
                    detailLayout.addView(bar);
                    // addView has already given the bar LinearLayout params, so the 30dp height is
                    // written into that params object in place.
                    ViewGroup.LayoutParams params = bar.getLayoutParams();
                    params.height = DensityUtil.dp2px(30.0f);
                }
            }

            // The action area appears only for cancellable entries; otherwise it is collapsed so a
            // recycled row does not keep showing an earlier entry's button.
            if (entity.canCancel){
                actionLayout.setVisibility(View.VISIBLE);
                actionButton.setText("撤销借款");
                // The entity is captured on each bind, so a recycled row's button reports the
                // entity it currently shows.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        if (cancelListener != null){
                            cancelListener.onCancelClick(entity);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                actionLayout.setVisibility(View.GONE);
            }

        }

        /**
         * Builds five label/value pairs in display order: amount, annual rate, term, due date and
         * application time.
         */
        private List<InfoItem> buildInfoItems(BXiangListModel.DataEntity entity) {
            List<InfoItem> infos = new ArrayList<>();
            infos.add(new InfoItem("借款总额", NumberUtils.formatTrimmedString(
                    String.valueOf(entity.appliedAmount)) + "元"));

            // The rate is rounded up to four significant digits, scaled to a percentage and
            // truncated to two decimals. For example, 0.123456 becomes 0.1235, then 12.3500, then
            // 12.35, which is passed to formatDecimal with a percent sign appended.
            BigDecimal decimal = new BigDecimal(entity.interestRate, new MathContext(4, RoundingMode.CEILING));
            BigDecimal percentValue = decimal.multiply(new BigDecimal(100));
            double percentScaled = percentValue.setScale(2, RoundingMode.DOWN).doubleValue();
            infos.add(new InfoItem("借款年利率", NumberUtils.formatDecimal(String.valueOf(percentScaled)) + "%"));
            // The term is the number followed directly by its unit text, with no separator between
            // them.
            infos.add(new InfoItem("借款期限", entity.numberOfDuration + entity.unitOfDuration));
            // Without loan details there is no due date, so a dash placeholder is shown instead.
            infos.add(new InfoItem("到期还款日", entity.loanNewGson == null ? "--" : entity.loanNewGson.endedAt));
            infos.add(new InfoItem("申请时间", entity.createdTime));
            return infos;
        }

    }


    /**
     * Plain label/value pair that carries detail rows from buildInfoItems to updateView.
     */
    private static class InfoItem {
        public String title;
        public String content;

        public InfoItem() {
        }

        public InfoItem(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

}
