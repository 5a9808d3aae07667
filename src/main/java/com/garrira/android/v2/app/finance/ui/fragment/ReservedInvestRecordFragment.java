/*
 * Shows a paged, pull-to-refresh list of operation records for one product, driven by a
 * ReservedRecordController. ensureUI sets up the list and header, then calls onPullDown itself to
 * load page 1. onPullDown resets to page 1 and loads, or opens the login page for a logged-out
 * user. onLoadMore advances the page only while the controller reports more data.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.invest.ReservedRecordController;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.util.TitleBarHelper;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;

public class ReservedInvestRecordFragment extends GarriraPullableFragment
		implements EmbedDynamicFrame.ClickInterceptor, PullRefreshController.PullRefreshListener,
		FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {

	private String productId;
	private FinanceActionSlideExpandBottomFloatListView recordListView;
	private ReservedRecordController recordAdapter;
	private RelativeLayout listContainer;
	private ImageView gotopButton;

	@Override
	public boolean onEmbedClick(View view, int type, String clickTag) {
		// Returning false lets every embedded-frame click through without intercepting it.
		return false;
	}

	@Override
	public void onPullDown() {
		// The page resets to 1 before the login check, so a later load after login starts from the
		// first page.
		recordAdapter.setPage(1);
		if (!GlobalApp.user.isLoggedIn()) {
			LoginNavigator.openLoginPage((Context) getActivity());
		} else {
			recordAdapter.loadRecords(this, productId);
		}
	}

	@Override
	public void onPullUp() {

	}

	@Override
	public void onLoadMore() {
		// hasMore is cleared before the request, so repeated load-more triggers take the else
		// branch until hasMore is set true again.
		if (recordAdapter.isHasMore()) {
			recordAdapter.nextPage();
			recordListView.showLoadingMore();
			recordAdapter.setHasMore(false);
			recordAdapter.loadRecords(this, productId);
		} else {
			recordListView.hideFooter();
			recordListView.resetLoadMore();
		}
	}

	@Override
	protected void ensureUI(LayoutInflater inflater,
			ViewGroup container) {
		View recordView = inflater.inflate(
				R.layout.fragment_reserved_invest_record, null);

		listContainer = (RelativeLayout) recordView
				.findViewById(R.id.lay_list_container);
		recordListView = (FinanceActionSlideExpandBottomFloatListView) recordView
				.findViewById(R.id.list_view);
		recordListView
				.addHeaderView(inflater.inflate(R.layout.fragment_reserved_invest_record_head, null));

		gotopButton = (ImageView) recordView.findViewById(R.id.tab_gotop);

		setRefreshMode(1);
		container.addView(recordView);
		recordListView.setLoadMoreListener(this);
		// Without a productId, only a toast is shown: no controller is created, the title is not
		// set and nothing loads.
		String productId = getArguments().getString("productId");
		this.productId = productId;
		if (StringUtils.isEmpty(productId)) {
			Toasts.showText("请传productId");
		} else {
			recordAdapter = new ReservedRecordController(recordListView,
					getActivity(), this);
			recordAdapter.setFrameListener(this);
			TitleBarHelper.getInstance().setupTitleOnlyBack(titleView, "操作记录");
			ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
			// The first page is loaded through the same path as a user pull-down.
			onPullDown();
		}
	}
}
