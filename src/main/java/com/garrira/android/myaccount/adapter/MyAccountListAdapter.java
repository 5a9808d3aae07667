/*
 * Drives the account's investment list from InvestListState items through a plain BaseAdapter with
 * two row types. When the list is empty it reports a single empty-state row. That row's message
 * and button depend on the reason and asset passed to setEmptyInfo and on the public
 * showEmptyContent flag. Otherwise each item gets a row with a title bar, an optional action
 * button with remark lines, optional tag chips and product detail bars. Enabled action buttons
 * pass the item and its button type to the OnItemActionListener, and both row kinds reuse
 * convertView through holders stored in the view tag.
 */
package com.garrira.android.myaccount.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.model.InvestListState;
import com.garrira.android.myaccount.widget.AccountInfoBar;
import com.garrira.android.myaccount.widget.SimpleInfoBar;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AccountInvestListBusinessModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class MyAccountListAdapter extends BaseAdapter {
    /**
     * Used for inflation, resources and new tag views; the empty-state invest button casts it to
     * Activity, so it must be an Activity whenever that button can be clicked.
     */
    private Context context;
    /**
     * Held as given, not copied; the row count and view types are read from it on every call.
     */
    private List<InvestListState> items;
    /**
     * Selects the empty-state content: 1 shows an invest button, 2 to 4 show fixed messages, and
     * any other value leaves the message and button as they were.
     */
    private int emptyReason;

    /**
     * Largest products size among the items, computed once in the constructor.
     */
    private int maxProductCount = 0;
    private AccountInvestListBusinessModel.AssetEntity asset;
    private OnItemActionListener itemActionListener;

    /**
     * 2dp converted to pixels, applied on every side of each tag chip.
     */
    private int tagPadding;


    public interface OnItemActionListener{
        void onActionClick(InvestListState item,String actionType);
    }

    /**
     * The list and each item's products list must be non-null, because computeMaxProductCount
     * walks them during construction.
     */
    public MyAccountListAdapter(Context context, List<InvestListState> items) {
        tagPadding = DensityUtil.dp2px(2.0f);
        this.items = items;
        this.context = context;
        computeMaxProductCount();
    }

    /**
     * Takes effect on the next getView of the empty row, which reads the asset's text and schema.
     */
    public void setEmptyInfo(int reason, AccountInvestListBusinessModel.AssetEntity asset){
        this.emptyReason = reason;
        this.asset = asset;
    }

    public void setItemActionListener(OnItemActionListener actionListener){
        itemActionListener = actionListener;
    }

    /**
     * Finds the maximum products size across all items; an empty list gives 0.
     */
    private void computeMaxProductCount(){
        int maxCount = 0;
        for (InvestListState state : items) {
            maxCount = Math.max(maxCount, state.products.size());
        }
        maxProductCount = maxCount;
    }

    @Override
    public int getCount() {
        // An empty list still reports one row so the empty-state view can be drawn; otherwise
        // there is one row per item.
        return items.size() == 0 ? 1 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return i > 1 ? items.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    private final int viewTypeEmpty = 0;
    private final int viewTypeItem  = 1;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position shares one type, chosen by whether the list is empty, so an empty-state
        // view is never handed back as an item row or the reverse.
        return items.size() == 0 ? viewTypeEmpty : viewTypeItem;
    }

    /**
     * When false, the empty row stays blank and hides its icon, message and button even if a
     * reason is set.
     */
    public boolean showEmptyContent = false;

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (getItemViewType(position) == viewTypeEmpty) {
            EmptyViewHolder viewHolder = null;
            if(convertView == null){
                convertView =  LayoutInflater.from(context).inflate(R.layout.myaccount_embed_empty_content, null);

                LinearLayout emptyLayout = (LinearLayout)convertView.findViewById(R.id.embed_empty_layout);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
                // Sizes the empty page to the screen height minus 110dp. For example, a 1920px
                // screen at density 3 gives 1920 - 330 = 1590px.
                params.height = DensityUtil.getScreenHeight() - DensityUtil.dp2px(110.0f);
                emptyLayout.setLayoutParams(params);

                viewHolder = new EmptyViewHolder();
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_embed_empty_img);
                viewHolder.message = (TextView) convertView.findViewById(R.id.tv_embed_empty_msg);
                viewHolder.button = (TextView)convertView.findViewById(R.id.tv_embed_empty_btn);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (EmptyViewHolder)convertView.getTag();
            }

            if(showEmptyContent){
                viewHolder.icon.setVisibility(View.VISIBLE);
                switch(emptyReason){
                    case 1:
                        viewHolder.button.setText("立即投资");
                        viewHolder.button.setVisibility(View.VISIBLE);
                        // With no asset, the button is shown but gets no message and no click
                        // listener, since both need the asset's text and schema.
                        if(asset == null) break;
                        viewHolder.message.setVisibility(View.VISIBLE);
                        viewHolder.message.setText("没有持有中的" + asset.text + "项目");
                        viewHolder.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSEventTraceEngine.onClickEventEnter(view, this);
                                // Navigates by the asset's schema and then logs the go-to-invest
                                // event.
                                JumpRouter.jumpBySchema((Activity) context, asset.schema);
                                EventTracker.trackEvent("myaccount_list", "gotoinvest", null);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                        break;
                    case 2:
                        viewHolder.message.setText("近7天没有投资申请记录");
                        viewHolder.message.setVisibility(View.VISIBLE);
                        viewHolder.button.setVisibility(View.GONE);
                        break;
                    case 3:
                        viewHolder.message.setText("没有已结束项目");
                        viewHolder.message.setVisibility(View.VISIBLE);
                        viewHolder.button.setVisibility(View.GONE);
                        break;
                    case 4:
                        viewHolder.message.setText("没有符合条件的项目");
                        viewHolder.message.setVisibility(View.VISIBLE);
                        viewHolder.button.setVisibility(View.GONE);
                        break;
                }
            } else{
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.message.setVisibility(View.GONE);
                viewHolder.button.setVisibility(View.GONE);
            }
        } else {
            ItemViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.myaccount_invest_list_item, null);
                viewHolder = new ItemViewHolder();
                viewHolder.infoBar = (AccountInfoBar) convertView.findViewById(R.id.title_info_bar);
                viewHolder.actionButton = (Button) convertView.findViewById(R.id.item_action_btn);
                viewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.detail_info_layout_ll);
                viewHolder.actionLayout = (RelativeLayout) convertView.findViewById(R.id.item_action_layout_rl);
                viewHolder.divider = convertView.findViewById(R.id.item_first_divide_v);
                viewHolder.remarkText = (TextView)convertView.findViewById(R.id.remark_tv);
                viewHolder.tagsLayout = (LinearLayout)convertView.findViewById(R.id.tags_layout_ll);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            final InvestListState item = items.get(position);

            // The action area appears only when the item has a button with a non-empty label;
            // otherwise it is collapsed.
            if(item.button != null && StringUtils.isNotEmpty(item.button.buttonDesc)) {
                viewHolder.actionLayout.setVisibility(View.VISIBLE);
                // An enabled button gets a fresh listener that captures this item and reports its
                // button type.
                if(item.button.isAble){
                    viewHolder.actionButton.setEnabled(true);
                    viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.btn_light_color));
                    viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            if(itemActionListener != null) itemActionListener.onActionClick(item, item.button.type);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
                else{
                    viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.color_common_2));
                    viewHolder.actionButton.setEnabled(false);
                }

                viewHolder.actionButton.setText(item.button.buttonDesc);
                if(item.button.remark != null){
                    String remarkString = "";
                    // Non-empty remarks are joined with newlines and blanks are skipped. For
                    // example, a, empty, b yields a newline b, while empty, b yields just b
                    // because nothing precedes it.
                    for (int index = 0; index < item.button.remark.size(); index++) {
                        String remarkItem = item.button.remark.get(index);
                        if(TextUtils.isEmpty(remarkItem)) continue;
                        remarkString += (index > 0 && !TextUtils.isEmpty(remarkString)) ? "\n" + remarkItem : remarkItem;
                    }
                    // The remark text is reset on every path, so a recycled row never shows a
                    // previous item's remarks.
                    if(StringUtils.isNotEmpty(remarkString))
                        viewHolder.remarkText.setText(remarkString);
                    else
                        viewHolder.remarkText.setText("");
                } else{
                    viewHolder.remarkText.setText("");
                }
            }
            else{
                viewHolder.actionLayout.setVisibility(View.GONE);
            }

            // Tags are rebuilt from scratch on each bind, and the tag row is hidden when there are
            // none.
            if(item.dataItem.tags != null && item.dataItem.tags.size() > 0){
                viewHolder.tagsLayout.setVisibility(View.VISIBLE);
                viewHolder.tagsLayout.removeAllViews();
                for(String tag : item.dataItem.tags){
                    TextView tagText = new TextView(context);
                    tagText.setBackgroundResource(R.drawable.myaccount_fragment_tag_bg);
                    tagText.setTextAppearance(context, R.style.text_9_FFFFFF);
                    tagText.setText(tag);
                    tagText.setPadding(tagPadding, tagPadding, tagPadding, tagPadding);
                    // Each chip wraps its text, and a 3dp left margin separates neighbouring
                    // chips.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = DensityUtil.dp2px(3.0f);
                    viewHolder.tagsLayout.addView(tagText, params);
                }
            }
            else{
                viewHolder.tagsLayout.setVisibility(View.GONE);
            }

            // 更新infoBar
            viewHolder.infoBar.setViewByData(item.menuItem);
            final ItemViewHolder holder = viewHolder;
            // Posted so the title width is adjusted after the bar has been laid out with the new
            // data.
            viewHolder.infoBar.post(new Runnable() {
                @Override
                public void run() {
                    holder.infoBar.adjustTitleMaxWidth();
                }
            });

            // *** 更新详情列表 ***
            updateProductBars(viewHolder.detailLayout, item.products);

        }
        return convertView;
    }

    /**
     * Shows exactly as many leading children as there are products and writes each product's title
     * and value into them. Children are only shown or hidden, never added, so the row layout must
     * already hold at least as many children as the largest products list.
     */
    private void updateProductBars(LinearLayout layout, List<AccountInvestListBusinessModel.ProductEntity> data){
        // Counts the run of visible children from the start, relying on the order this method
        // keeps: visible children always come before hidden ones.
        int visibleCount = 0;
        while (visibleCount < layout.getChildCount()
                && layout.getChildAt(visibleCount).getVisibility() == View.VISIBLE){
            visibleCount ++;
        }

        int itemCount = data.size();

        // For example, 3 visible and 5 products reveals children 3 and 4, while 5 visible and 2
        // products hides children 4, 3 and 2 in that order.
        if (itemCount - visibleCount == 0) { // 可见条数等于需要显示的条数时，直接赋值更新
        } else if(itemCount - visibleCount > 0){ // 显示的条数不够时
            for (int i = 1; i <= itemCount - visibleCount; i++) {
                layout.getChildAt(i - 1 + visibleCount).setVisibility(View.VISIBLE);
            }
        } else{
            for (int i = 0; i < Math.abs(itemCount - visibleCount); i++) {
                layout.getChildAt(visibleCount - 1 - i).setVisibility(View.GONE);
            }
        }
        // 赋值
        for (int i = 0; i < itemCount; i++) {
            View child = layout.getChildAt(i);
            // Children that are not SimpleInfoBar are left untouched, so their product entry is
            // not shown.
            if(child instanceof SimpleInfoBar){
                AccountInvestListBusinessModel.ProductEntity bean = data.get(i);
                ((SimpleInfoBar) child).setTitle(bean.title);
                ((SimpleInfoBar) child).setContent(bean.value);
            }
        }
    }

    /**
     * Cached child views of an item row, stored in the row's tag.
     */
    private static class ItemViewHolder{
        AccountInfoBar  infoBar;
        Button  actionButton;
        LinearLayout  detailLayout;
        RelativeLayout  actionLayout;
        View divider;
        TextView remarkText;
        LinearLayout tagsLayout;
    }

    /**
     * Cached views of the empty-state row, stored in its tag.
     */
    private static class EmptyViewHolder{
        ImageView  icon;
        TextView  message;
        TextView  button;
    }
}
