/*
 * Shows a user's holdings screen: a summary of market value, previous-day profit and total profit
 * above a list of held items, each with action buttons. A SuperCurrencyFundHelper is created with
 * this fragment as its LoadCallback, so load results come back through onFinished, onSuccess and
 * onComplete here; onSuccess stores the model and rebinds the views. Loads start when the view is
 * created, on a pull from the top, on a login result and on a return carrying isBuyMmf "1". Button
 * taps open a product detail route or an H5 redeem or exchange page, and back handling reroutes
 * navigation through custom back tags.
 */
package com.garrira.android.v2.fund;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.fund.R;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.guide.GuideManager.GuideBuilder;
import com.garrira.android.guide.GuideManager.GuideParams;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullToRefreshBase.PullFrom;
import com.garrira.android.ui.pullableview.PullToRefreshBase.OnRefreshListener;
import com.garrira.android.ui.pullableview.PullToRefreshPureVerticalScrollView;
import com.garrira.android.ui.pullableview.PullablePureVerticalScrollContainer;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.fund.MySuperCurrencyFundJsonModel;
import com.garrira.android.v2.app.api.entity.fund.MySuperCurrencyFundJsonModel.ButtonAction;
import com.garrira.android.v2.app.api.entity.fund.MySuperCurrencyFundJsonModel.ItemData;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.ui.fragment.AccountInvestDetailController;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener.LoginResult;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.adapter.MySuperCurrencyFundAdapter;
import com.garrira.android.v2.fund.adapter.MySuperCurrencyFundAdapter.OnButtonClickListener;
import com.garrira.android.v2.fund.about.AboutWebLauncher;
import com.garrira.android.v2.fund.about.FundTracker;
import com.garrira.android.v2.fund.about.TitleBarStyler;
import com.garrira.android.v2.fund.about.UnavailableNotice;
import com.garrira.android.v2.fund.biz.SuperCurrencyFundHelper;
import com.garrira.android.v2.fund.uiplugin.FundInvestDetailH5UiPlugin;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import jv.util.SizeUtility;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.LoginConstants;
import service.garrira.common.RootControllerActivity;

public class MySuperCurrencyFundFragment extends GarriraBaseFragmentV2 implements View.OnClickListener, LoadCallback,
		OnButtonClickListener {

    /**
     * Public tag, the class's simple name plus "#Root", that onCreate registers through
     * setBackCustomTag as this screen's back target.
     */
    public static final String backTag = MySuperCurrencyFundFragment.class.getSimpleName() + "#Root";

	@Override
	public String getScreenName() {
		return "fund_myhjb";
	}

	private View rootView;

	private TitleView titleView;

	private PullablePureVerticalScrollContainer scrollContainer;

    private PullToRefreshPureVerticalScrollView refreshView;

	private View contentView;

	private ScrollView scrollView;

	private WrapViewList holdList;

	private TextView totalAmountText;

	private TextView yesterdayProfitText;

	private TextView totalProfitText;

	private MySuperCurrencyFundAdapter holdAdapter;

	private List<ItemData> holdItems;

	private SuperCurrencyFundHelper presenter;

	/**
	 * Last model accepted in onSuccess; while it is null, the FAQ link opens nothing and the
	 * summary and list bindings return early.
	 */
	private MySuperCurrencyFundJsonModel fundData;

	/**
	 * True only during a pull-to-refresh load; it keeps onFinished from showing the loading
	 * overlay, and onComplete resets it.
	 */
	private boolean refreshing;
	
	/**
	 * Read from the "isBuyMmf" argument; the "" default keeps the equals check in onKeyBack
	 * working when the argument is absent, and only "1" changes back behaviour.
	 */
	private String buyMmfFlag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The helper receives this fragment as its LoadCallback; holdItems is the same list
		// instance handed to the adapter, so later binds refill it in place.
		presenter = new SuperCurrencyFundHelper(getActivity(), this);
		holdItems = new ArrayList<ItemData>();
		holdAdapter = new MySuperCurrencyFundAdapter(getActivity(), holdItems);
		holdAdapter.setOnButtonClickListener(this);
		if (getArguments() != null) {
			buyMmfFlag = getArguments().getString("isBuyMmf", "");
		}
        setBackCustomTag(backTag);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fund_fragment_myhjb, null, false);

		titleView = (TitleView) rootView.findViewById(R.id.myfund_hjb_title_view);
		initTitle();

		scrollContainer = (PullablePureVerticalScrollContainer) rootView
				.findViewById(R.id.myfund_hjb_pull_scrollview_container);
		scrollContainer.setBackgroundResource(R.color.color_weak_2);
		refreshView = (PullToRefreshPureVerticalScrollView) scrollContainer.getPullableView();
		// Only pulls from the top are enabled, and the listener below reloads only for
		// PULL_FROM_START and ignores any other mode.
		refreshView.setMode(PullFrom.PULL_FROM_START);
		refreshView.getHeaderLayout().setVisibility(View.VISIBLE);

		contentView = inflater.inflate(R.layout.fund_fragment_myhjb_content, null);
		totalAmountText = (TextView) contentView.findViewById(R.id.myhjb_total_amount_tv);
		yesterdayProfitText = (TextView) contentView.findViewById(R.id.myhjb_yesterday_profit_amount_tv);
		totalProfitText = (TextView) contentView.findViewById(R.id.myhjb_total_profit_amount_tv);
		// The summary and list live in a separately inflated content view placed inside the
		// pull-to-refresh scroll view; fillViewport stretches it to at least the visible height.
		refreshView.getRefreshableView().addView(contentView);
		scrollView = refreshView.mRefreshableView;
		scrollView.setFillViewport(true);

		scrollContainer.setVisibility(View.VISIBLE);

		refreshView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				switch (refreshView.getCurrentMode()) {
				case PULL_FROM_START:
					if (presenter != null) {
						// Setting refreshing before the load suppresses the loading overlay in
						// onFinished, since the pull header made visible above already shows
						// progress.
						refreshing = true;
						loadData();
					}
					break;
				default:
					break;
				}
			}
		});

		holdList = (WrapViewList) contentView.findViewById(R.id.myhjb_hold_lv);
		holdList.setExpandAllItem(true);
		holdList.setAdapter(holdAdapter);

		// First load; its results arrive through the LoadCallback methods below.
		loadData();

		// Any non-null login result triggers a fresh load; a null result is ignored.
		registerChannel(LoginConstants.loginType, new LoginStateListener() {
			@Override
			public void onLoginResult(LoginResult loginResult) {
				if (loginResult != null) {
					loadData();
				}
			}

			@Override
			public String getPageName() {
				return MySuperCurrencyFundFragment.class.getName();
			}
		});

		return rootView;
	}

	private void initTitle() {
		TitleBarStyler.getInstance().addFaqIcon(titleView, getActivity(), this, "我的货基宝");
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Only the FAQ icon added by initTitle is handled; the tap is always tracked, but the
		// about page opens only after a successful load supplied a non-empty url.
		if (v.getId() == R.id.myfund_hjb_title_faq) {
			FundTracker.trackMyHjbFaq();
			if (fundData != null && StringUtils.isNotEmpty(fundData.url)) {
				AboutWebLauncher.openFundAbout(getActivity(), fundData.url);
			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void loadData() {
		presenter.loadSuperCurrencyFund();
	}

	private void refreshViews() {
		bindSummary();
		bindHoldList();
	}

	/**
	 * Each text is overwritten only when its field is non-empty, so a response missing a value
	 * leaves the previously shown text in place.
	 */
	private void bindSummary() {
		if (fundData == null) {
			return;
		}
		if (StringUtils.isNotEmpty(fundData.marketValue)) {
			totalAmountText.setText(fundData.marketValue);
		}
		if (StringUtils.isNotEmpty(fundData.preProfit)) {
			yesterdayProfitText.setText(fundData.preProfit);
		}
		if (StringUtils.isNotEmpty(fundData.totalProfit)) {
			totalProfitText.setText(fundData.totalProfit);
		}
	}

	/**
	 * A null model or null data list leaves the list untouched; otherwise the rows are replaced
	 * and the transfer guide is offered when the helper finds a button action among them.
	 */
	private void bindHoldList() {
		if (fundData == null || fundData.data == null) {
			return;
		} else {
			holdList.setVisibility(View.VISIBLE);
			// Clearing and refilling holdItems instead of assigning a new list keeps the adapter
			// working on the list it was built with.
			holdItems.clear();
			holdItems.addAll(fundData.data);
			holdAdapter.notifyDataSetChanged();

			if (presenter.hasButtonAction(fundData.data)) {
				showTransferGuide();
			}
		}

	}

	/**
	 * Builds a dimmed overlay with the transfer guide image centred at a minimum of 260 by 283 dp
	 * and hands it to GuideManager under the key MMF_SWITCH_REFRESH_GUIDER with this fragment
	 * attached; it is called on every bind whose data has a button action.
	 */
	private void showTransferGuide() {
		final ImageView guideImage = new ImageView(getActivity());
		guideImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		guideImage.setImageResource(R.drawable.fund_mmf_transfer_guider);
		guideImage.setMinimumWidth(SizeUtility.dip2px(getActivity(), 260));
		guideImage.setMinimumHeight(SizeUtility.dip2px(getActivity(), 283));
		FrameLayout container = new FrameLayout(getActivity());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		container.addView(guideImage, layoutParams);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// ARGB colour whose alpha 0xbf (191 of 255) makes the backdrop about 75% opaque.
		container.setBackgroundColor(0xbf2d3740);
		Activity activity = GarriraUtils.findActivityContext(getActivity(), 50);

		// When no activity is found no guide is built; otherwise the activity's decor view is
		// passed to the guide builder.
		if (activity != null) {
			GuideParams fundCalcGuideParams = new GuideBuilder(activity, activity.getWindow().getDecorView(),
					"MMF_SWITCH_REFRESH_GUIDER", 0).setShowCustomView(true).setCustomView(container)
					.setFragment(MySuperCurrencyFundFragment.this).build();
			GuideManager.getInstance().show(fundCalcGuideParams);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFinished(boolean isNetwork, String inArg) {
		if (!this.refreshing) {
			LoadingHelper.getInstance().show(getActivity());
		}
	}

	@Override
	public void onFailure2(JsonModel jsonModel) {
	}

	@Override
	public void onSuccess(JsonModel jsonModel) {
		// Responses of any other model type are ignored, leaving fundData and the views as they
		// were.
		if (jsonModel == null || !(jsonModel instanceof MySuperCurrencyFundJsonModel)) {
			return;
		} else {
			this.fundData = (MySuperCurrencyFundJsonModel) jsonModel;
			refreshViews();
		}
	}

	@Override
	public void onComplete() {

        refreshView.onRefreshComplete();

		LoadingHelper.getInstance().dismiss(getActivity());
		this.refreshing = false;
	}

	@Override
	public void onButtonClick(ButtonAction buttonAction, String buttonType, ItemData data) {
		if (StringUtils.isEmpty(buttonType) || data == null) {
			return;
		}
		if (buttonAction != null && StringUtils.isNotEmpty(buttonAction.enable) && buttonAction.enable.equals("0")) {
			UnavailableNotice.showUnavailable();
			return;
		}

		if (buttonType.equals("0")) {
			// 加码
			FundTracker.trackMyHjbPurchaseMore(data.productId);
			openFinanceDetail(data);
		} else if (buttonType.equals("1")) {
			// 赎回
			FundTracker.trackMyHjbRedeem(data.productId);
			redeemFund(data);
		} else if (buttonType.equals("2")) {
			// 换货概念基金
			FundTracker.trackMyHjbPurchaseAnother(data.productId);
			exchangeFund(buttonAction);
		} else if (buttonType.equals("3")) {
			// 购买产品
			FundTracker.trackMyHjbPurchase(data.productId);
			openFinanceDetail(data);
		}
	}

	/**
	 * Needs both product ids from the button action; they fill sourceId and targetId in the
	 * exchange URL, which opens in the invest detail controller with the invest H5 UI plugin.
	 */
	private void exchangeFund(ButtonAction buttonAction) {
		if (buttonAction.fromProductId == null || buttonAction.toProductId == null) {
			return;
		}
		try {
			JSONObject pageData = new JSONObject();
			pageData.put("webUrl", String.format("https://m.fund.example/m-jijin/app/pages/supermmf#/exchange?sourceId=%s&targetId=%s", buttonAction.fromProductId, buttonAction.toProductId));
			pageData.put("webViewLoadType", 1);
			pageData.put("refreshType", "0");

			H5PageBuilder.of(getActivity())
					.setUiPlugin(FundInvestDetailH5UiPlugin.class)
					.setPageData(pageData)
					.setPageClass(AccountInvestDetailController.class)
					.launch();
		} catch (Exception e) {
			// launch failures are ignored
		}
	}

	/**
	 * Opens the detail route with from=mymmf; an empty product id opens nothing. For productId 123
	 * the route ends in productid=123.
	 */
	private void openFinanceDetail(ItemData data) {
		if (!TextUtils.isEmpty(data.productId)) {
			JumpRouter.open(getActivity(), "garrira://financedetail?from=mymmf&productid=" + data.productId);
		}
	}

	/**
	 * Fills the redeem URL with fund code, product id, category and name in that order; a
	 * JSONException is only logged and the page still launches with whatever keys were set.
	 */
	private void redeemFund(ItemData data) {
		JSONObject pageData = new JSONObject();
		try {
			pageData.put("webUrl", String.format("https://m.fund.example/m-jijin/app/pages/supermmf#/redeem?fundCode=%s&productId=%s&productCategory=%s&fundName=%s", data.fundCode, data.productId, data.productCategory, data.productName));
			pageData.put("webViewLoadType", 1);
			pageData.put("refreshType", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		H5PageBuilder.of(getActivity())
				.setUiPlugin(FundInvestDetailH5UiPlugin.class)
				.setPageData(pageData)
				.setPageClass(AccountInvestDetailController.class)
				.launch();
	}

    @Override
    public boolean onKeyBack(boolean consumed) {
        boolean handledPop = false;
        // Only with isBuyMmf "1" does it ask BackStackManager to return to the "financeDetail" tag
        // with refresh model 1; if that is not handled, the base fragment's back handling runs.
        if (buyMmfFlag.equals("1")) {
            BackModel backModel = new BackModel();
            backModel.setBackTag("financeDetail").setRefreshModel(1);
            handledPop = BackStackManager.handleBack(getActivity(), backModel);
        }
        return handledPop || super.onKeyBack(consumed);
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        // Only custom-tag returns with arguments are inspected; all others go straight to the base
        // handler.
        if (backModel.isCustomTag() && backModel.getArgument() != null) {
            Bundle args = backModel.getArgument();
            String productId = args.getString("productId");
            boolean goRecord = args.getBoolean("goRecord", false);

            if ("mmfRedeemSuccess".equals(args.getString("from", "")) || "fundSwitchSuccess".equals(args.getString("from", ""))) {
                try {
                    // A fund switch success without goRecord ends here, skipping both the detail
                    // page and the base handler.
                    if ("fundSwitchSuccess".equals(args.getString("from", "")) && !goRecord) {
                        return;
                    }
                    JSONObject pageData = new JSONObject();
                    pageData.put("webUrl", "http://hybrid.example:8080/hybrid/finance/fundmydetail/finance_fundmydetail.html");
                    pageData.put("naviBarTitle", "");
                    pageData.put("refreshType", "1");
                    // lastPageData always carries the product id; goRecord adds gotoCallback "1"
                    // and the redeem type.
                    JSONObject lastPageData = new JSONObject();
                    lastPageData.put("productId", productId);
                    if (goRecord) {
                        lastPageData.put("gotoCallback", "1");
                        lastPageData.put("redeemType", args.getString("redeemType"));
                    }
                    pageData.put("lastPageData", lastPageData);
                    // The page data is serialised into the invest detail controller's extras for
                    // the fund category, then opened under MyFundInvestFragment.detailRootTag in
                    // RootControllerActivity.
                    Bundle extra = AccountInvestDetailController.getExtraNew(ProductCategory.JIJIN.getCode(), "", NBSJSONObjectInstrumentation.toString(pageData));
                    extra.putString("fragment_instace", AccountInvestDetailController.class.getName());
                    JumpRouter.of(getActivity()).to(MyFundInvestFragment.detailRootTag).with(extra).start(RootControllerActivity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("1".equals(args.getString("isBuyMmf", ""))) {
                // A return carrying isBuyMmf "1" reloads the holdings and skips the base handler.
                loadData();
                return;
            }
        }
        // Reached for unmatched returns and also after the detail page launch or a logged
        // JSONException above.
        super.onBackToTarget(backModel);
    }

}
