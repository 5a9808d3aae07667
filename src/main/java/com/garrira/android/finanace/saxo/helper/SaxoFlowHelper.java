/*
 * Static helpers behind the Saxo banner in the investment list. A banner refresh or click finds
 * the banner item whose type2 is "saxo", takes a cached SaxoStatus from its first entry's payload
 * or fetches one through request 2 of SaxoStepTask, and writes the status back into that payload
 * and the visible row. openStatus then routes to the Saxo login page, the opening steps or a
 * toast. checkRealNameAuth gates the request paths on the user's real-name flag.
 */
package com.garrira.android.finanace.saxo.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.IoUtils;
import com.garrira.android.finance.R;
import com.garrira.android.finanace.guider.FundGuiderView;
import com.garrira.android.finanace.saxo.model.SaxoStepTask;
import com.garrira.android.finanace.saxo.page.SaxoOpenAccountStepContainer;
import com.garrira.android.finanace.saxo.page.plugin.SaxoH5UiPlugin;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.saxo.SaxoStatus;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.loading.RequestBuilder;
import com.garrira.android.v2.app.common.loading.RequestListenerAdapter;
import com.garrira.android.v2.app.common.loading.RequestScheduler;
import com.garrira.android.v2.app.common.loading.RequestTask;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.model.BannerItem3;
import com.garrira.android.v2.app.finance.model.BannerModel;
import com.garrira.android.v2.app.finance.ui.adapter.InvestItemAdapter;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import java.util.ArrayList;
import java.util.HashMap;

public class SaxoFlowHelper {
    /**
     * Reads doc/political_definition.txt from assets and shows each line as one item in the guider
     * view over the fragment's root view. A failed read is only printed, and an empty file shows
     * nothing. String.split drops trailing empty strings, so a final newline adds no blank item.
     */
    public static void showPepIllustration(Fragment fragment, FundGuiderView guiderView, String title){
        String txt = null;
        try {
            txt = IoUtils.readString(fragment.getResources().getAssets().open
                    ("doc/political_definition.txt"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (txt != null && txt.length() > 0) {
            String[] strings = txt.split("\n");
            ArrayList<String> list = new ArrayList<>(strings.length);
            for (int i = 0; i < strings.length; i++) {
                list.add(strings[i]);
            }
            // The styling below reads the view that getGuiderView returns after this call. If
            // lay_guider_content is absent or not a LinearLayout, no styling is applied.
            guiderView.showFromList(fragment, (ViewGroup) fragment.getView(), title, list, "", null);
            int paddingX = 0;
            View root = guiderView.getGuiderView();
            View child = root == null ? null : root.findViewById(R.id.lay_guider_content);
            if (child instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) child;
                int count = layout.getChildCount();
                // Only the second child gets a 2dp top margin, so a single child changes nothing.
                if (count > 1) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getChildAt
                            (1).getLayoutParams();
                    lp.topMargin = DensityUtil.dpToPx(2f);
                }
                // Each TextView child gets 1.25 times line spacing and no extra pixels, since
                // paddingX is 0.
                for (int i = 0; i < count; i++) {
                    child = layout.getChildAt(i);
                    if (child instanceof TextView) {
                        ((TextView)child).setLineSpacing(paddingX, 1.25f);
                    }
                }
            }
        }
    }

    /**
     * Reset to false by onBannerClick and updateBannerStatus.
     */
    public static boolean pendingCheck = false;
    /**
     * Returns true only when the user's real-name flag equals "1", and returns at once without
     * waiting for the dialog. The dialog shows only with toast true, an unverified user and a live
     * context; it uses the default text when info is blank. GlobalApp.user and its info must be
     * set.
     */
    public static boolean checkRealNameAuth(final Context context, String info, boolean toast) {
        boolean status = "1".equals(GlobalApp.user.getInfo().getRealNameFlag());
        if (!status && toast && GarriraUtils.isContextAlive(context)) {
            AlertHelper.newBuilder(context).setMessage(StringUtils.isBlank(info)
                    ? "您未完成实名认证，无法进行交易" : info).setButtons
                    ("取消", "立即认证").setListener(new AlertHelper
                    .AlertActionListener() {
                @Override
                public void onAlertAction(AlertBuilder builder, int which) {
                    if (which == 4) {//goto real-name
                        // The verification screen is looked up by name through BusFacade, and the
                        // tap does nothing when no class comes back.
                        Class cls = BusFacade.getTargetClass("InvestPrepareActivity");
                        if (cls != null) {
                            JumpRouter.with(context).start(cls);
                        }
                    }
                }
            }).show();
        }
        return status;
    }

    /**
     * Redraws the saxo banner's status and does nothing without a saxo banner. Example: with
     * forceUpdate false and a cached status, no request is made and the cached status is redrawn.
     * With forceUpdate true for a valid, verified user, request 2 is sent and the redraw waits for
     * its callback.
     */
    public static void refreshBanner(final ListView listView, InvestItemAdapter adapter, boolean
            forceUpdate) {
        SaxoStatus status = null;
        BannerItem3 item = null;
        int count = adapter == null ? 0 : adapter.getCount();
        boolean hasBanner = false;
        for (int i = 0; i < count; i++) {
            if (adapter.getItem(i) instanceof BannerItem3) {
                item = (BannerItem3) adapter.getItem(i);
                if ("saxo".equals(item.getType2())) {
                    hasBanner = true;
                    break;
                }
                // Cleared so that after the loop, item refers only to a saxo banner and never to
                // another BannerItem3 seen earlier.
                item = null;
            }
        }
        if (item != null && item.getData() instanceof BannerModel) {
            BannerModel model = (BannerModel) item.getData();
            if (model.entries != null && model.entries.size() > 0) {
                // Any payload type other than SaxoStatus counts as no cache.
                if (model.entries.get(0).payload instanceof SaxoStatus) {
                    status = (SaxoStatus) model.entries.get(0).payload;
                }
            }
        }
        if (hasBanner) {
            // With toast false the check stays silent. An invalid or unverified user skips the
            // request, and the banner is redrawn with the cached status, which may be null.
            if (FinanceUtils.isCurrentUserValid() && checkRealNameAuth(listView.getContext(), null, false)) {
                if (forceUpdate || status == null) {
                    RequestBuilder.create(new SaxoStepTask(GarriraUtils
                            .findActivityContext(listView.getContext()))).setMessage
                            (null).addTask(2, "saxo_status")
                            .setInterruptible(false).executeWith(false, new
                            RequestListenerAdapter() {
                                @Override
                                public void onLoadFailure(RequestScheduler scheduler, boolean cancelled) {
                                    // The banner is touched only if the activity is still alive
                                    // and task 2 holds a SaxoStatus.
                                    RequestTask task = scheduler.findTask(2);
                                    if (listView != null && GarriraUtils.isContextAlive
                                            (GarriraUtils
                                                    .findActivityContext(listView.getContext()))
                                            && task != null && task.getResult()
                                            instanceof SaxoStatus) {
                                        updateBannerStatus(listView, (SaxoStatus) task
                                                .getResult());
                                    }
                                }
                            });
                    // Returns so the stale status is not drawn before the request finishes.
                    return;
                }
            }
            updateBannerStatus(listView, status);
        }
    }

    /**
     * For a valid user with a cached, non-empty status, this opens straight away. Otherwise it
     * fetches a fresh status, updates the banner and opens from it.
     */
    public static void onBannerClick(final ListView listView, final BannerModel.BannerEntry entry) {
        pendingCheck = false;
        if(FinanceUtils.isCurrentUserValid() && entry.payload instanceof SaxoStatus && !((SaxoStatus)entry.payload).isStatusEmpty()){
            openStatus(listView.getContext(), (SaxoStatus) entry.payload);
        } else {
            RequestBuilder.create(new SaxoStepTask(GarriraUtils.findActivityContext(listView.getContext()))).setMessage("")
                    .addTask(2, "saxo_status")
                    .executeWith(true, new RequestListenerAdapter() {
                        // Once onCancelled sets this, the later result of this request is ignored.
                        boolean stopped = false;
                        @Override
                        protected void onCancelled(RequestScheduler scheduler, boolean cancelled) {
                            super.onCancelled(scheduler, cancelled);
                            //未实名认证时不再处理加载结果
                            if (!checkRealNameAuth(listView.getContext(), null, true)) {
                                stopped = true;
                            }
                        }

                        @Override
                        public void onLoadFailure(RequestScheduler scheduler, boolean cancelled) {
                            if (listView != null && !stopped && GarriraUtils.isContextAlive(GarriraUtils
                                    .findActivityContext(listView.getContext()))) {
                                RequestTask task = scheduler.findTask(2);
                                if (task != null && task.getResult() instanceof SaxoStatus) {
                                    SaxoStatus status = (SaxoStatus) task.getResult();
                                    updateBannerStatus(listView, status);
                                    // The banner is updated first, so it shows the new status even
                                    // when openStatus only toasts or does nothing.
                                    openStatus(listView.getContext(), status);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Stores status, even a null one, in the first entry of the first saxo banner, then redraws
     * that row if it is on screen.
     */
    private static void updateBannerStatus(ListView listView, SaxoStatus status) {
        int count = 0;
        pendingCheck = false;
        ListAdapter adapter = listView.getAdapter();
        // The ListView may wrap the adapter, for example for headers. Unwrapping stops at the
        // first InvestItemAdapter, and if there is none, nothing changes.
        while (adapter instanceof WrapperListAdapter && !(adapter instanceof InvestItemAdapter)) {
            adapter = ((WrapperListAdapter)adapter).getWrappedAdapter();
        }
        if (adapter instanceof InvestItemAdapter) {
            InvestItemAdapter investItemAdapter = (InvestItemAdapter)adapter;
            count = investItemAdapter.getCount();
            for (int i = 0; i < count; i++) {
                if (investItemAdapter.getItem(i) instanceof BannerItem3) {
                    BannerItem3 item = (BannerItem3) investItemAdapter.getItem(i);
                    if ("saxo".equals(item.getType2())) {
                        if (item.getData() instanceof BannerModel) {
                            BannerModel model = (BannerModel) item.getData();
                            if (model.entries != null && model.entries.size() > 0) {
                                model.entries.get(0).payload = status;
                            }
                        }
                        break;
                    }
                }
            }
            // Only attached child rows are scanned, so for an off-screen saxo row the status is
            // kept only in the model payload set above.
            count = listView.getChildCount();
            for (int i = 0; i < count; i++) {
                Object tag = listView.getChildAt(i).getTag();
                if (tag instanceof BannerItem3.BannerViewHolder) {
                    BannerItem3.BannerViewHolder viewHolder = (BannerItem3.BannerViewHolder) tag;
                    if ("saxo".equals(viewHolder.getType())) {
                        viewHolder.showStatus(status);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Routes on status, which must be non-null. Second-generation ID: if opened, go to the login
     * page; if not opening, failed or opened, empty the status and start the opening steps; if
     * opening or failed, do nothing. Otherwise a toast shows not2ndGenIDMessage, or a default text
     * when it is blank.
     */
    public static void openStatus(Context context, SaxoStatus status) {
        logEvent("finance_list", "saxo_entry", "status", status.getStatus());
        if (status.is2ndGenID()) {
            if (!status.isOpenning() && !status.isOpenFailed()) {
                if (status.isOpened()) {
                    openSaxoLogin(context, status.saxoLoginUrl);
                } else {
                    // Emptying the shared payload makes the next banner click fetch a fresh status
                    // instead of reusing this one.
                    status.setStatusEmpty();
                    JumpRouter.with(context).to(SaxoOpenAccountStepContainer.class).start(CommonActivity.class);
                }
            }
        } else if (StringUtils.isBlank(status.not2ndGenIDMessage)) {
            Toasts.showText("当前仅支持持有中国大陆二代身份证用户开户");
        } else {
            Toasts.showText(status.not2ndGenIDMessage);
        }
    }

    public static void openUrl(Context context, String url) {
        openSaxoLogin(context, url);
    }

    /**
     * Opens ThirdH5Fragment with the URL, a fixed title, a screen name and SaxoH5UiPlugin. A Class
     * object is Serializable, so it fits in the bundle.
     */
    public static void openSaxoLogin(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(ThirdH5Fragment.URL_KEY, url);
        bundle.putString(ThirdH5Fragment.TITLE_KEY, "盛宝银行");
        bundle.putString("KEY_SCREEN_NAME", "saxo_login");
        bundle.putSerializable("key_ui_plugin", SaxoH5UiPlugin.class);
        JumpRouter.with(context).withBundle(bundle).to(ThirdH5Fragment.class).start(CommonActivity.class);
    }

    public static void trackEvent(String category, String title, String ... args) {
        logEvent(category, title, args);
    }

    /**
     * Reads args as key/value pairs: args[0] maps to args[1], args[2] to args[3], and so on. An
     * odd last argument is dropped, and fewer than two add nothing. Example: ("finance_list",
     * "saxo_entry", "status", "2") gives {category=finance_list, title=saxo_entry, status=2}. A
     * later duplicate key overwrites the earlier value, including category or title.
     */
    public static void logEvent(String category, String title, String ... args) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("category", category);
        data.put("title", title);
        if (args != null && args.length > 1) {
            for (int i = 1; i < args.length; i += 2) {
                data.put(args[i - 1], args[i]);
            }
        }
        EventTracker.trackEvent("category", "title", null, null, data);
    }
}
