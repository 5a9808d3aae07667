/*
 * Shows a list of fund holdings, one row per ItemData, with name, code, seven-day rate, held
 * amount, previous profit and total profit, plus a bottom bar of buttons built from the item's
 * button actions. getView inflates or recycles a row and caches its child views in an
 * ItemViewHolder, then bindItem fills the texts, sets the row click and calls bindButtons. A row
 * click opens one of two detail screens chosen by hasBought. A button click goes to the listener
 * given to setOnButtonClickListener, which is read at click time, so it may be set after rows are
 * bound.
 */
package com.garrira.android.v2.fund.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.fund.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.fund.MySuperCurrencyFundJsonModel.ButtonAction;
import com.garrira.android.v2.app.api.entity.fund.MySuperCurrencyFundJsonModel.ItemData;
import com.garrira.android.v2.app.finance.ui.fragment.AccountInvestDetailController;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.fund.MyFundInvestFragment;
import com.garrira.android.v2.fund.about.FundTracker;
import com.garrira.android.v2.fund.about.UnavailableNotice;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;

public class MySuperCurrencyFundAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference as passed; a null list gives zero rows and null items rather than an
	 * error.
	 */
	private List<ItemData> items;
	private OnButtonClickListener listener;

	public MySuperCurrencyFundAdapter(Context context,List<ItemData> items) {
		this.context = context;
		this.items = items;		
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * A row is inflated only when there is no view to recycle; its looked-up children go into the
	 * tag, so a recycled row reuses them without another findViewById pass.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ItemData item = (ItemData)getItem(position);
		ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder();			
			convertView = LayoutInflater.from(context).inflate(R.layout.fund_fragment_myhjb_item, null, false);
			holder.root = (RelativeLayout) convertView.findViewById(R.id.myhjb_item_layout);
			holder.nameText = (TextView) convertView.findViewById(R.id.myhjb_item_name_tv);
			holder.codeText = (TextView) convertView.findViewById(R.id.myhjb_item_code_tv);
			holder.nameCodeLayout = (RelativeLayout)convertView.findViewById(R.id.myhjb_item_name_code_layout);
			holder.sevenDaysRateText = (TextView)convertView.findViewById(R.id.myhjb_item_seven_days_rate_value_tv);
			holder.totalValueText = (TextView)convertView.findViewById(R.id.myhjb_item_total_value_tv);
			holder.yesterdayProfitText = (TextView)convertView.findViewById(R.id.myhjb_item_yesterday_profit_value_tv);
			holder.totalProfitText = (TextView)convertView.findViewById(R.id.myhjb_item_total_profit_value_tv);
			holder.bottomButtonLayout = (LinearLayout)convertView.findViewById(R.id.myhjb_item_bottom_button_layout);
			holder.bottomBlank = convertView.findViewById(R.id.myhjb_item_bottom_blank);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		
		bindItem(position,holder,item);
		return convertView;
	}
	
	/**
	 * Returns early on a null item without touching the row's views.
	 */
	private void bindItem(final int position, ItemViewHolder holder,final ItemData item) {
		if(item == null)
			return;
		
		holder.nameText.setText(item.productName);
		holder.codeText.setText(item.fundCode);
		holder.sevenDaysRateText.setText(item.interestPerSevenDayDisplay);
		holder.totalValueText.setText(item.holdAmount + "元");
		holder.yesterdayProfitText.setText(item.preProfit + "元");
		holder.totalProfitText.setText(item.totalProfit + "元");
		// hasBought and enable are read when the row is clicked. An empty hasBought does nothing,
		// and enable "0" shows the unavailable notice. Otherwise the click is tracked; hasBought
		// "0" then opens the finance-detail route and "1" the account detail page. Any other
		// hasBought value is tracked but opens nothing, and both paths also need a non-empty
		// productId.
		holder.root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(StringUtils.isEmpty(item.hasBought)) {
					return;
				} else if(StringUtils.isNotEmpty(item.enable) && item.enable.equals("0")) {
					UnavailableNotice.showUnavailable();
					return;
				} else {
					FundTracker.trackMyHjbDetail(item.productId);
					if(item.hasBought.equals("0")) {
						if (!TextUtils.isEmpty(item.productId)) {
							// context is cast to Activity here, so the adapter must be built with
							// an Activity for this path to work.
							JumpRouter.open((Activity)context, "garrira://financedetail?from=mymmf&productid=" + item.productId);
						}
					}
					else if(item.hasBought.equals("1")) {
						if (!TextUtils.isEmpty(item.productId)) {
							// The page config carries the product id inside lastPageData and is
							// handed as JSON text to getExtraNew with the fund category code. The
							// bundle also gets the controller's class name under fragment_instace,
							// and the activity is started with detailRootTag.
							JSONObject object = new JSONObject();
							try {
								object.put("webUrl",
										"http://hybrid.example:8080/hybrid/finance/fundmydetail/finance_fundmydetail.html");
								object.put("naviBarTitle", "");
								object.put("refreshType", "1");
								JSONObject lastPageData = new JSONObject();
								lastPageData.put("productId", item.productId);
								object.put("lastPageData", lastPageData);
								Bundle accountDetailExtra = AccountInvestDetailController.getExtraNew(
										ProductCategory.JIJIN.getCode(), "", object
												.toString());
								accountDetailExtra.putString("fragment_instace",
										AccountInvestDetailController.class.getName());
								JumpRouter.from(context)
								.setTag(MyFundInvestFragment.detailRootTag)
								.setExtras(accountDetailExtra)
								.start(RootControllerActivity.class);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		
		// Visibility is set in both branches because rows are recycled; only the last row shows
		// the bottom blank.
		if(position == getCount() - 1){
			holder.bottomBlank.setVisibility(View.VISIBLE);
		}else {
			holder.bottomBlank.setVisibility(View.GONE);
		}
		
		bindButtons(holder,item,item.buttonAction);
	}
	
	private void bindButtons(final ItemViewHolder holder,final ItemData item,List<ButtonAction> buttonAction) {
		// Old buttons are removed first, so a recycled row neither piles up buttons nor keeps those
		// of its previous item when the new one has none.
		holder.bottomButtonLayout.removeAllViews();
		// A null or empty action list leaves the bar empty, since the old buttons were already
		// removed.
		if(buttonAction == null || buttonAction.isEmpty())
			return;
		
		int buttonSize = buttonAction.size();
		int screenWidth = AppStateCache.getInstance().getScreenWidth();
		// Each of n buttons gets screenWidth/n minus 2 px for each of the n-1 dividers. With width
		// 1080 and 3 buttons that is 360 - 4 = 356, so the buttons and two 2 px dividers fill
		// 1072. Integer division drops any remainder.
		int buttonWidth = screenWidth/buttonSize - (buttonSize-1)*2; 
		for(int i = 0;i<buttonSize;i++) {			
			final ButtonAction action = buttonAction.get(i);
			Button button = new Button(context);
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(buttonWidth,ViewGroup.LayoutParams.MATCH_PARENT);
			button.setGravity(Gravity.CENTER);
			// A fully transparent background, so only the text shows.
			button.setBackgroundColor(Color.parseColor("#00000000"));
			button.setTextColor(context.getResources().getColor(R.color.color_weak_3));
			button.setTextSize(15.0f);
			button.setText(action.name);
			button.setVisibility(View.VISIBLE);
			button.setLayoutParams(buttonLayoutParams);
			// The listener field is read on click, so a click made while no listener is set is
			// dropped. The listener receives the action, its id and the row's item.
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onButtonClick(action,action.id,item);
					}
				}
			});
			holder.bottomButtonLayout.addView(button);
			
			// A divider follows every button but the last, so n buttons get n-1 dividers.
			if(i != buttonSize - 1) {
				View view = new View(context);
				LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(2,ViewGroup.LayoutParams.MATCH_PARENT);
				view.setBackgroundColor(Color.parseColor("#e0e8ed"));
				view.setLayoutParams(dividerLayoutParams);
				holder.bottomButtonLayout.addView(view);
			}
		}		
	}
	
	/**
	 * Callback for the bottom buttons; buttonId is always the action's own id.
	 */
	public interface OnButtonClickListener{
		void onButtonClick(ButtonAction action, String buttonId,ItemData item);
	}
	
	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Child views of one row, found once when it is inflated and reused while the row is recycled.
	 */
	static class ItemViewHolder {
		
		ViewGroup root;
		TextView nameText;
		TextView codeText;
		RelativeLayout nameCodeLayout;
		TextView sevenDaysRateText;
		TextView totalValueText;
		TextView yesterdayProfitText;
		TextView totalProfitText;
		LinearLayout bottomButtonLayout;
		View bottomBlank;
	}
}
