/*
 * Lists insurance policies on top of ArrayListAdapter, which inflates each row through createView
 * and binds it through an InsuranceViewHolder. updateView fills in the title, status, amount, date
 * and policy number, places the status label by whether the right arrow icon shows, and sets up a
 * continue-pay button. Tapping that button shows a loading indicator and requests a payment path
 * from InsuranceApi. handleSuccess then routes that path to JumpRouter, a third-party H5 fragment,
 * or an H5 page. The loading indicator is dismissed in afterResponse whether the request succeeds
 * or fails.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.insurance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceContinuePayUrlModel;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.model.InsuranceItem;
import com.garrira.android.v2.app.finance.remote.InsuranceApi;
import com.garrira.android.v2.app.finance.ui.fragment.insurance.ThirdInsuranceH5UIPlugin;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.insurance.InsuranceComponent;
import com.garrira.android.codec.UrlBuilder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.IconFontTextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class InsuranceListAdapter extends ArrayListAdapter<InsuranceItem> {
	/**
	 * Takes a raw List that is passed to ArrayListAdapter; every element must be an InsuranceItem
	 * for updateView's typed access.
	 */
	public InsuranceListAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	protected View createView(int position, ViewGroup parent, LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.my_insurance_list_item, null);
	}

	@Override
	protected ViewHolder createViewHolder(int position) {
		// The adapter base class calls initView and updateView on this holder.
		return new InsuranceViewHolder(position);
	}

	public class InsuranceViewHolder extends ViewHolder<InsuranceItem> {
		TextView titleText;
		TextView statusText;
		TextView amountText;
		TextView dateText;
		TextView dateTitleText;
		TextView policyNoText;
		RelativeLayout continuePayLayout;
		RelativeLayout policyNoLayout;
		IconFontTextView rightIcon;
		Button continuePayButton;
		View itemView,firstDivider;

		public InsuranceViewHolder(int position) {
			super(position);
		}

		@Override
		protected void initView(View containerView, int position) {
			// Kept so the click handler can reach a Context after binding.
			itemView = containerView;
			titleText = (TextView) containerView.findViewById(R.id.item_title_tv);
			statusText = (TextView) containerView.findViewById(R.id.item_status_tv);
			rightIcon = (IconFontTextView) containerView.findViewById(R.id.item_icon_right_tv);
			amountText = (TextView) containerView.findViewById(R.id.item_amount_tv);
			dateText = (TextView) containerView.findViewById(R.id.item_date_tv);
			dateTitleText = (TextView) containerView.findViewById(R.id.item_date_title_tv);
			continuePayButton  = (Button) containerView.findViewById(R.id.item_continue_pay_btn);
			continuePayLayout = (RelativeLayout) containerView.findViewById(R.id.item_continue_pay_rl);
			policyNoLayout = (RelativeLayout) containerView.findViewById(R.id.item_policyNo_rl);
			policyNoText = (TextView) containerView.findViewById(R.id.item_policyNo_tv);
            firstDivider = containerView.findViewById(R.id.item_first_divide_v);
		}

		@Override
		protected void updateView(final InsuranceItem item, boolean selected) {

            // indexOf compares with equals, so the top divider shows on the first row and on any
            // item equal to the first one; the search also walks the list on each bind.
            if(InsuranceListAdapter.this.items.indexOf(item) == 0){
                firstDivider.setVisibility(View.VISIBLE);
            }else{
                firstDivider.setVisibility(View.GONE);
            }

			Resources resources = GlobalApp.getApp().getResources();

			titleText.setText(item.title);
			statusText.setText(item.status);
			amountText.setText(item.amount);
			dateText.setText(item.date);
			dateTitleText.setText(item.dateTitle);

			// These params are mutated in place and set back below, so rules from an earlier bind
			// must be cleared explicitly.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusText.getLayoutParams();

			// The icon shows only when the item asks for it and FinanceAppFacade reports its
			// insurance type as supported.
			rightIcon.setVisibility(item.showRightIcon
					&& FinanceAppFacade.isSupportProduct(item.insuranceType).first.booleanValue()
					? View.VISIBLE : View.GONE);

			// A rule value of 0 removes that rule. With the icon visible, the status sits left of
			// the icon; without it, the status aligns to the parent's right edge.
			if (rightIcon.getVisibility() == View.VISIBLE) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params.addRule(RelativeLayout.LEFT_OF, R.id.item_icon_right_tv);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.LEFT_OF, 0);
			}
			statusText.setLayoutParams(params);

			if(item.canContinuePay){
				continuePayLayout.setVisibility(View.VISIBLE);
				// Styling and the listener are set on every bind that shows the button, so a
				// recycled row always targets its current item.
				ViewUtils.setBackgroundCompat(continuePayButton,resources.getDrawable(R.drawable.btn_light_bg));
				continuePayButton.setTextColor(resources.getColor(R.color.btn_light_color));
				continuePayButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						getInsuranceContinuePayUrl(item);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}else{
				continuePayLayout.setVisibility(View.GONE);
			}

			if(StringUtils.isNotEmpty(item.policyNo)){
				policyNoLayout.setVisibility(View.VISIBLE);
				policyNoText.setText(item.policyNo);
			}else{
				policyNoLayout.setVisibility(View.GONE);
			}

			// A statusCode of 0 shows the status in the strong color; every other code uses the
			// common color.
			if (item.statusCode == 0) {
				statusText.setTextColor(resources.getColor(R.color.color_strong_1));
			} else {
				statusText.setTextColor(resources.getColor(R.color.color_common_1));
			}

		}


		/**
		 * 保险立即缴费
		 * @param item  保险条目
		 */
		private void getInsuranceContinuePayUrl(final InsuranceItem item) {
			JSONObject param = new JSONObject();
			// Walks from the row's context to an Activity, which is used for the loading
			// indicator, the response callback and routing.
			final Activity activity = GarriraUtils.findActivityContext(itemView.getContext(), 100);
			// Shown before the request is sent; afterResponse dismisses it.
			LoadingHelper.getInstance().show(activity);
			try {
				param.put("insuranceType", item.insuranceType);
				param.put("proposalNo", item.proposalNo);
				// Concatenating with an empty string turns productId into a String in the request.
				param.put("productId", "" + item.productId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// param is always a JSONObject, so the string passed on always comes from
			// NBSJSONObjectInstrumentation.toString.
			InsuranceApi.getInsuranceContinuePayUrl(UrlBuilder.buildParams(!(param instanceof JSONObject)
					? param.toString() : NBSJSONObjectInstrumentation.toString(param)), new ResponseCallback(activity) {
				@Override
				public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
					// Assumes InsuranceApi returns an InsuranceContinuePayUrlModel for this
					// request.
					handleSuccess((InsuranceContinuePayUrlModel)jsonModel,responseInfo);
				}

				@Override
				public void afterResponse() {
					// Runs on both success and failure, so the dismiss below always follows a
					// response.
					super.afterResponse();
					LoadingHelper.getInstance().dismiss(activity);
				}

				@Override
				public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
					handleFailure((InsuranceContinuePayUrlModel)jsonModel, responseInfo);
				}

				public void handleSuccess(InsuranceContinuePayUrlModel model, ResponseInfo responseInfo) {
					// The routing order matters. A path starting with "garrira" goes to JumpRouter.
					// Otherwise, insurance types flagged by InsuranceComponent open
					// ThirdH5Fragment in CommonActivity. Everything else opens a white-titled H5
					// page.
					if(StringUtils.isNotEmpty(model.path) && model.path.startsWith("garrira")){
						JumpRouter.route(activity, model.path);
					}else if (InsuranceComponent.isInsuranceUrl(item.insuranceType)) {
						Bundle bundle = new Bundle();
						// ThirdH5Fragment loads model.path with a close label and uses
						// ThirdInsuranceH5UIPlugin, passed by class under key_ui_plugin.
						bundle.putString(ThirdH5Fragment.URL_KEY, model.path);
						bundle.putString(ThirdH5Fragment.NAVI_KEY, "关闭");
						bundle.putSerializable("key_ui_plugin", ThirdInsuranceH5UIPlugin.class);
						JumpRouter.from(itemView.getContext())
								.setBundle(bundle)
								.setTarget(ThirdH5Fragment.class)
								.start(CommonActivity.class);
					} else if (activity != null) {
						JSONObject pageData = new JSONObject();
						try {
							// Opens model.path as a sub-page of the H5 my-insurance section
							// through GarriraRootViewController, with a white title bar.
							pageData.put("webViewLoadType", "1");
							pageData.put("refreshType", "0");
							pageData.put("webUrl", model.path);
							//打开h5我的保险的子页面
							H5PageBuilder.of(activity)
									.setPageClass(GarriraRootViewController.class)
									.setPageData(pageData)
									.setTitleStyleWhite(true)
									.setUseRootActivity(true)
									.launch();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Failures show nothing here; the loading indicator is still dismissed by
				// afterResponse.
				public void handleFailure(InsuranceContinuePayUrlModel model, ResponseInfo responseInfo) {

				}
			});
		}
	}
}
