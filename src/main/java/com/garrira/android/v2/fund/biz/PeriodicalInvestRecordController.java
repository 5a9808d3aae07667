/*
 * Pages through the operation records of one periodical investment plan into a list view, and
 * shows an embedded frame when a page is empty or the first page fails. The caller moves pageNo
 * with setPageNo or nextPage before calling loadRecords, then reads hasMore to decide whether to
 * load further. A successful response replaces or appends adapter rows. A failed one shows the
 * failure frame on the first page, or else shows retry and steps pageNo back, so the next nextPage
 * asks for the same page again.
 */
package com.garrira.android.v2.fund.biz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.v2.app.api.entity.fund.FundPeriodicalInvestOperateRecordModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.ui.widget.PullableRelativeLayout;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.fund.adapter.PeriodicalInvestRecordAdapter;
import com.garrira.android.v2.fund.api.FundApi2;
import com.garrira.android.v2.fund.emptyview.FundRecordEmptyView;

public class PeriodicalInvestRecordController {
	private PeriodicalInvestRecordAdapter adapter;
	private FinanceActionSlideExpandBottomFloatListView listView;
	private Fragment fragment;
	/**
	 * Rows requested per page, sent as pageLimit.
	 */
	private static int PAGE_SIZE = 15;
	/**
	 * First page number; handleLoadFailure compares pageNo with it to tell a first-page failure
	 * from a load-more failure.
	 */
	private int startPage = 1;
	private int pageNo = 1;
	private boolean hasMore;
	private EmbedDynamicFrame dynamicFrame;
	private ViewGroup container;
	private EmbedDynamicFrame.ClickInterceptor frameCallback;
	private Context context;
	
	/**
	 * The list view must already have a parent when this runs, because that parent is kept as the
	 * frame container; later code also casts the parent to PullableRelativeLayout.
	 */
	public PeriodicalInvestRecordController(FinanceActionSlideExpandBottomFloatListView listView, Context context, GarriraBaseUIFragment recordFragment) {
		this.context = context;
		adapter = new PeriodicalInvestRecordAdapter(context, recordFragment);
		this.listView = listView;
		this.container = (ViewGroup) listView.getParent();
		this.listView.setAdapter(adapter);
		this.fragment = recordFragment;
	}
	
	public void setPageNo(int pageNo){
		this.pageNo = pageNo;
	}

	public void nextPage(){
		pageNo += 1;
	}
	
	public boolean hasMore(){
		return hasMore;
	}
	
	public void setHasMore(boolean hasMore){
		this.hasMore = hasMore;
	}
	
	/**
	 * Must be set before the first showFrame, because only the first call attaches the listener to
	 * the frame.
	 */
	public void setFrameCallback(EmbedDynamicFrame.ClickInterceptor callback){
		frameCallback = callback;
	}
	
	/**
	 * 分页加载定投计划的操作记录
	 */
	public void loadRecords(final GarriraPullableFragment pullableFragment, String buyPlanNo) {

		LoadingOptions options = new LoadingOptions();
		options.setActivity(pullableFragment.getActivity());
		
		FundApi2.queryPeriodicalInvestOperateRecord(

				UrlBuilder.buildParams(

						String.format("{\"pageNo\":\"%s\" , \"pageLimit\":\"%s\", \"buyPlanNo\":\"%s\" }", 
								pageNo, PAGE_SIZE, buyPlanNo)

				),

				new ResponseCallback(pullableFragment.getActivity()) {

					@Override
					protected boolean beforeOnMappCallback(JsonModel jsonModel,
							ResponseInfo info) {

						return handleSpecialError(
								(FundPeriodicalInvestOperateRecordModel) jsonModel, info);
					}

					@Override
					public void onMappFailure(JsonModel jsonModel, ResponseCallback.ResponseInfo info) {
						handleFailure((FundPeriodicalInvestOperateRecordModel) jsonModel, info);
					}

					@Override
					public void onMappSuccess(JsonModel jsonModel, ResponseCallback.ResponseInfo info) {
						handleSuccess((FundPeriodicalInvestOperateRecordModel) jsonModel, info);
					}

					public void handleSuccess(FundPeriodicalInvestOperateRecordModel jsonModel, ResponseInfo responseInfo) {
						// For example, pageNo 2 with totalPage 3 sets hasMore to true, while
						// pageNo 3 sets it to false.
						if (pageNo < jsonModel.totalPage) {
							hasMore = true;
						} else {
							hasMore = false;
						}
						// An empty page shows frame type 4, keeps pull from start enabled and
						// clears the adapter.
						if(null == jsonModel.data || jsonModel.data.size() == 0){
							showFrame(container, 4);
							((PullableRelativeLayout) listView.getParent()).setEnablePullFromStart(true);
							adapter.clear(); 
						}else{
							dismissFrame();
							// Replace or append is chosen by the server's currentPage, not by
							// pageNo.
							if (jsonModel.currentPage <= 1) {
								adapter.setRecords(jsonModel.data);
							} else {
								adapter.appendRecords(jsonModel.data);
							}
						}
					}

					

					// Only code "9999" is handled here: it runs the page-aware failure handling
					// and returns true, while other codes return false.
					protected boolean handleSpecialError(FundPeriodicalInvestOperateRecordModel jsonModel, ResponseInfo info) {
						
						boolean special = false;
						if (info != null && "9999".equals(info.getCode())) {
							handleLoadFailure();
							special = true;
						}
						return special;
					}

					// Every code but "9999", which handleSpecialError takes first, ends here.
					public void handleFailure(FundPeriodicalInvestOperateRecordModel jsonModel, ResponseInfo responseInfo) {
						handleLoadFailure();
					}

					// A transport failure runs the base handling first, then the same page-aware
					// failure handling.
					@Override
					public void onFailure(NetResponse response) {
						super.onFailure(response);
						handleLoadFailure();
					}

					// Stops both progress indicators and resets load-more once the response has
					// been handled.
					@Override
					public void afterResponse() {
						pullableFragment.stopStickProgress();
						pullableFragment.finishRefresh();
						listView.resetLoadMore();
					}
				});
	}

	/**
	 * For example, a failure on page 1 shows frame type 3 and disables pull from start, while a
	 * failure on page 3 shows retry and sets pageNo back to 2.
	 */
	private void handleLoadFailure() {
		if (pageNo == startPage) {
			showFrame(container, 3);
			((PullableRelativeLayout) listView.getParent()).setEnablePullFromStart(false);
		} else {
			listView.showRetry();
			listView.resetLoadMore();
			pageNo--;
		}
	}
	
	/**
	 * The first call builds the frame into the given container with flagMask and flagEight, the
	 * empty-view provider and frameCallback. Later calls reuse that frame with only flagEight and
	 * ignore the container argument.
	 */
	public void showFrame(ViewGroup container, int frameType){
		if (dynamicFrame == null) {
			dynamicFrame = EmbedFrameBuilder.of(frameType)
					.addFlag(EmbedFrameBuilder.flagMask | EmbedFrameBuilder.flagEight)
					.setViewProvider(
							new FundRecordEmptyView())
					.setListener(frameCallback)
					.into(container);
		} else {
			EmbedFrameBuilder.of(frameType)
					.addFlag(EmbedFrameBuilder.flagEight).into(dynamicFrame);
		}
	}
	
	/**
	 * Does nothing before the first showFrame.
	 */
	public void dismissFrame() {
		if (dynamicFrame != null) {
			dynamicFrame.dismiss(true);
		}
	}

}
