/*
 * Runs a multi-step account-opening form as pages in a tab host whose content frame also serves as
 * the error/retry mask. ensureUI builds the views and model, shows a placeholder, then deferred
 * work calls loadConfig. When the dictionary gate fires, showContent installs the step adapter.
 * Steps then talk to the container through handleMessage: message 1 requests a step's stored data
 * and message 2 asks it to save the form, which loadPageData sends through the model. accountModel
 * is shared by every callback and is nulled in onDestroy, so each callback checks it before use.
 */
package com.garrira.android.finanace.saxo.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.activity.BaseFragment2;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.finanace.saxo.helper.SaxoFlowHelper;
import com.garrira.android.finanace.saxo.model.SaxoFormHelper;
import com.garrira.android.finanace.saxo.model.SaxoPageManager;
import com.garrira.android.finanace.saxo.model.SaxoStepTask;
import com.garrira.android.finanace.saxo.model.entity.PageInfo;
import com.garrira.android.finanace.saxo.model.entity.SaxoPageData;
import com.garrira.android.finanace.saxo.page.item.SaxoStepTabAdapter;
import com.garrira.android.finanace.saxo.page.picker.CountGateCallback;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.saxo.SaxoDicConifg;
import com.garrira.android.v2.app.common.loading.RequestListenerAdapter;
import com.garrira.android.v2.app.common.loading.RequestScheduler;
import com.garrira.android.v2.app.common.loading.RequestTask;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import garrira.android.fragment.GarriraBaseFragmentV2;
import garrira.android.fragment.tab.TabFragment;
import garrira.android.fragment.tab.TabPage;
import garrira.android.fragment.tab.TabSwitchListener;

public class SaxoOpenAccountStepContainer extends GarriraBaseUIFragment implements TabSwitchListener {

    /**
     * Hosts one child fragment per form step. It is set to GONE here and never made visible in
     * this class, and onKeyBack tests that visibility.
     */
    private TabFragment tabFragment;
    /**
     * Owns the page data, form helper, dictionary config and running requests. It is null after
     * onDestroy, which is why callbacks that may arrive late check it first.
     */
    private SaxoPageManager accountModel;

    /**
     * The step last reported visible. onItemVisibilityChanged reads its index as the "leave" value
     * before replacing it.
     */
    TabPage currentTab = null;
    GarriraMaskView maskView;
    /**
     * Set once showContent has called tabFragment.setup. The mask retry for request 4 passes its
     * negation, so a retry after a successful setup does not set the tab host up again.
     */
    private boolean tabHostSetUp;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        // The layout must provide the framework ids android.R.id.tabhost and
        // android.R.id.tabcontent; both lookups below cast without checks.
        View content = inflater.inflate(R.layout.fragment_bottom_tabcontainer, null);
        tabFragment = (TabFragment) content.findViewById(android.R.id.tabhost);
        tabFragment.setVisibility(View.GONE);

        parent.addView(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        titleView.setTitle("海外账户理财");
        final FrameLayout legacyContainer = (FrameLayout) content.findViewById(android.R.id.tabcontent);
        // The tab content frame doubles as the mask view. It is handed to SaxoPageManager below,
        // and the model reports its requests through it; getCurrentRequestID tells the click
        // listener which load to repeat.
        maskView = (GarriraMaskView) legacyContainer;
        maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {

            @Override
            public void onMaskClick(View view, GarriraMaskView.MaskViewType lastMaskViewType) {
                int type = maskView.getCurrentRequestID();
                // Request id 1 reruns loadPageData. Request id 4 reruns loadConfig, and it asks
                // for the tab host setup only when the tab host has not been set up yet.
                if (1 == type) {
                    loadPageData(true);
                }
                if (4 == type) {

                    loadConfig(!tabHostSetUp, false, true);
                }
            }
        });
        // The model is bound to the current user's id at creation, and the same mask view receives
        // its loading and failure states.
        accountModel = new SaxoPageManager(getActivity(), maskView, GlobalApp.user.getUserId());
        // Fills the tab content frame with a placeholder: an icon and hint text on an opaque white
        // background. It covers the area until the delayed start below runs.
        EmbedFrameBuilder.of(1).addFlag(EmbedFrameBuilder.flagTwo).setViewProvider(new EmbedDynamicFrame.ViewFactory() {
            @Override
            public View getView(LayoutInflater inflater, View contentView, View.OnClickListener clickListener, EmbedFrameBuilder builder) {
                View emptyView = inflater.inflate(R.layout.embed_stock_enter_loading, null);
                ImageView iv = (ImageView) emptyView.findViewById(R.id.iv_icon);
                TextView tvHint = (TextView) emptyView.findViewById(R.id.tv_msg);
                View layContent = emptyView.findViewById(R.id.lay_content);

                // Centering and the zero top margin are applied only when the inflated layout
                // params are FrameLayout params. The 50dp bottom padding lifts the block slightly
                // above true center.
                if (layContent.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) layContent.getLayoutParams()).gravity = Gravity.CENTER;
                    ((FrameLayout.LayoutParams) layContent.getLayoutParams()).topMargin = 0;
                    layContent.setPadding(0, 0, 0, DensityUtil.dpToPx(50.0F));
                }
                iv.setImageResource(R.drawable.icon_saxo);
                tvHint.setText("即将进入海外账户理财专区…");
                emptyView.setBackgroundColor(0xffffffff);
                return emptyView;
            }
        }).into(legacyContainer);

        // Startup is deferred: 900 is passed with the runnable. The alive check matters because
        // the fragment may have lost its activity meanwhile. The first loadConfig passes showData
        // true so the tab host is set up, and the title is then switched to the form's own title.
        GlobalApp.getApp().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //有activity并且依赖activity没有销毁
                if (getActivity() != null && GarriraUtils.isContextAlive(getActivity())) {
                    loadConfig(true, false, false);
                    EmbedFrameBuilder.hasFrameFlag(legacyContainer, 150);
                    titleView.setTitle("盛宝银行开户");
                    ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
                }


            }
        }, 900);

    }


    /**
     * Only showData affects behaviour: it is passed to showContent and decides whether the tab
     * host is set up. The callback is a count gate built with 2. Its threshold handler builds the
     * tabs only if the model still exists and has a form helper.
     */
    private void loadConfig(final boolean showData, boolean reset, boolean checkTicket) {
        accountModel.loadDictionary("", new CountGateCallback(2) {
            @Override
            public void onThresholdReached() {
                if (accountModel != null && accountModel.getFormHelper() != null) {
                    showContent(showData);
                }
            }

            @Override
            public void onLoadFailure(RequestScheduler scheduler, boolean tokenInvalid) {
                // On failure, a dictionary that task 1 did return is kept on the model before the
                // default failure handling runs, so a partial load is not lost.
                if (scheduler instanceof SaxoStepTask) {
                    RequestTask dictionaryTask = scheduler.findTask(1);
                    Object result = (dictionaryTask == null) ? null
                            : dictionaryTask.getResult();
                    if (result instanceof SaxoDicConifg) {
                        accountModel.setDicConfig((SaxoDicConifg) result);
                    }
                }
                super.onLoadFailure(scheduler, tokenInvalid);

            }
        });
    }

    /**
     * Saves the model's current page data. Step pages trigger this through message 2, and the mask
     * retry for request 1 triggers it as well.
     */
    private void loadPageData(final boolean firstStart) {
        if (accountModel != null) {
            final SaxoPageData pageData = accountModel.getPageData();
            accountModel.saveData(pageData, new RequestListenerAdapter() {

                @Override
                public void onLoadSuccess(RequestScheduler scheduler, RequestTask completedTask,
                        boolean requestSuccess) {
                    // This flag is set on every success callback, whichever task completed and
                    // whether or not it succeeded.
                    SaxoFlowHelper.pendingCheck = true;
                    // Only a successful request 4 finishes the flow. The model is reset, and the
                    // result page gets the email read from the page data captured before the save
                    // began.
                    if (4 == completedTask.getRequestId() && completedTask.isSucceeded()) {
                        if (accountModel != null) {
                            accountModel.reset();
                        }
                        openResultPage(pageData.getValue(4));
                    }
                }
            });
        }
    }

    /**
     * With showData true the tab host is set up on tabcontent first. In every case a new step
     * adapter replaces the old one and selection returns to step 0, so a retry rebuilds the steps
     * from the model's current pages.
     */
    private void showContent(boolean showData) {
        if (showData) {
            tabFragment.setup(getChildFragmentManager(), android.R.id.tabcontent);
            tabHostSetUp = true;
        }
        tabFragment.setAdapter(new SaxoStepTabAdapter(this, accountModel.getPages()), 0);
        tabFragment.selectTab(0);
        // The login listener is created and registered only once per fragment, however many times
        // showContent runs, and onDestroy unregisters it.
        if (busListener == null) {
            busListener = new BusTarget() {

                @BusInterface("onLoginStateChanged")
                public void onLoginStatusChanged(boolean loggedin) {
                    if (!GarriraUtils.isContextAlive(getActivity())) {
                        return;
                    }
                    // A change to logged-in finishes the host activity. A logout is ignored, and
                    // nothing happens if the activity is already gone.
                    if (loggedin) {
                        getActivity().finish();
                    }
                }
            };
            EventBus2.getInstance().registerTarget(busListener);
        }
    }

    @Override
    public boolean onKeyBack(boolean activeEvent) {
        Fragment fragment = tabFragment.getCurrentFragment();
        // Back is offered to the current step when the event is active or the tab host is hidden,
        // and only if that step is a BaseFragment2. If the step does not consume it, this
        // fragment's default handling runs.
        if ((activeEvent || View.GONE == tabFragment.getVisibility()) && fragment instanceof BaseFragment2) {
            return ((BaseFragment2) fragment).onKeyBack(activeEvent) || super.onKeyBack(activeEvent);
        }
        return super.onKeyBack(activeEvent);
    }

    @Override
    public void onItemVisibilityChanged(TabPage tab, boolean visible, boolean focusRequested) {
        if (visible) {
            if (currentTab != tab) {
                // A null tab counts as index -1. For example, moving from step 0 to step 1 sends
                // both steps a message with what 3, arg1 0 and arg2 1: the old step first, then
                // the new one.
                int leaveTarget = currentTab == null ? -1 : currentTab.getTabIndex();
                int enterTarget = tab == null ? -1 : tab.getTabIndex();

                if (leaveTarget != enterTarget) {
                    if (currentTab != null) {
                        currentTab.handleMessage(this, Message.obtain(null,
                                3, leaveTarget, enterTarget));
                    }
                    tab.handleMessage(this,
                            Message.obtain(null, 3, leaveTarget, enterTarget));
                }
                currentTab = tab;
            }
        } else if (accountModel != null) {
            accountModel.cancelTasks();
        }
    }

    @Override
    public boolean handleMessage(TabPage who, Message message) {
        if (message == null)
            return true;
        // For message 1 the step's stored PageInfo data is put into obj (null if the model or page
        // is missing), and the same message is sent back to the asking step. For message 2 the
        // page data is saved. Other codes are ignored.
        if (message.what == 1) {
            PageInfo pageInfo = accountModel == null ? null : accountModel.getPageInfo(who
                    .getTabIndex());
            message.obj = pageInfo == null ? null : pageInfo.getData();
            who.handleMessage(this, message);
        } else if (message.what == 2) {
            loadPageData(false);
        }
        // Every message counts as handled, including null.
        return true;
    }

    @Override
    public boolean requestTab(int index, boolean focus) {
        // Returns false when there is no tab host. Otherwise the result is the tab host's animated
        // selection.
        if (tabFragment != null)
            return tabFragment.selectTabAnimated(index, focus);
        return false;
    }

    public SaxoFormHelper getAccountInfo() {
        // Returns null once onDestroy has released the model.
        return accountModel == null ? null : accountModel.getFormHelper();
    }

    /**
     * Created lazily by showContent and unregistered in onDestroy.
     */
    private BusTarget busListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (busListener != null) {
            EventBus2.getInstance().unregister(busListener);
        }

        // Tasks are cancelled before release, and the field is nulled so late callbacks skip the
        // model.
        if (accountModel != null) {
            accountModel.cancelTasks();
            accountModel.release();
            accountModel = null;
        }
    }

    protected void openResultPage(String email) {
        Bundle bundle = new Bundle();
        // The result page reads the email from this bundle key.
        bundle.putString(SaxoOpenAccountResult.EXTRA_EMAIL, email);
        JumpRouter.from(getActivity()).withArgs(bundle).open(SaxoOpenAccountResult.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the current step when there is one. Otherwise this fragment
        // handles them.
        Fragment child = tabFragment == null ? null : tabFragment.getCurrentFragment();
        if (child != null) {
            child.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackToTarget(BackModel sender) {
        // A null sender is ignored. A step that is a GarriraBaseFragmentV2 takes the event alone;
        // otherwise the default handling runs.
        if (sender != null) {
            Fragment child = tabFragment == null ? null : tabFragment.getCurrentFragment();
            boolean handler = false;
            if (child instanceof GarriraBaseFragmentV2) {
                ((GarriraBaseFragmentV2) child).onBackToTarget(sender);
                handler = true;
            }
            if (handler == false) {
                super.onBackToTarget(sender);
            }
        }
    }

    @Override
    public boolean requestDisallowLogScreen() {
        return true;
    }

}
