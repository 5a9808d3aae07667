/*
 * Shows a horizontal, scrollable strip of recommended products. setData stores the list and
 * rebuilds the strip. The scroll layout is inflated on first use, and one item view is inflated
 * per product. Each item is filled with the product's name, amounts, term or fee, promo words and
 * a formatted ratio, tagged with a map holding its url and index, and an exposure event is
 * recorded for it. The items then go into the inner container after it is cleared, so repeated
 * calls replace the strip rather than append to it. A click reads the tag back, records a click
 * event for that index and routes to the product url.
 */
package com.garrira.android.v2.app.myaccount.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.api.entity.myaccount.AccountRecommendBusinessModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.other.ui.wideget.PercentageView;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountRecommendContainer extends LinearLayout implements View.OnClickListener{

    private LayoutInflater inflater;
    private LinearLayout itemContainer;
    private Context context;
    /**
     * Set by setData. Each built item's index is a position in this list, and click tracking looks
     * products up by that index, so the list must stay the one the items were built from.
     */
    private List<AccountRecommendBusinessModel.RecommendProduct> products;

    private HorizontalScrollView scrollView;
    private List<View> itemViews;//保存所有的item
    /**
     * These fields are reassigned for every item in buildItems, so afterwards they refer to the
     * last item's views.
     */
    TextView productNameView;
    TextView investAmountView;
    TextView investAmountUnitView;
    TextView termOrFeeView;
    TextView termOrFeeUnitView;
    TextView promoWordsView;

    public AccountRecommendContainer(Context context) {
        this(context, null);
    }

    public AccountRecommendContainer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AccountRecommendContainer(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet);
        this.context = context;
    }

    //建立所有的Item
    private void buildItems(){
        inflater = LayoutInflater.from(context);
        // scrollView is null only before the first build, so the scroll layout is inflated once
        // and later calls reuse it.
        if (scrollView == null) {
            inflater.inflate(R.layout.account_recommend_horizontal_scrollview, this);
        }
        scrollView = (HorizontalScrollView)findViewById(R.id.recommend_scrollview);
        itemViews = new ArrayList<View>();
        for(int i = 0; i < products.size(); i++){
            // Inflated with a null parent, so the item stays detached until it is added to
            // itemContainer below.
            View convertView = inflater.inflate(R.layout.account_recommend_horizontalscrollview_item, null);
            View emptyView = convertView.findViewById(R.id.account_recommend_empty_view);
            // The empty view is GONE for index 0 and VISIBLE for every later item.
            if(i == 0){
                emptyView.setVisibility(View.GONE);
            }else {
                emptyView.setVisibility(View.VISIBLE);
            }
            productNameView = (TextView)convertView.findViewById(R.id.txt_product_displayname);
            productNameView.setText(products.get(i).productDisplayName);

            investAmountView = (TextView)convertView.findViewById(R.id.txt_invest_amount);
            investAmountUnitView = (TextView)convertView.findViewById(R.id.txt_invest_amount_unit);

            termOrFeeView = (TextView)convertView.findViewById(R.id.txt_termorfeevalue);
            termOrFeeUnitView = (TextView)convertView.findViewById(R.id.txt_termorfeevalueUnit);

            promoWordsView = (TextView)convertView.findViewById(R.id.txt_promowords);

            bindRatio(convertView, i);
            investAmountView.setText(products.get(i).investAmount);
            investAmountUnitView.setText(products.get(i).investAmountUnit);
            termOrFeeView.setText(products.get(i).termOrFeeValue);
            termOrFeeUnitView.setText(products.get(i).termOrFeeValueUnit);
            promoWordsView.setText(products.get(i).promoWords);
            // onClick reads the "url" and "position" keys back from this tag; the other keys are
            // stored alongside them.
            Map<String, String> tag = new HashMap<String, String>();
            tag.put("url", products.get(i).productDetailUrl);
            tag.put("position", String.valueOf(i));
            tag.put("category", "my_account");
            tag.put("title", "bottom_recommend_product");
            tag.put("address", String.valueOf(i));
            tag.put("product_id", "productId");
            tag.put("auto_recommend", "auto_recommend");

            convertView.setTag(tag);
            convertView.setOnClickListener(this);
            // Exposure is tracked while each item is built, before the item is attached to the
            // container.
            trackExposure(convertView, i);
            //将view添加进去
            itemViews.add(convertView);
        }
        itemContainer = (LinearLayout) findViewById(R.id.recommend_linearlayout);
        // Clearing first keeps a second setData from stacking items on top of the old ones. An
        // empty list leaves the container empty.
        itemContainer.removeAllViews();
        for(int i = 0; i < itemViews.size(); i++){
            View itemView = itemViews.get(i);
            itemContainer.addView(itemView);
        }
    }

    public void setData(List<AccountRecommendBusinessModel.RecommendProduct> data){
        this.products = data;
        buildItems();
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The cast matches the HashMap built in buildItems, and "position" parses back to the list
        // index used there.
        HashMap<String, String> tag = (HashMap<String, String>)view.getTag();
        String url = tag.get("url");
        trackClick(view, Integer.parseInt(tag.get("position")));
        JumpRouter.jump(GarriraUtils.findActivityContext(this.context, 20), url);
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Returns the width of the first item, or 0 when there are no items; getWidth also returns 0
     * before layout has run.
     */
    public float getItemWidth() {
        float itemWidth = 0;
        if (itemContainer != null && itemContainer.getChildCount() > 0) {
            View view = itemContainer.getChildAt(0);
            itemWidth = view.getWidth();
        }
        return itemWidth;
    }

    /**
     * Formats one product's ratioValue for PercentageView. A value containing "%" is treated as a
     * single percentage or a range, and any other value is shown as it is.
     */
    private void bindRatio(View recommendItem, int position){
        String ratioValue = products.get(position).ratioValue;
        PercentageView percentageView = (PercentageView)recommendItem.findViewById(R.id.ratiovalue);
        PercentageView.PercentageData percentageData = new PercentageView.PercentageData();
        // These are defaults; the range branch below replaces the unit and separator sizes with
        // text_size_weak_2.
        percentageData.textColor = context.getResources().getColor(R.color.color_strong_1);//设置百分比颜色
        percentageData.mainTextSize = context.getResources().getDimensionPixelSize(R.dimen.acc_rec_floating);//设置主值的字号
        percentageData.unitTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_standard_2);
        percentageData.separatorTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_standard_2);
        if(ratioValue.contains("%")){
            if(ratioValue.contains("~")){
                percentageData.unitText = "%";
                percentageData.mainTextSize = context.getResources().getDimensionPixelSize(R.dimen.acc_rec_floating);
                percentageData.unitTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_weak_2);
                percentageData.separatorTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_weak_2);
                // Example: "9%~10.5%" splits on "%~" into "9" and "10.5%", which gives prefix 9,
                // range 10.5 and unit "%". A single value such as "5.2%" goes to the else branch
                // and gives prefix 5.2 with unit "%".
                String[] ratios = ratioValue.split("%~");// ”9%~10.5%“；或者 ”5.2%“
                percentageData.prefixText = ratios[0];
                percentageData.rangeText = ratios[1].replace("%", "");
            }else{ // 单值情况
                percentageData.unitText = "%";
                percentageData.mainTextSize = context.getResources().getDimensionPixelSize(R.dimen.acc_rec_floating);
                percentageData.prefixText = ratioValue.replace("%", "");
            }
        }else{//非百分比
            // A value without "%" is shown unchanged, with no unit and the acc_rec_ratio_value
            // size.
            percentageData.unitText = "";
            percentageData.mainTextSize = context.getResources().getDimensionPixelSize(R.dimen.acc_rec_ratio_value);//设置主值的字号
            percentageData.prefixText = ratioValue;
        }
        percentageView.bind(percentageData);
    }

    /**
     * Exposure event with "click" set to "0", the position as "address" and the product id from
     * the list. It passes the item view and the scroll view to EventTracker along with the map.
     */
    private void trackExposure(View v, int position) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("category", "my_account");
        map.put("title", "bottom_recommend_product");
        map.put("click", "0");
        map.put("address", String.valueOf(position));
        map.put("product_id", products.get(position).id);
        map.put("auto_recommend", "1");
        EventTracker.trackEvent( 0, v, this.scrollView, "category", "title", null, null, map);
    }

    /**
     * Same fields as the exposure event, except that "click" is "1" and no views are passed.
     */
    private void trackClick(View v, int position) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("category", "my_account");
        map.put("title", "bottom_recommend_product");
        map.put("click", "1");
        map.put("address", String.valueOf(position));
        map.put("product_id", products.get(position).id);
        map.put("auto_recommend", "1");
        EventTracker.trackEvent( "category", "title", null, null, map);
    }
}
