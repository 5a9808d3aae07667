package com.garrira.android.v2.app.messagecenter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.facade.MyAccountRouter;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.MessageCenterModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.messagecenter.MessageCenterTracker;
import com.garrira.android.v2.app.messagecenter.presenter.MessageCenterListPresenter;
import com.garrira.android.v2.app.messagecenter.plugin.MessageCenterDetailUiPlugin;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener.LoginResult;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import service.garrira.common.LoginConstants;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 消息中心 列表页
 */
public class MessageCenterFragment extends GarriraPullableFragment implements AdapterView.OnItemClickListener,
        EmbedDynamicFrame.ClickInterceptor, PullRefreshController.PullRefreshListener, FinanceActionSlideExpandBottomFloatListView.LoadMoreListener  {

    private RelativeLayout listContainer;
    private MessageCenterListPresenter adapter;

    private RelativeLayout newsLayout;
    private TextView otherTitleView;
    private TextView otherNumView;
    private LuFormLayout categoryLayout;
    private FinanceActionSlideExpandBottomFloatListView listView;
    private ImageView gotopView;
    private LinearLayout headerView;
    private MessageCenterModel model;
    @Override
    protected void ensureUI(LayoutInflater inflater, final ViewGroup container) {
        final View contentView = inflater.inflate(R.layout.fragment_message_center_list, null);
        listContainer = (RelativeLayout) contentView.findViewById(R.id.lay_list_container);
        listView = (FinanceActionSlideExpandBottomFloatListView)contentView.findViewById(R.id.list_view);
        // This header holds the category rows and the unread banner. It is added as a
        // non-selectable list header, so item positions are one ahead of adapter indexes.
        headerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.category_message_center_fragment, null);
        newsLayout = (RelativeLayout)headerView.findViewById(R.id.msg_center_activity_news_layout);
		gotopView = (ImageView) contentView.findViewById(R.id.tab_gotop);
        listView.addHeaderView(headerView, null, false);
        container.addView(contentView);
        setRefreshMode(1);
        categoryLayout = (LuFormLayout) headerView.findViewById(R.id.categoryLayout);
        otherTitleView = (TextView) headerView.findViewById(R.id.msg_center_other_title);
        otherNumView = (TextView) headerView.findViewById(R.id.msg_center_other_num);
        initTitleBar();
        listView.setLoadMoreListener(this);
        listView.setGoTopButton(gotopView);
        listView.initFooter(getActivity());
        listView.setOnItemClickListener(this);
        adapter = new MessageCenterListPresenter(getActivity(), listView);
        adapter.setContainer(listContainer);
        adapter.setFooter(headerView);
        adapter.setFrameCallback(this);
        adapter.loadMessageList(this);
        // Back navigation targets the "HomeFragment" tag.
        setBackModel(new BackModel().setCustomTag(true).setBackTag("HomeFragment")
                .setArgumentTag("MessageCenterFragment"));
        // After a login with resultCode 1 the whole message list is reloaded. Other results are
        // ignored.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {

            @Override
            public void onLoginResult(LoginResult loginResult) {
                if(loginResult.resultCode == 1) {
                    adapter.loadMessageList(MessageCenterFragment.this);
                }
            }

            @Override
            public String getName() {
                return MessageCenterFragment.class.getName();
            }
        });
        MessageCenterTracker.trackMessageView("msg-center", null);
    }

    private void initTitleBar() {
        titleView.setTitle("我的消息");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setRightTextTypeface(GlobalApp.iconFont);
        titleView.setRightText(getString(R.string.message_center_setting));
        titleView.setRightTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        // The right title text is an icon-font glyph that opens the push notification settings.
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                MessageCenterTracker.trackMessageView("msg-center", "msg-set");
                MyAccountRouter.openPushNotifySettings((Context) getActivity());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * The model and its categoryList must be non-null, because populateCategories reads the list
     * without a check.
     */
    public void setModel(MessageCenterModel model) {
        this.model = model;
        populateCategories();
        updateUnreadHeader();
    }

    private void populateCategories() {
        // Before ensureUI has run these views are null, and nothing is drawn.
        if(categoryLayout == null || headerView == null) {
            return;
        }
        if(headerView.getVisibility() != View.VISIBLE) {
            headerView.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < model.categoryList.size(); i++) {
            final int position = i;
            final MessageCenterModel.MessageCenterCategoryItem category = model.categoryList.get(i);
            if(category == null) {
                continue;
            }
            View convertView;
            // With no children, one view is appended per category as the loop runs. Example: 4
            // categories give 4 children. Later calls with the same list size rebind child i in
            // place.
            if(categoryLayout.getChildCount() != model.categoryList.size()) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.category_message_center_fragment_item, categoryLayout, false);
                categoryLayout.addView(convertView);
            } else {
                convertView = categoryLayout.getChildAt(i);
            }
            // A missing child stops the loop, so the remaining categories are left unbound.
            if (convertView == null) {
                break;
            }
            bindCategoryItem(category, convertView);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // Only a category with a send date opens. A tap on any other category does
                    // nothing.
                    if (StringUtils.isNotEmpty(category.sendDate)) {
                        Bundle param = new Bundle();
                        param.putString("category",category.name);
                        param.putString("title", category.title);
                        JumpRouter.with(getActivity()).setArguments(param).open(MessageCenterCategoryListFragment.class);
                        // The unread count is cleared locally and the row is rebound, which hides
                        // its red point without a reload.
                        category.newMessageCount = 0;
                        bindCategoryItemAt(position, category);
                        MessageCenterTracker.trackMessageView("msg-center", MessageCenterTracker.categoryPageName(category.name));
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    private void updateUnreadHeader(){
        if(model == null)
            return;
        // The banner is hidden when there is neither a title nor an unread count, or when the
        // message list is null or empty.
        if((StringUtils.isEmpty(model.title) && model.newMessageCount == 0) || model.msgList == null || model.msgList.size() == 0) {
            newsLayout.setVisibility(View.GONE);
        } else {
            newsLayout.setVisibility(View.VISIBLE);
            if(StringUtils.isEmpty(model.title)) {
                otherTitleView.setVisibility(View.GONE);
            } else {
                otherTitleView.setVisibility(View.VISIBLE);
                otherTitleView.setText(model.title);
            }
            // A zero or negative count hides the number.
            if(model.newMessageCount <= 0) {
                otherNumView.setVisibility(View.GONE);
            } else {
                otherNumView.setVisibility(View.VISIBLE);
                otherNumView.setText(formatUnreadText(model.newMessageCount));
            }
        }
    }
    /**
     * Example: 150 gives "有99+条未读消息", and 5 gives "有5条未读消息".
     */
    private String formatUnreadText(int num) {
        if(num > 99) {
            return String.format("有%1$s条未读消息", "99+");
        } else {
            return String.format("有%1$s条未读消息", num);
        }
    }

    private void bindCategoryItem(MessageCenterModel.MessageCenterCategoryItem item, View convertView) {
        if (item != null) {
            SimpleDraweeView icon = (SimpleDraweeView)convertView.findViewById(R.id.simpleDraweeView);
            ImageView imgRedPoint = (ImageView)convertView.findViewById(R.id.message_red_image);
            TextView tvDate = (TextView)convertView.findViewById(R.id.message_date_text);
            TextView tvTitle = (TextView)convertView.findViewById(R.id.message_title_text);
            TextView tvContent = (TextView)convertView.findViewById(R.id.message_content_text);
            ImageDisplayer.with(icon)
                    .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                    .holderImage(R.drawable.defult_lu)
                    .failureImage(icon.getResources().getDrawable(R.drawable.defult_lu), com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                    .display(item.iconUrl);
            imgRedPoint.setVisibility(item.newMessageCount > 0?View.VISIBLE:View.GONE);
            tvDate.setText(StringUtils.isEmpty(item.sendDate) ? "" : item.sendDate);
            tvTitle.setText(StringUtils.isEmpty(item.title) ? "" : item.title);
            // A missing message title shows the "暂无消息" placeholder.
            tvContent.setText(StringUtils.isEmpty(item.messageTitle) ? "暂无消息" : item.messageTitle);
        }
    }

    private void bindCategoryItemAt(int position, final MessageCenterModel.MessageCenterCategoryItem item) {

        // This checks only that some children exist. The position must still be a valid child
        // index.
        if(categoryLayout != null && categoryLayout.getChildCount() > 0) {
            View itemView = categoryLayout.getChildAt(position);
            bindCategoryItem(item, itemView);
        }
    }
    // adapter callback
    @Override
    public boolean onEmbedClick(View view, int previousState, String message) {
        // Only when the frame's previous state was 3 does a tap reload from page 1. Refresh mode
        // is reset in every case.
        if (previousState== 3 && adapter != null) {
            adapter.setPageNo(1);
            adapter.loadMessageList(MessageCenterFragment.this);
        }
        setRefreshMode(1);
        return false;
    }

    // pull callback
    @Override
    public void onPullDown() {
        adapter.setPageNo(1);
        adapter.loadMessageList(MessageCenterFragment.this);
    }

    @Override
    public void onPullUp() {

    }

    @Override
    public void onLoadMore() {
        // The page number advances before loadMessageList, so the next page is requested.
        if (adapter.getHasMore()) {
            adapter.nextPage();
            adapter.loadMessageList(MessageCenterFragment.this);
            listView.showLoadingMore();}
        else{
            listView.hideFooter();
            listView.resetLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // Clicks before a model is set are ignored, because the detail URL needs model.name.
        if (adapter == null || adapter.getItem(position-1) == null || model == null) {
            NBSEventTraceEngine.onItemClickExit();
            return;
        }
        MessageCenterModel.MessageCenterDetailItem item = adapter.getItem(position-1);
        String detailUrl = MessageCenterDetailFragment.getDetailUrl(String.valueOf(item.id),model.name);
        H5PageBuilder.of(getActivity())//
                .setUiPlugin(MessageCenterDetailUiPlugin.class)//
                .setPageData(MessageCenterDetailFragment.getLastPageData(detailUrl))
                .setPageClass(MessageCenterDetailFragment.class)//
                .launch();
        MessageCenterTracker.trackMessageViewDetailed(
                "msg-center", "hdfl_msg", detailUrl, String.valueOf(item.id)
        );
        adapter.markItemOpened(position-1);
        // The banner count drops by one per opened item, never below 0, and the header is redrawn.
        if(model.newMessageCount > 0) {
            model.newMessageCount --;
        }
        updateUnreadHeader();
        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    public boolean onKeyBack(boolean isHardware) {
        // On back, the model's category is marked read when its name is present. The default back
        // handling then still runs.
        if(adapter != null && model != null && StringUtils.isNotEmpty(model.name)) {
            adapter.markCategoryRead(model.name);
        }
        return super.onKeyBack(isHardware);
    }
}
