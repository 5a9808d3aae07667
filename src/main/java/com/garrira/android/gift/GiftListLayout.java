/*
 * Builds the gift list screen for one list type: 0 for sent gifts, any other value for held gifts,
 * around a GiftListView and a GiftAdapter that share one GiftModel. Paging state lives in the
 * model's pageInfo, where status holds the current page and orderId the total page count, both as
 * strings. reloadFirstPage and onLoadMore both go through loadGifts, whose loading flag keeps only
 * one request in flight. The request callback then switches the empty view, the network error
 * view, the footer and the adapter.
 */
package com.garrira.android.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.garrira.android.R;
import com.garrira.android.account.PackageRecord;
import com.garrira.android.common.StateCallback;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class GiftListLayout extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, GiftListView.LoadMoreListener {

  private View networkErrorView;
  private GiftListView listView;
  private Activity activity;
  private View emptyView;

  private GiftFragment fragment;

  private View footerTipView;
  private View noMoreView;
  private View footerView;

  private GiftModel model;

  private int listType;

  private GiftAdapter adapter = null;

  private boolean loading;

  public GiftListLayout(Activity activity, int listType, GiftFragment fragment, GiftModel model) {
    super(activity);

    this.listType = listType;
    this.activity = activity;
    this.fragment = fragment;
    this.model = model;

    final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    initView(inflater);
  }

  SpannableStringBuilder spannableText = null;

  protected void initView(LayoutInflater inflater) {
    View view = inflater.inflate(R.layout.fragment_gift_list, null);
    listView = (GiftListView) view.findViewById(R.id.list);
    networkErrorView = view.findViewById(R.id.network_error_item);
    networkErrorView.setOnClickListener(this);
    emptyView = view.findViewById(R.id.empty);

    initFooter();
    initList();
    addView(view);
  }

  private void initFooter() {
    footerView = LayoutInflater.from(activity).inflate(R.layout.footer_giftlist, null);
    // Full width and 60dp high.
    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 60f));
    footerView.setLayoutParams(params);
    footerView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
    footerView.setPadding((int) getResources().getDimension(R.dimen.sotre_list_horizontal_padding), 0, (int) getResources().getDimension(R.dimen.sotre_list_horizontal_padding), 0);
    noMoreView = footerView.findViewById(R.id.layout_footer_tip_nomore);
    footerTipView = footerView.findViewById(R.id.tv_giftlist_footer);
  }

  private void initList() {
    listView.setLoadMoreListener(this);
    listView.setOnItemClickListener(this);
    // listType 0 selects the one-per-row sent layout; every other value selects the two-per-row
    // held layout.
    adapter = new GiftAdapter(activity, model, listView, listType == 0? GiftAdapter.GiftType.GIFT_SEND : GiftAdapter.GiftType.GIFT_HAVE);
    // The footer is attached before setAdapter and stays hidden until a successful load finds
    // records.
    addFooterView();
    footerView.setVisibility(View.GONE);
    configureList();
    listView.setAdapter(adapter);
  }

  private void setEmptyContent(int state) {
    emptyView.setVisibility(state);
  }

  public void setReloadUI(int vis) {
    networkErrorView.setVisibility(vis);
  }

  private void configureList() {
    int padding = (int) getResources().getDimension(R.dimen.storelist_padding);
    listView.setDivider(null);
    listView.setDividerHeight(padding);
    listView.setFadingEdgeLength(0);
    listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
  }

  @Override
  public void onLoadMore() {
    updateFooterState();
    // When the current page equals the total page count there is nothing more to fetch; a load
    // already in flight also just resets the list's load-more state.
    if (model.pageInfo.getOrderId().equals(model.pageInfo.getStatus())) {
      listView.resetLoadMore();
    }else if (loading) {
      listView.resetLoadMore();
    }else{
      // Advances the page before the request: with status "2" the request asks for page 3, and a
      // failed append rolls the status back to "2" in the callback.
      int page = Integer.parseInt(model.pageInfo.getStatus()) + 1;
      model.pageInfo.setStatus(Integer.toString(page));
      loadGifts(true);
    }
  }

  public void reloadFirstPage(){
    model.pageInfo.setStatus("1");
    model.pageInfo.setRemark("");
    // A non-append load makes the model clear both lists before the new page is added.
    loadGifts(false);
  }

  private void loadGifts(boolean append) {
    if(loading){
      return;
    }
    // Set before the request and cleared first thing in the callback, so any call made in between
    // returns at once.
    loading = true;
    if(!append){
      setReloadUI(View.GONE);
      fragment.pauseRootView();
      fragment.resumeRootView();
    }

    String param = "{\"pageNum\":\"%s\" , \"pageLimit\":\"%s\"}";
    // With status "3" this produces {"pageNum":"3" , "pageLimit":"50"}, so each page asks for
    // fifty records.
    String params = String.format(param, model.pageInfo.getStatus(), "50");
    model.loadGiftPage(listType, new StateCallback() {
      @Override
      public void onStateChanged(boolean success) {
        // 停止刷新
        loading = false;
        fragment.refreshRootView();
        // model.refreshing mirrors the append flag passed to loadGiftPage: a first-page load
        // pauses the fragment's root view, while an append lets the list accept another load-more.
        if(!model.refreshing) {
          fragment.pauseRootView();
        } else {
          listView.resetLoadMore();
        }

        if (success) {
          setReloadUI(View.GONE);

          // The empty view shows only when this type's list has no records; otherwise the footer
          // appears and its tip is refreshed from the new page numbers.
          if(listType == 0){
            if(model.sendList.size() == 0){
              setEmptyContent(VISIBLE);
              footerView.setVisibility(View.GONE);
            }else {
              listView.setVisibility(VISIBLE);
              setEmptyContent(View.GONE);
              footerView.setVisibility(View.VISIBLE);
              updateFooterState();
            }
          }else if(listType == 1){
            if(model.haveList.size() == 0){
              setEmptyContent(VISIBLE);
              footerView.setVisibility(View.GONE);
            }else {
              listView.setVisibility(VISIBLE);
              setEmptyContent(View.GONE);
              footerView.setVisibility(View.VISIBLE);
              updateFooterState();
            }
          }
          adapter.notifyDataSetChanged();

        } else {
          if(model.refreshing) {
            // Undoes the page increment made in onLoadMore, so the same page is requested again on
            // the next attempt.
            model.pageInfo.setStatus(Integer.toString(Integer.parseInt(model.pageInfo.getStatus()) - 1));
          }
          setReloadUI(VISIBLE);
          setEmptyContent(View.GONE);
        }
      }
    }, append, params);
  }

  private void addFooterView() {
    if (listView.getFooterViewsCount() == 0) {
      listView.addFooterView(footerView);
    }
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    NBSEventTraceEngine.onItemClickEnter(view, position, this);
    int headerCount = listView.getHeaderViewsCount();
    if(listType == 0){
      // Positions before the headers, or at or past the last record (such as the footer), are
      // ignored; here the id equals the sendList index returned by getItemId.
      if(position < headerCount || position >= headerCount + model.sendList.size() || id >= model.sendList.size()){
        NBSEventTraceEngine.onItemClickExit();
        return;
      }
      PackageRecord gift = model.sendList.get((int) id);
      Bundle bd = new Bundle();
      bd.putString("package_code",  gift.packageCode);
      JumpRouter.with(activity).putExtras(bd).jump(GiftShareFragment.class);

    }else if(listType == 1){
      // For held gifts the id comes from getItemId, which picks the left or right record of the
      // touched row, so it is a haveList index rather than the row position.
      if(position < headerCount || position >= headerCount + adapter.getCount() || id >= model.haveList.size()){
        NBSEventTraceEngine.onItemClickExit();
        return;
      }
      PackageRecord friend = model.haveList.get((int) id);
      // Only records whose prizeType is COIN open a detail page; a click on any other held record
      // does nothing.
      if(friend.prizeType.equals("COIN") && friend != null){ // 礼券
        fragment.showCoinDetail(friend.coinNum,DeprecatedH5Fragment.class);
      }
    }
    NBSEventTraceEngine.onItemClickExit();
  }

  private void updateFooterState() {
    if(StringUtils.isEmpty(model.pageInfo.getOrderId())){
      return;
    }
    // With a total of "3", current pages 1 and 2 show the more tip, and page 3 shows the no-more
    // view.
    if (Integer.parseInt(model.pageInfo.getOrderId()) != Integer.parseInt(model.pageInfo.getStatus())) {
      footerTipView.setVisibility(View.VISIBLE);
      noMoreView.setVisibility(View.GONE);
    } else {
      footerTipView.setVisibility(View.GONE);
      noMoreView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    NBSEventTraceEngine.onClickEventEnter(v, this);
    reloadFirstPage();
    NBSEventTraceEngine.onClickEventExit();
  }

  public void release(){
    // Drops all child views and references, then releases the adapter and the model; the model's
    // lists and pageInfo become null, so neither can be used afterwards.
    removeAllViews();
    activity = null;
    fragment = null;
    listView = null;
    footerView = null;

    if(adapter != null){
      adapter.release();
      adapter = null;
    }

    networkErrorView = null;
    emptyView = null;
    footerTipView = null;
    noMoreView = null;

    if(model != null){
      model.release();
      model = null;
    }
  }
}
