/*
 * Shows a paged list of capital records in one of three kinds, chosen by the query type that
 * newInstance stores in the fragment arguments. Type 0 uses a pinned-section list with an account
 * header row, and types 1 and 2 use a bottom-loading list. Each is wrapped in a pull-to-refresh
 * group that also holds an empty-state view. A CapitalRecordLoader fetches pages and reports to
 * loaderCallback, where a first page replaces the adapter contents and any later page is appended,
 * and onFinish then ends the pull and footer state. Filter parameters given before the view exists
 * are held in pendingParams and passed to the loader when it is created in onCreateView.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.myaccount.R;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullableViewContainer;
import com.garrira.android.ui.pullableview.PullableViewGroup;
import com.garrira.android.v2.app.api.entity.myaccount.CapitalRecordChargeJsonModelV2;
import com.garrira.android.v2.app.api.entity.myaccount.CapitalRecordJsonModelV2;
import com.garrira.android.v2.app.api.entity.myaccount.CapitalRecordWithdrawJsonModelV2;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.myaccount.service.CapitalRecordLoader;
import com.garrira.android.v2.app.myaccount.ui.CapitalRecordWithdrawAdapter;
import com.garrira.android.v2.app.myaccount.ui.adapter.CapitalRecordAdapter;
import com.garrira.android.v2.app.myaccount.ui.adapter.CapitalRecordChargeAdapter;
import com.garrira.android.v2.app.myaccount.ui.widget.stickylistheader.PinnedSectionListView;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONObject;

public class CapitalRecordFragmentV2 extends GarriraBaseFragmentV2 implements
    FinanceActionSlideExpandBottomFloatListView.LoadMoreListener,
    PinnedSectionListView.PinnedLoadMoreListener {

  /**
   * Kind of record shown: 0 means summary records with sections and an account header, 1 means
   * charges and 2 means withdrawals. It decides which list widget, adapter and callback are used.
   */
  private int queryType;
  /**
   * Its concrete class follows queryType. The callbacks cast it, so the loader has to report only
   * the kind that matches queryType.
   */
  private BaseAdapter adapter;

  private PullableViewGroup pullableGroup;
  private RelativeLayout containerLayout;
  /**
   * Only one of expandListView and pinnedListView is created, depending on queryType. The other
   * stays null.
   */
  private FinanceActionSlideExpandBottomFloatListView expandListView;
  private PinnedSectionListView pinnedListView;
  private View emptyView;

  /**
   * The header views exist only when queryType is 0.
   */
  private RelativeLayout headerLayout;
  private TextView firstText;
  private TextView secondText;
  private IconFontTextView arrowView;
  private View spaceHolder;

  private CapitalRecordLoader recordLoader;

  /**
   * The type is stored under "query_type" in the arguments, which onCreate reads back. Create the
   * fragment through this method so the type is set.
   */
  public static CapitalRecordFragmentV2 newInstance(int queryType) {
    CapitalRecordFragmentV2 fragment = new CapitalRecordFragmentV2();
    Bundle args = new Bundle();
    args.putInt("query_type", queryType);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires arguments set by newInstance; getArguments() returns null for a fragment built any
    // other way.
    queryType = getArguments().getInt("query_type");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_capital_record_v2, null);
    // recordLoader exists only from this point on, which is why updateParams and onViewAppear
    // check it for null.
    recordLoader = new CapitalRecordLoader(getActivity(), queryType, loaderCallback);
    // A non-empty pending object also marks the loader as filtered. An empty JSON object is still
    // passed as params but leaves the filtered flag alone.
    if (pendingParams != null) {
      if (pendingParams.length() > 0) {
        recordLoader.setFiltered(true);
      }
      recordLoader.setParams(pendingParams);
    }
    initViews(rootView);
    return rootView;
  }

  private void initViews(View rootView) {
    // Types 1 and 2 get the bottom-loading list. Type 0 gets the pinned list plus the header row
    // below.
    if (queryType != 0) {
      expandListView = (FinanceActionSlideExpandBottomFloatListView) LayoutInflater.from(getActivity()).inflate(R.layout.capital_record_listview_347, null);
      expandListView.initFooter(getActivity());
      expandListView.setLoadMoreListener(this);
    } else {
      pinnedListView = (PinnedSectionListView) LayoutInflater.from(getActivity()).inflate(R.layout.capital_record_listview_pinned, null);
      pinnedListView.initFooter(getActivity());
      headerLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.capital_record_detail_list_header, null);
      firstText = (TextView) headerLayout.findViewById(R.id.txt1);
      secondText = (TextView) headerLayout.findViewById(R.id.txt2);
      spaceHolder = headerLayout.findViewById(R.id.space_holder);
      arrowView = (IconFontTextView) headerLayout.findViewById(R.id.txt_arrow);
      // The header starts hidden and is shown only when onRecordLoaded receives usable account
      // data.
      setHeaderVisible(false);
      pinnedListView.addHeaderView(headerLayout);
      pinnedListView.setLoadMoreListener(this);
    }
    if (queryType == 0) {
      adapter = new CapitalRecordAdapter(getActivity(), new ArrayList<CapitalRecordJsonModelV2.DataBean>());
    } else if (queryType == 1) {
      adapter = new CapitalRecordChargeAdapter(getActivity(), new ArrayList<CapitalRecordChargeJsonModelV2.DataBean>());
    } else if (queryType == 2) {
      adapter = new CapitalRecordWithdrawAdapter(getActivity(), new ArrayList<CapitalRecordWithdrawJsonModelV2.DataBean>());
    }
    if (queryType != 0) {
      expandListView.setAdapter(adapter);
    } else {
      pinnedListView.setAdapter(adapter);
    }
    containerLayout = (RelativeLayout) rootView.findViewById(R.id.pullable_container_rl);
    // The builder wraps containerLayout. Both the chosen list and the empty view are added into
    // the group's refreshable view.
    PullableViewContainer viewGroupBuilder = new PullableViewContainer();
    viewGroupBuilder.init(getActivity(), containerLayout);
    pullableGroup = viewGroupBuilder.create();
    if (queryType == 0) {
      pullableGroup.getRefreshableView().addView(pinnedListView);
    } else {
      pullableGroup.getRefreshableView().addView(expandListView);
    }
    // Only pulling from the start triggers a refresh. Further pages come from the lists' load-more
    // listeners instead.
    pullableGroup.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);
    pullableGroup.getHeaderLayout().setVisibility(View.VISIBLE);
    pullableGroup.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
      @Override
      public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
        recordLoader.refresh();
      }
    });
    // The empty view shares the refreshable view with the list. It stays hidden until a first page
    // comes back with no items.
    emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_embed_empty_content, null);
    pullableGroup.getRefreshableView().addView(emptyView);
    ((TextView) emptyView.findViewById(R.id.tv_embed_empty_msg)).setText("\u6682\u65e0\u8bb0\u5f55");
    emptyView.setVisibility(View.GONE);
  }

  /**
   * Hides the header's children rather than headerLayout itself, so the header row stays in the
   * list and its views come back by visibility alone.
   */
  private void setHeaderVisible(boolean visible) {
    if (visible) {
      firstText.setVisibility(View.VISIBLE);
      secondText.setVisibility(View.VISIBLE);
      arrowView.setVisibility(View.VISIBLE);
      spaceHolder.setVisibility(View.VISIBLE);
    } else {
      firstText.setVisibility(View.GONE);
      secondText.setVisibility(View.GONE);
      arrowView.setVisibility(View.GONE);
      spaceHolder.setVisibility(View.GONE);
    }
  }

  /**
   * Load-more handler for the type 1 and 2 list. When the loader reports no more pages, it hides
   * the footer and resets load-more instead of requesting.
   */
  @Override
  public void onLoadMore() {
    if (recordLoader.hasMore()) {
      expandListView.showLoadingMore();
      recordLoader.loadMore();
    } else {
      expandListView.hideFooter();
      expandListView.resetLoadMore();
    }
  }

  /**
   * The same load-more logic as onLoadMore, for the pinned list used by type 0.
   */
  @Override
  public void onLoadMorePinned() {
    if (recordLoader.hasMore()) {
      pinnedListView.showLoadingMore();
      recordLoader.loadMore();
    } else {
      pinnedListView.hideFooter();
      pinnedListView.resetLoadMore();
    }
  }

  /**
   * The loader's callback has one method per record kind. In each one, fromPage1 true replaces the
   * data and updates the empty view, and false appends.
   */
  private CapitalRecordLoader.RecordCallback loaderCallback = new CapitalRecordLoader.RecordCallback() {
    @Override
    public void onRecordLoaded(List<CapitalRecordJsonModelV2.DataBean> items, List<CapitalRecordJsonModelV2.DataSectionBean> sections, final CapitalRecordJsonModelV2.AccountBean account, boolean fromPage1) {
      if (fromPage1) {
        ((CapitalRecordAdapter) adapter).setItems(items);
        ((CapitalRecordAdapter) adapter).setSections(sections);
        // The empty view is decided only on a first page. Appending an empty later page leaves it
        // unchanged.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
      } else {
        ((CapitalRecordAdapter) adapter).appendItems(items);
        ((CapitalRecordAdapter) adapter).appendSections(sections);
      }
      // The header is filled only when the account has a non-empty schema and exactly two lines,
      // the first going to txt1 and the second to txt2. With three lines, the header is hidden on
      // a first page and left as it was on later pages.
      if (account != null && !TextUtils.isEmpty(account.getSchema()) && account.getLines() != null && account.getLines().size() == 2) {
        firstText.setText(account.getLines().get(0));
        secondText.setText(account.getLines().get(1));
        // Replaced on every qualifying load. The click captures this response's final account and
        // opens its schema through JumpRouter.
        headerLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            JumpRouter.open(getActivity(), account.getSchema());
            NBSEventTraceEngine.onClickEventExit();
          }
        });
        setHeaderVisible(true);
      } else if (pinnedListView != null && fromPage1) {
        setHeaderVisible(false);
      }
      adapter.notifyDataSetChanged();
    }

    @Override
    public void onChargeLoaded(List<CapitalRecordChargeJsonModelV2.DataBean> chargeItems, boolean fromPage1) {
      if (fromPage1) {
        ((CapitalRecordChargeAdapter) adapter).setItems(chargeItems);
        emptyView.setVisibility(chargeItems.isEmpty() ? View.VISIBLE : View.GONE);
      } else {
        ((CapitalRecordChargeAdapter) adapter).appendItems(chargeItems);
      }
      adapter.notifyDataSetChanged();
    }

    @Override
    public void onWithdrawLoaded(List<CapitalRecordWithdrawJsonModelV2.DataBean> withdrawItems, boolean fromPage1) {
      if (fromPage1) {
        ((CapitalRecordWithdrawAdapter) adapter).setData(withdrawItems);
        emptyView.setVisibility(withdrawItems.isEmpty() ? View.VISIBLE : View.GONE);
      } else {
        ((CapitalRecordWithdrawAdapter) adapter).appendData(withdrawItems);
      }
      adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFailed(ResponseCallback.ResponseInfo responseInfo) {

    }

    // Ends a load cycle. It dismisses the indicator shown in onViewAppear, completes the pull
    // animation, hides the footer if one is attached and resets the active list's load-more state.
    @Override
    public void onFinish() {
      LoadingHelper.getInstance().dismiss(getActivity());
      pullableGroup.onRefreshComplete();
      if (queryType == 0) {
        if (pinnedListView.getFooterViewsCount() > 0) {
          pinnedListView.hideFooter();
        }
        pinnedListView.resetLoadMore();
      } else {
        if (expandListView.getFooterViewsCount() > 0) {
          expandListView.hideFooter();
        }
        expandListView.resetLoadMore();
      }
    }
  };

  /**
   * Holds parameters passed to updateParams while recordLoader is still null. onCreateView reads
   * it.
   */
  private JSONObject pendingParams = null;

  /**
   * Requires the view to exist, because recordLoader is used without a check. A null json is
   * ignored.
   */
  public void reloadWithJson(JSONObject json) {
    if (json != null) {
      recordLoader.setParams(json);
      recordLoader.refresh();
      recordLoader.setFiltered(true);
    }
  }

  /**
   * Drops the parameters without refreshing or changing the filtered flag. The next refresh, for
   * example from onViewAppear, runs without them.
   */
  public void clearQuery() {
    recordLoader.setParams(null);
  }

  /**
   * Does not refresh by itself. With a loader, it sets json even if null, and sets filtered only
   * when needRefresh is true and json has at least one key, so ({}, true) sets params but not
   * filtered. Without a loader, a non-null json becomes pending and a null one is ignored.
   */
  public void updateParams(JSONObject json, boolean needRefresh) {
    if (recordLoader != null) {
      recordLoader.setParams(json);
      if (needRefresh && json != null && json.length() > 0) {
        recordLoader.setFiltered(true);
      }
    } else if (json != null) {
      pendingParams = json;
    }
  }

  @Override
  public void onViewAppear() {
    // Each time the view appears, the loading indicator is shown and the list reloads. onFinish
    // dismisses the indicator.
    LoadingHelper.getInstance().show(getActivity());
    if (recordLoader != null) {
      recordLoader.refresh();
    }
  }

  /**
   * Returns null until onCreateView has run.
   */
  public CapitalRecordLoader getRecordLoader() {
    return recordLoader;
  }
}
