/*
 * Shows a fund result page built from a JSON result stored in PrefsManagerV2 under
 * "fundAccountAmountDealSuccess". onCreate maps the "resultFromType" argument to a resultType, a
 * title and a BackModel. It then parses the stored JSON with Moshi into a view model and clears
 * the stored entry. onCreateView wires the click listeners and renders the model through
 * FundSuccessBuilder and FundSuccessPageBuilder. The back and details actions return through
 * BackStackManager with goRecord false or true, and goBackIfNeeded retries with a different back
 * tag for types "2" and "3".
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.fund.R;
import com.garrira.android.v2.app.api.entity.fund.ResultSuccessModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.fund.MyFundInvestFragment;
import com.garrira.android.v2.fund.MySuperCurrencyFundFragment;
import com.garrira.android.v2.fund.controls.FundSuccessPageBuilder;
import com.garrira.android.v2.fund.model.FundResultView;
import com.garrira.android.v2.fund.model.FundSuccessBuilder;
import com.garrira.android.v2.fund.model.FundSuccessFactory;
import com.garrira.android.v2.fund.model.FundSuccessModels;

import java.io.IOException;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基金页面显示成功
 *
 */
public class FundSuccessResultFragment extends GarriraBaseFragmentV2 {

	private LinearLayout contentLayout;
	private BackModel backModel;
	private FundSuccessModels.SuccessViewModel resultData;
	/**
	 * "0" maps to 1, "4" maps to 3, and "2" or "3" map to 2. Any other value leaves 0, for which
	 * the back and details listeners do nothing.
	 */
	private int resultType;
	private FundResultView resultView;
	private FundSuccessPageBuilder pageBuilder;
	private FundSuccessBuilder builder;

	private String fundName;
	private String fundCode;
	private String resultFromType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			resultFromType = getArguments().getString("resultFromType");
			// The stored entry is consumed once: it is cleared after parsing, so a later onCreate
			// finds it empty and leaves resultData null.
			String resultJson = PrefsManagerV2.getInstance().getString("fundAccountAmountDealSuccess");

			if(!TextUtils.isEmpty(resultJson)){
				JSONObject jsonObject = new JSONObject(resultJson);
				String title = "";

				// Types "0", "2" and "3" return to MyFundInvestFragment.detailRootTag with
				// different "from" values, while "4" returns to
				// MySuperCurrencyFundFragment.backTag.
				if(resultFromType.equals("0")){
					resultType = 1;
					backModel = new BackModel();
					backModel.setBackTag(MyFundInvestFragment.detailRootTag);
					backModel.setCustomTag(true);
					Bundle bundle = new Bundle();
					bundle.putString("from", "fundRedeemSuccess");
					bundle.putString("redeemType", jsonObject.optString("redeemType"));
					bundle.putString("callback", jsonObject.optString("callback"));
					backModel.setArgument(bundle);
					title = "赎回申请已提交";
				}else if(resultFromType.equals("4")){
					resultType = 3;
					backModel = new BackModel();
					backModel.setBackTag(MySuperCurrencyFundFragment.backTag);
					backModel.setCustomTag(true);
					Bundle bundle = new Bundle();
					bundle.putString("from", "fundSwitchSuccess");
					bundle.putString("redeemType", jsonObject.optString("redeemType"));
					bundle.putString("callback", jsonObject.optString("callback"));
					// productId is passed back only for types "4", "2" and "3".
					bundle.putString("productId", jsonObject.optString("productId"));
					backModel.setArgument(bundle);
					title = "转购申请已提交";
				}else if(resultFromType.equals("2") || resultFromType.equals("3")){
					resultType = 2;
					title = "赎回申请已提交";
					backModel = new BackModel();
					Bundle bundle = new Bundle();
					bundle.putString("from", "mmfRedeemSuccess");
					bundle.putString("redeemType", jsonObject.optString("redeemType"));
					bundle.putString("callback", jsonObject.optString("callback"));
					bundle.putString("productId", jsonObject.optString("productId"));
					backModel.setArgument(bundle);
					backModel.setCustomTag(true);
					backModel.setBackTag(MyFundInvestFragment.detailRootTag);
				}
				fundName = jsonObject.optString("fundName");
				fundCode = jsonObject.optString("fundCode");
				// The same JSON is read twice: org.json supplies the individual fields above, and
				// Moshi parses the full ResultSuccessModel.
				ResultSuccessModel resultSuccessModel = new com.squareup.moshi.Moshi.Builder().build().adapter(ResultSuccessModel.class).fromJson(resultJson);
				// The title chosen above, which is empty for unmatched types, goes into the view
				// model together with the fund name and code.
				resultData = FundSuccessFactory.createViewModel(resultSuccessModel, resultType, fundName, fundCode, title);

				PrefsManagerV2.getInstance().setString("fundAccountAmountDealSuccess", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentLayout = (LinearLayout)inflater.inflate(R.layout.fund_fragment_success_layout, null);
		// resultData is null if nothing was stored or parsing threw, and it is passed to
		// FundSuccessBuilder as is.
		builder = new FundSuccessBuilder(resultData);
		resultView = builder.build();

		// Listeners are attached to the built view before FundSuccessPageBuilder renders it into
		// contentLayout.
		bindButtonListeners( resultView );

		pageBuilder = new FundSuccessPageBuilder(getActivity(), resultView); 
		pageBuilder.build(contentLayout);
		return contentLayout;
	}

	@Override
	public boolean onKeyBack(boolean disableDefaultBackKey) {
		// Returns true for every result type.
		return true;
	}

	private View.OnClickListener onBackButtonClick, onToFundListClick, onDetailsButtonClick;

	private void bindButtonListeners(FundResultView view) {

		onBackButtonClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (resultType) {
				case 1:
				case 2:
				case 3:
					if (backModel != null) {
						backModel.getArgument().putBoolean("goRecord", false);
						setBackModel(backModel);
						goBackIfNeeded();
					}
					break;
				default:
					break;
				}
			}
		};

		onToFundListClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				JumpRouter.openUrl(getActivity(), "garrira://financelist?listtype=jijinmain");
			}
		};

		onDetailsButtonClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (resultType) {
				case 1:
				case 2:
				case 3:
					if (backModel != null) {
						backModel.getArgument().putBoolean("goRecord", true);
						setBackModel(backModel);
						goBackIfNeeded();
					}
					break;
				default:
					break;
				}
			}
		};

		// Each binder is null-checked, so a result view without a title or button simply gets no
		// listeners.
		if (view != null && view.getTitle() != null && view.getTitle().getClickBinder() != null) {
			view.getTitle().getClickBinder().setBackClickListener(onBackButtonClick);
		}

		if (view != null && view.getButton() != null && view.getButton().getClickBinder() != null) {
			view.getButton().getClickBinder().setFundListClickListener(onToFundListClick);
			view.getButton().getClickBinder().setDetailsClickListener(onDetailsButtonClick);
		}
	}

	private void goBackIfNeeded() {
		// When the first return reports false and the source type is "2" or "3", the tag is
		// switched to MySuperCurrencyFundFragment.backTag and the return is retried. The switched
		// tag stays on backModel for later clicks.
		if (!BackStackManager.handleBack(getActivity(), backModel)) {
			// 判断标记,如果标记非常规跳转再进行跳转
			if ("2".equals(resultFromType) || "3".equals(resultFromType)) {
				backModel.setBackTag(MySuperCurrencyFundFragment.backTag);
				BackStackManager.handleBack(getActivity(), backModel);
			}
		}
	}
}
