/*
 * Shows the user's fund holdings: a summary of total assets and holding profit, a super currency
 * fund row, a gold row, a pending-purchase row and a paged list of held funds. loadPage requests
 * one page through FundApi2.queryMyFund, and its callback does the rest: it stores paging, profit
 * and entry data in fields, toggles rows and dividers, appends converted FundItem objects to
 * fundItems and refreshes the adapter, which shares that same list. A pull from the top sets
 * isRefreshing and reloads page 1, and scrolling to the bottom sets isLoadingMore and requests the
 * next page; afterResponse clears both flags. Clicks open list, detail or H5 pages and report
 * events through EventTracker.
 */
package com.garrira.android.v2.fund;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.fund.R;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.ui.GuideView.GuideCallback;
import com.garrira.android.ui.GuideView.HighlightShape;
import com.garrira.android.ui.GuideView.TipPosition;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullToRefreshPureScrollView;
import com.garrira.android.ui.pullableview.PullToRefreshPureVerticalScrollView;
import com.garrira.android.ui.pullableview.PullablePureVerticalScrollContainer;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.fund.FundOnlineH5PageEnum;
import com.garrira.android.v2.app.api.entity.fund.MyFundJsonModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.ui.fragment.AccountInvestDetailController;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.about.AboutWebLauncher;
import com.garrira.android.v2.fund.about.FundTracker;
import com.garrira.android.v2.fund.about.UnavailableNotice;
import com.garrira.android.v2.fund.api.FundApi2;
import com.garrira.android.v2.fund.viewmodel.ContractDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;
import extra.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.LoginConstants;
import service.garrira.common.RootControllerActivity;

public class MyFundInvestFragment extends GarriraBaseFragmentV2 implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Static, so every instance shares it; it is passed as the last argument when the
	 * pending-purchase row falls back to RouteFacade.
	 */
	public static String subscribeCode = "";
    /**
     * Tag under which the fund detail is started in RootControllerActivity, built from the detail
     * controller's simple class name plus "Root".
     */
    public static String detailRootTag = AccountInvestDetailController.class.getSimpleName() + "Root";
    /**
     * Key passed to GuideManager.hasShown before the super currency guide is built, and to the
     * guide builder itself; it is static, so every instance uses the same key.
     */
    public static String guiderKey = "";
    /**
     * Super currency balance from the mmf entry of the last successful response; it is null until
     * then, which makes updateSummary print "--".
     */
    String shareBalance;
	 
	View rootView;
    PullablePureVerticalScrollContainer pullContainer;
    ScrollView scrollView;
    PullToRefreshPureVerticalScrollView refreshView;
    ViewGroup noInvestLayout;
    WrapViewList holdList;
    FundListAdapter listAdapter;
    View holdListBlank;

    //当前页
    int currentPage = 0;
    /**
     * Starts at -1 so the load-more check currentPage != totalPage passes before any response (0
     * != -1); after that both come from the server, and for example currentPage 3 with totalPage 3
     * stops further paging.
     */
    int totalPage = -1;

	/**
	 * 总资产
	 */
	String totalAsset;
	String totalProfit; // 持有收益
	/**
	 * mmfEntry and luGold hold the last response's entries; each visibility helper reads the other
	 * entry to decide the shared dividers, so both fields are set before either helper runs.
	 */
	MyFundJsonModel.MmfEntry mmfEntry;
	MyFundJsonModel.LuGold luGold;
	/**
	 * Set before a next-page request and cleared in afterResponse, so hitting the bottom again
	 * while a page is in flight does not send a second request.
	 */
	boolean isLoadingMore; // 正在加载更多。true:正在加载，false:已经加载完成

	/**
	 * Display-ready row for one held fund; every field is a string already formatted in
	 * fillFundItems, so the adapter only copies them into text views.
	 */
	public static class FundItem {
		String productName; // 基金名称
		String floatingProfit; // 持有收益
		String unitPrice; // 最新净值
		String currentValue; // 持有金额
		String productId;
		String fundCode;
        /**
         * Copied from the server entity; onItemClick blocks the detail page only when this is
         * exactly "0".
         */
        String enable;
	}
	/**
	 * Null until the first page with funds arrives; the adapter is built on this same list object,
	 * so the list is cleared and appended in place rather than replaced.
	 */
	List<FundItem> fundItems;

	/** 待确认布局 */
	ViewGroup toSubscribeLayout;
	TextView toSubscribeAmount; // 待确认的个数
	TextView totalAmountView; // 总资产
	TextView totalProfitView; // 总持有收益

	// 超级货币基金
	TextView superCurrencyAmount;
	IconFontTextView superCurrencyFaqIcon;
	RelativeLayout superCurrencyLayout;
	String mmfUrl;
	// LuGold
	RelativeLayout goldLayout;
	TextView goldNameView;
	TextView goldAmountView;

	// 分割线
	View dividerTop, dividerCenterTop, dividerCenterBottom, dividerCenterBottomTen;

    /**
     * isRefreshing marks a pull-down reload: it skips the loading dialog, blocks load-more and
     * makes fillFundItems drop the old rows. userChanged causes the same clearing for the reload
     * after a login from a 401. Both are reset in afterResponse.
     */
    boolean isRefreshing;
    boolean userChanged;

    View contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the total asset comes from the arguments, under "total_asset"; without arguments it
		// stays null and the summary shows "--".
		Bundle b = getArguments();
		if (b != null) {
			totalAsset = b.getString("total_asset");
		}
        setBackCustomTag(MyFundInvestFragment.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fund_fragment_myfund, null);

        TitleView titleView = (TitleView)rootView.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(),titleView);

        // The container is set to GONE further down, and only handleSuccess makes it visible again
        // once a non-null response arrives.
        pullContainer = (PullablePureVerticalScrollContainer) rootView.findViewById(R.id.myfund_pull_scrollview_container);
        pullContainer.setBackgroundResource(R.color.color_weak_2);
        refreshView = (PullToRefreshPureVerticalScrollView) pullContainer.getPullableView();
        // Only pulling from the top is enabled; the refresh listener acts on PULL_FROM_START
        // alone, and paging is driven by the scroll listener instead.
        refreshView.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);
        refreshView.getHeaderLayout().setVisibility(View.VISIBLE);

        // The content layout is inflated separately and placed inside the refreshable ScrollView,
        // so the summary, rows and list all scroll and refresh together.
        contentView = inflater.inflate(R.layout.fund_fragment_myfund_content, null);

        refreshView.getRefreshableView().addView(contentView);
        scrollView = refreshView.mRefreshableView;
        scrollView.setFillViewport(true);
        pullContainer.setVisibility(View.GONE);
        holdList = (WrapViewList)contentView.findViewById(R.id.myfund_hold_lv);
        holdList.setExpandAllItem(true);
        holdList.setFocusable(false);
        // A view made again keeps no adapter or items of the old one: loadPage(1) below refills the list
        listAdapter = null;
        fundItems = null;
        holdListBlank = contentView.findViewById(R.id.myfund_hold_lv_blank);

        noInvestLayout = (ViewGroup) contentView.findViewById(R.id.myfund_noinvest_layout);

		// 待确认布局
		toSubscribeLayout = (ViewGroup) contentView.findViewById(R.id.myfund_tosubscribe_layout);
		toSubscribeAmount = (TextView) contentView.findViewById(R.id.myfund_tosubscribe_amount_tv);

		totalAmountView = (TextView) contentView.findViewById(R.id.myfund_total_amount_tv); // 总资产
		totalProfitView = (TextView) contentView.findViewById(R.id.myfund_total_profit_amount_tv);

		superCurrencyAmount = (TextView) contentView.findViewById(R.id.myfund_super_currency_fund_amount_tv); // 超级货币基金
		superCurrencyFaqIcon = (IconFontTextView) contentView.findViewById(R.id.myfund_super_currency_fund_faq_tv);
		superCurrencyLayout = (RelativeLayout) contentView.findViewById(R.id.myfund_super_currency_fund_rl);

		goldLayout = (RelativeLayout) contentView.findViewById(R.id.myfund_garrira_glod_rl);
		goldNameView = (TextView) contentView.findViewById(R.id.myfund_garrira_glod_name_tv);
		goldAmountView = (TextView) contentView.findViewById(R.id.myfund_garrira_glod_amount_tv);

		dividerTop = contentView.findViewById(R.id.myfund_lufux_divider_top);
		dividerCenterTop = contentView.findViewById(R.id.myfund_divider_center_top);
		dividerCenterBottom = contentView.findViewById(R.id.myfund_divider_center_bottom);
		dividerCenterBottomTen = contentView.findViewById(R.id.myfund_divider_center_bottom_ten);

        // On a first view both fields are still null and show "--"; when the view is made again,
        // the values from the last response are shown at once.
        updateSummary(shareBalance, totalProfit);

		bindListeners();
		// Runs after every view is found and the listeners are bound, because the response
		// callback writes straight into those views.
		loadPage(1); //首次进入页面，加载第一页

		// Only a successful login (resultCode 1) that came from a 401 response acts here. The
		// summary is blanked first. If the current user id matches the stored "lastUserId",
		// ignoring case, userChanged makes the page-1 reload replace the list; otherwise the app
		// jumps to the main tab.
		registerChannel(LoginConstants.loginType, new LoginStateListener() {
			@Override
			public void onLoginResult(LoginStateListener.LoginResult result) {
				if (result != null) {
					if (1 == result.resultCode && result.loginFrom401) {
                        updateSummary(null,null);
						if(GlobalApp.user.getUserId().equalsIgnoreCase(SharedPrefsHelper.getInstance().getString2("lastUserId"))) {
							userChanged = true;
							loadPage(1);
						} else {
							HomeJumpBuilder.create(getContext())
									.tab(NaviTab.NAVI_MAIN)
									.jump();
						}
					}
				}
			}

			@Override
			public String getPageName() {
				return MyFundInvestFragment.class.getName();
			}
		});
		return rootView;
	}

    /**
     * The parameters shadow the fields of the same names, while totalAsset is always read from its
     * field. Each non-empty value is shown through a two-digit formatter, and an empty one shows
     * "--". The super currency amount is drawn with FinanceUtils.setSpannedText using sizes 15 and
     * 12 and two colors.
     */
    private void updateSummary(String shareBalance, String totalProfit) {
        if(StringUtils.isNotEmpty(totalAsset)) {
            totalAmountView.setText(NumberUtils.getFormatter(2, true).format(totalAsset));
        } else {
            totalAmountView.setText("--");
        }

        String hjb = "--";
        if(StringUtils.isNotEmpty(shareBalance)) {
            hjb = NumberUtils.getFormatter(2, true).format(shareBalance);
        }

        FinanceUtils.setSpannedText(getActivity(), superCurrencyAmount, hjb + "", "", 15, R.color.color_fc7946, 12, R.color.garrira_color_9DACB6);

        if(!TextUtils.isEmpty(totalProfit)) {
            String tp  = NumberUtils.getFormatter(2, true).format(totalProfit);
            totalProfitView.setText(tp);
        } else {
            totalProfitView.setText("--");
        }
    }


    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void bindListeners() {
		// All these clicks go to onClick, which dispatches on the view id.
		toSubscribeLayout.setOnClickListener(this);
		superCurrencyFaqIcon.setOnClickListener(this);
		superCurrencyLayout.setOnClickListener(this);
		goldLayout.setOnClickListener(this);
        Button recommendBtn = (Button) rootView.findViewById(R.id.myfund_recommend); //推荐基金
        Button moreFundBtn = (Button) rootView.findViewById(R.id.myfund_morefund); //更多基金

        recommendBtn.setOnClickListener(this);
        moreFundBtn.setOnClickListener(this);

        // 下拉刷新
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Only a pull from the start reloads. isRefreshing is set before loadPage so that
                // no loading dialog appears and fillFundItems clears the old rows instead of
                // appending page 1 after them.
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        isRefreshing = true;
                        loadPage(1);
                        break;
					default:
						break;
                }
            }
        });
        // 加载更多
        refreshView.setScrollListener(new PullToRefreshPureScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged2(int cl, int ct, int ol, int ot) {
                //scrollView true to the bottom
                //holdList must be visible
                if (scrollView.getChildAt(0).getMeasuredHeight() == scrollView.getHeight() + scrollView.getScrollY()
                        && holdList.getVisibility() == View.VISIBLE && !isLoadingMore && !isRefreshing
                        && currentPage != totalPage) {
                    // Set before the call, so scroll events that arrive during the request fail
                    // the check.
                    isLoadingMore = true;
                    loadPage(currentPage + 1);
                }
            }
        });
	}

	private void showGuider(){
        // The row is made visible first so it gets laid out; the guide is built inside a global
        // layout listener because its target needs a final position.
        setSuperCurrencyVisibility(View.VISIBLE);

		superCurrencyLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						if(!GuideManager.getInstance().hasShown(guiderKey)){
							// The guide uses its own image, highlights the row as a rectangle
							// shifted by 5 dp, places the tip above it and closes on touch; both
							// callbacks do nothing.
							GuideManager.GuideParams guideParams = new GuideManager.GuideBuilder(MyFundInvestFragment.this.getActivity(),MyFundInvestFragment.this.getView(),guiderKey,R.drawable.fund_myfund_hjb_guider)
							.setTarget(superCurrencyLayout)
							.setDismissOnTouch(true)
							.setShape(HighlightShape.RECT)
							.setOffsetX(DensityUtil.dp2px(5.0F))
							.setGravity(TipPosition.ABOVE)
							.setCallback(new GuideCallback() {
								
								@Override
								public void onDismissed() {
									
								}
								
								@Override
								public void onShown() {
									
								}
							}).build();
							GuideManager.getInstance().show(guideParams);
						}

						// The listener removes itself on its first pass so later layouts do not
						// build the guide again; below Jelly Bean only the older method name
						// exists.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							superCurrencyLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}else {
							superCurrencyLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				});
	}

    /**
     * 加载指定页的持有基金
     * @param pageNum 页码
     */
    private void loadPage(int pageNum) {
        // A pull-down shows its own header, so the loading dialog is used only for the first load
        // and for load-more.
        if(!isRefreshing) {
            //下拉刷新时不显示 loading 的界面
            LoadingHelper.getInstance().show(getActivity());
        }

        // The request body is a JSON string in which only pageNo varies; for example, pageNum 2
        // gives "pageNo":"2".
        String params = String.format(
                "{\"ver\":\"%s\" , \"source\":\"%s\" , \"productType\":\"%s\",\"status\":\"%s\",\"pageNo\":\"%d\"}",
                "1.0",
                "android",
                "FUND",
                "ongoing-new",
                pageNum);

        // Success goes to handleSuccess; failure goes to handleFailure, which changes nothing on
        // screen.
        FundApi2.queryMyFund(UrlBuilder.buildParams(params), new ResponseCallback<MyFundJsonModel>(getActivity()) {
            @Override
            public void onMappSuccess(MyFundJsonModel model, ResponseCallback.ResponseInfo info) {
                handleSuccess(model, info);
            }

            @Override
            public void onMappFailure(MyFundJsonModel model, ResponseCallback.ResponseInfo info) {
                handleFailure(model, info);
            }

            @Override
            public void afterResponse() {
                // Closes the refresh header or the loading dialog, matching how the request began,
                // then resets all three flags so refresh and paging can start again.
                if (isRefreshing)
                    refreshView.onRefreshComplete();
                else
                    LoadingHelper.getInstance().dismiss(getActivity());
                isRefreshing = false;
                isLoadingMore = false;
                userChanged = false;
            }

            // Does nothing for a null model. Otherwise it stores paging and profit, binds gold
            // before the super currency row so that setSuperCurrencyVisibility can still overwrite
            // dividerTop, chooses between the empty and list states, and redraws the summary.
            public void handleSuccess(MyFundJsonModel data, ResponseCallback.ResponseInfo info){
                if (data != null) {
                    pullContainer.setVisibility(View.VISIBLE);
                    // These two values from the server feed the load-more check in the scroll
                    // listener.
                    currentPage = data.currentPage;
                    totalPage = data.totalPage;
                    totalProfit = String.valueOf(data.totalProfit);

                    luGold = data.luGold;
                    mmfEntry = data.mmf;
                    bindGold(data.luGold);
                    // With a contract present, the contract dialog comes first and the guide waits
                    // for its confirmation. With enable "1", the row shows, through the guide if
                    // the guide has not been shown yet. Any other mmf entry leaves the row's
                    // visibility unchanged.
                    if (data.mmf != null) { //超级货币基金
                        shareBalance = data.mmf.shareBalance;
                        mmfUrl = data.mmf.url;
                        if (data.mmf.contract != null) {
                            showContract(mmfEntry);
                        } else if (StringUtils.isNotEmpty(data.mmf.enable) && "1".equals(data.mmf.enable)) {
                            if (!GuideManager.getInstance().hasShown(guiderKey)) {
                                showGuider();
                            } else {
                                setSuperCurrencyVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        setSuperCurrencyVisibility(View.GONE);
                    }
                    // The empty layout is used when there is no list, or when the list is empty
                    // and no purchase is waiting. An empty list with buyToConfirm above 0 takes
                    // the other branch and shows only the pending row. Clearing fundItems also
                    // empties the adapter's shared list.
                    if (data.data == null || (data.data.isEmpty() && data.buyToConfirm == 0)) { //空的布局
                        setEmptyState(true);
                        toSubscribeLayout.setVisibility(View.GONE);
                        holdListBlank.setVisibility(View.GONE);
                        dividerCenterBottomTen.setVisibility(View.GONE);
                        holdList.setVisibility(View.GONE);

                        if (fundItems != null) {
                            fundItems.clear();
                        }
                    } else {
                        setEmptyState(false);

                        // The pending row and the blank spacer under it show only while at least
                        // one purchase waits for confirmation.
                        if (data.buyToConfirm > 0) { //待确认布局
                            toSubscribeLayout.setVisibility(View.VISIBLE);
                            holdListBlank.setVisibility(View.VISIBLE);
                            FinanceUtils.setSpannedText(getActivity(), toSubscribeAmount, String.format("", data.buyToConfirm), "", 15, R.color.color_fc7946,
                                    12, R.color.garrira_color_9DACB6);
                        } else {
                            toSubscribeLayout.setVisibility(View.GONE);
                            holdListBlank.setVisibility(View.GONE);
                        }

                        // Adds nothing when the page has no funds, so the list is then left as it
                        // was.
                        fillFundItems(data);//持有列表
                        if (data.data != null && data.data.size() > 0) { //基金列表
                            holdList.setVisibility(View.VISIBLE);
                            // The ten-unit divider is shown only when no pending row stands
                            // between the summary and the list.
                            if (holdListBlank.getVisibility() == View.GONE) { //与分割线相隔10px
                                dividerCenterBottomTen.setVisibility(View.VISIBLE);
                            }
                            // The first time, this creates the adapter over fundItems; later pages
                            // only notify it, since their rows were added to the same list.
                            refreshAdapter();
                        } else {
                            holdList.setVisibility(View.GONE);
                        }
                    }

                    // Redraws the summary with the values just stored above.
                    updateSummary(shareBalance, totalProfit);
                }
            }

            public void handleFailure(MyFundJsonModel data, ResponseCallback.ResponseInfo info){

            }
        });
    }
	
	/**
	 * Shows the mmf contract as JSON in ContractDialog. On confirm, a loading dialog appears and
	 * the fund status is queried; success shows the super currency guide, and afterResponse
	 * dismisses both the loading dialog and the contract dialog. Closing the dialog does nothing.
	 */
	private void showContract(MyFundJsonModel.MmfEntry mmfEntry) {
		if (mmfEntry.contract != null) {
			final ContractDialog dialog = new ContractDialog(getActivity());
			dialog.setCallback(new ContractDialog.ContractCallback() {
				@Override
				public void onConfirm() {
					Logger.debug("TAG", "onConfirm");
					LoadingHelper.getInstance().show(getActivity(), "", false);
					FundApi2.queryFundStatus(
							UrlBuilder.buildParams(String.format("", "1.0")),
							new ResponseCallback<JsonModel>(getActivity()) {

								@Override
								public void onMappSuccess(JsonModel data, ResponseCallback.ResponseInfo info) {
									showGuider();
								}

								@Override
								public void onMappFailure(JsonModel data, ResponseCallback.ResponseInfo info) {

								}

								@Override
								public void afterResponse() {
									LoadingHelper.getInstance().dismiss(getActivity());
									dialog.dismissDialog();
								}
							});
				}

				@Override
				public void onClose() {

				}
			});
			dialog.show(mmfEntry.contract.toJsonString());
		}
	}

    /**
     * 改变超级货币基金及分割线显示
     */
    private void setSuperCurrencyVisibility(int visibility){
        // Hiding this row also hides the three centre dividers when gold is off (null, empty or
        // "0"). Otherwise the dividers stay, and dividerTop shows only when this row is shown and
        // gold's enable is "1". For example, row VISIBLE with gold "1" shows the top divider,
        // while row GONE with gold "1" keeps the dividers but hides the top one.
        if(View.GONE == visibility
                && (luGold == null || StringUtils.isEmpty(luGold.enable) || "0".equals(luGold.enable))){
            setDividersVisibility(View.GONE);
        }else{
            setDividersVisibility(View.VISIBLE);
            if(visibility == View.VISIBLE && luGold != null
                    && StringUtils.isNotEmpty(luGold.enable)
                    && "1".equals(luGold.enable)){
                dividerTop.setVisibility(View.VISIBLE);
            }else{
                dividerTop.setVisibility(View.GONE);
            }
        }
        superCurrencyLayout.setVisibility(visibility);
    }
	
	private void bindGold(MyFundJsonModel.LuGold luGold) {
		// Gold counts as enabled for any non-empty value other than "0"; the title falls back to
		// an empty string and the amount to "--".
		if (luGold != null && !StringUtils.isEmpty(luGold.enable) && !"0".equals(luGold.enable)) {
			setGoldVisibility(View.VISIBLE);
			goldNameView.setText(StringUtils.isNotEmpty(luGold.luGoldTitle) ? luGold.luGoldTitle : "");
			String lugold = "--";
			if(StringUtils.isNotEmpty(luGold.shareBalance)) {
				lugold = NumberUtils.getFormatter(2, true).format(luGold.shareBalance);
			}
			FinanceUtils.setSpannedText(getActivity(), goldAmountView, lugold + "", "", 15, R.color.color_fc7946,
					12, R.color.garrira_color_9DACB6);
		} else {
			setGoldVisibility(View.GONE);
		}
	}
	
	private void setGoldVisibility(int visibility) {
		// Mirrors setSuperCurrencyVisibility with the roles swapped: hiding gold while mmf is
		// null, empty or "0" hides the centre dividers.
		if(View.GONE == visibility
				&& (mmfEntry == null
						|| StringUtils.isEmpty(mmfEntry.enable)
                        || "0".equals(mmfEntry.enable))){
			setDividersVisibility(View.GONE);
		}else{
			// Because && binds before ||, this reads as (VISIBLE and mmfEntry null) or enable
			// empty or enable "0". The null test short-circuits before enable is read, and every
			// other case has a non-null mmfEntry. So dividerTop here follows mmfEntry alone: it is
			// hidden when the entry is null or off, and shown for any other enable value.
			if(visibility == View.VISIBLE && mmfEntry == null || StringUtils.isEmpty(mmfEntry.enable)
                    || "0".equals(mmfEntry.enable)
					){
				dividerTop.setVisibility(View.GONE);
			}else{
				dividerTop.setVisibility(View.VISIBLE);
			}
			setDividersVisibility(View.VISIBLE);
		}
		goldLayout.setVisibility(visibility);
	}

    /**
     * dividerTop is not part of this group; each caller sets it separately.
     */
    private void setDividersVisibility(int visibility){
        dividerCenterBottom.setVisibility(visibility);
        dividerCenterBottomTen.setVisibility(visibility);
        dividerCenterTop.setVisibility(visibility);
    }
	
	/**
	 * 填充数据
	 * 
	 * @param data
	 */
	public void fillFundItems(MyFundJsonModel data) {
		List<MyFundJsonModel.SingleFundEntity> datas = data.data;
		// A page without funds leaves fundItems untouched, even when it is still null.
		if (data.data != null && data.data.size() > 0) {

			// Old rows are cleared only on a pull-down or a user change; otherwise the next page
			// is appended after the rows already there.
			if (fundItems == null) {
                fundItems = new ArrayList<FundItem>();
            } else if (isRefreshing || userChanged) {
                fundItems.clear();
            }

			FundItem e = null;
			for (int i = 0; i < datas.size(); i++) {
				MyFundJsonModel.SingleFundEntity element = datas.get(i);
				e = new FundItem();
				e.productName = element.productName; //基金产品名称
				// Profit and holding value use two-digit formatting, while the unit net value
				// below uses four digits.
				e.floatingProfit = NumberUtils.getFormatter(2, true).format(element.floatingProfit)  + ""; // 基金持有收益
				e.unitPrice = NumberUtils.getFormatter(4, true).format(element.unitPrice) + ""; // 单位净值
				e.currentValue = NumberUtils.getFormatter(2, true).format(element.currentValue) + ""; // 基金持有的金额
				// The numeric id is turned into text with String.valueOf, and onItemClick sends it
				// to the detail page in that form.
				e.productId = String.valueOf(element.productId);//基金产品ID
                e.fundCode = element.fundCode;

                e.enable = element.enable;

				fundItems.add(e);
			}
		}
	}

	private void refreshAdapter() {
		if (listAdapter == null) {
			// The adapter keeps a reference to fundItems itself, so later clear and add calls in
			// fillFundItems show after notifyDataSetChanged; item clicks are bound once here.
			listAdapter = new FundListAdapter(getActivity(), fundItems);
			holdList.setAdapter(listAdapter);
			holdList.setOnItemClickListener(this);
		} else {
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Fill-viewport is on only for the empty layout, so that layout stretches to the screen
	 * height; with content, the scroll view sizes to its rows.
	 */
	private void setEmptyState(boolean empty) {
		if(empty){
	        scrollView.setFillViewport(true);
	        noInvestLayout.setVisibility(View.VISIBLE);
	    }else{
	    	scrollView.setFillViewport(false);
	    	noInvestLayout.setVisibility(View.GONE);
	    }
	}

	@Override
	public String getScreenName() {
		return "myaccount_fund";
	}

	@Override
	public void onClick(View v) {
        // Every branch runs between the trace enter and exit calls.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        // The recommend and more-fund branches open a listing, then record an event whose map
        // carries the page category and a title.
        if (R.id.myfund_recommend == id) {
            //推荐基金
            JumpRouter.open(getActivity(), "garrira://financelist?listtype=jijin&fundType=YOUXUAN");
            Map<String, Object> sensorsData = new HashMap<>();
            sensorsData.put("category", "myaccount_fund");
            sensorsData.put("title", "better_fund");
            EventTracker.trackEvent("category", "title", "", "", sensorsData);

        } else if (R.id.myfund_morefund == id) {
            //更多基金
            FinanceAppFacade.goInvestList(getActivity(), FinanceHomeFragment.ProductCategory.FUND);
            Map<String, Object> sensorsData = new HashMap<>();
            sensorsData.put("category", "myaccount_fund");
            sensorsData.put("title", "more_fund");
            EventTracker.trackEvent("category", "title", "", "", sensorsData);

        } else if (R.id.myfund_tosubscribe_layout == id) { //申购中
            // The pending-purchase page opens through the H5 config when that config handles
            // TradeToConfirm; when openPageByEnum returns false, the native route is used with
            // subscribeCode.
            if (!FundOnlineH5ConfigManager.getInstance().openPageByEnum(FundOnlineH5PageEnum.TradeToConfirm, null)) {
                RouteFacade.goAccountInvestActivityForH5(getActivity(), 1, "", "",
                        subscribeCode);
            }
            Map<String, Object> sensorsData = new HashMap<>();
            sensorsData.put("category", "myaccount_fund");
            sensorsData.put("title", "applying");
            EventTracker.trackEvent("category", "title", "", "", sensorsData);
        } else if (R.id.myfund_super_currency_fund_faq_tv == id) {
            //问号
            if (StringUtils.isNotEmpty(mmfUrl)) {
                AboutWebLauncher.openFundAbout(getActivity(), mmfUrl);
            }
        } else if (R.id.myfund_super_currency_fund_rl == id) { //超级货币基金
            FundTracker.trackMyHjb();
            JumpRouter.with(this)
                    .tag(MySuperCurrencyFundFragment.backTag)
                    .startFragment(MySuperCurrencyFundFragment.class);
        } else if (R.id.myfund_garrira_glod_rl == id) { //LuGold
            // Opens from the app's top activity rather than from this fragment's activity.
            JumpRouter.open(GlobalApp.topActivity, "garrira://fundgold?from=myaccount_detail");
        }
        NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        try {
            // A null list or a null entry at the tapped position does nothing except the trace
            // calls.
            if (fundItems != null && fundItems.get(position) != null) {

                // The detail opens unless enable is exactly "0": null, empty and "1" all pass, and
                // "0" shows the unavailable notice instead.
                if(!StringUtils.isNotEmpty(fundItems.get(position).enable) || !fundItems.get(position).enable.equals("0")){
                    // naviData tells the hosting web page what to load, its title, its refreshType
                    // and, under lastPageData, the productId of the tapped row.
                    JSONObject naviData = new JSONObject();
                    naviData.put("webUrl", "http://hybrid.example:8080/hybrid/finance/fundmydetail/finance_fundmydetail.html");
                    naviData.put("naviBarTitle", "");
                    naviData.put("refreshType", "1");

                    JSONObject lastPageData = new JSONObject();
                    lastPageData.put("productId", fundItems.get(position).productId);
                    naviData.put("lastPageData", lastPageData);

                    Bundle bundle = AccountInvestDetailController.getExtraNew(ProductCategory.JIJIN.getCode(), "", naviData.toString());
                    bundle.putString("fragment_instace",AccountInvestDetailController.class.getName());

                    // Starts RootControllerActivity with the JIJIN category extras and the detail
                    // controller's class name, tagged with detailRootTag.
                    JumpRouter.with(getActivity()).tag(detailRootTag).extras(bundle).startActivity(RootControllerActivity.class);

                    Map<String, Object> sensorsData = new HashMap<>();
                    sensorsData.put("category","myaccount_fund");
                    sensorsData.put("title","product");
                    // The row position is reported as the address; for example, the third row
                    // sends "2".
                    sensorsData.put("address", String.valueOf(position));
                    sensorsData.put("product_id", fundItems.get(position).productId);
                    EventTracker.trackEvent("category","title","address","",sensorsData);
                } else {
                    UnavailableNotice.showUnavailable();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NBSEventTraceEngine.onItemClickExit();
	}
	
	/**
	 * Adapter over the fragment's fundItems list; rows are inflated from fund_fragment_myfund_item
	 * and reused through the ViewHolder kept in each row's tag.
	 */
	public class FundListAdapter extends BaseAdapter {
		
		private List<FundItem> items;
		private Context context;
		
		public FundListAdapter(Context context, List<FundItem> items) {
			this.items = new ArrayList<MyFundInvestFragment.FundItem>();
			this.context = context;
			// The list passed in replaces the empty one created above, so the adapter and the
			// fragment share one list.
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, since FundItem has no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A reused row already carries its holder in the tag, so only new rows are inflated
			// and have their views looked up.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fund_fragment_myfund_item, null);
				holder = new ViewHolder();
				holder.bindViews(convertView);
				convertView.setTag(holder);
			}
			
			holder.bindItem(items.get(position));
			return convertView;
		}
		
		public class ViewHolder {
			TextView productNameView, fundCodeView, profitView, networthView, priceView;
			TextView arrowView;
			protected void bindViews (View rootView) {
				productNameView = (TextView) rootView.findViewById(R.id.myfund_item_product_name);//基金名称
				fundCodeView = (TextView) rootView.findViewById(R.id.myfund_item_fund_code);
				profitView = (TextView) rootView.findViewById(R.id.myfund_item_profit_value);
				networthView = (TextView) rootView.findViewById(R.id.myfund_item_networth_value);//单位净值
				priceView = (TextView) rootView.findViewById(R.id.myfund_item_price_value);//持有金额
                arrowView = (TextView) rootView.findViewById(R.id.myfund_item_arrow);
                // The arrow text is drawn with the app's icon typeface.
                arrowView.setTypeface(GlobalApp.iconFont);
			}

			/**
			 * Copies strings that fillFundItems already formatted; the adapter does no formatting
			 * of its own.
			 */
			protected void bindItem (FundItem item) {
				productNameView.setText(item.productName);
				fundCodeView.setText(item.fundCode);
				profitView.setText(item.floatingProfit);
				networthView.setText(item.unitPrice);
				priceView.setText(item.currentValue);
			}
		}
	}
}
