/*
 * Holds the three-page Saxo account-opening form and runs its requests. Pages 1 and 2 use
 * SaxoOpenAccountStep12 and page 3 uses SaxoOpenAccountStep3. Each PageInfo's data is loaded and
 * saved locally through a SaxoPageTask, while the dictionary config and the final open request go
 * through a SaxoStepTask. One task of each kind is kept, and starting a new one releases the
 * previous one. After release, pages is null, so the page methods that check it do nothing.
 */
package com.garrira.android.finanace.saxo.model;

import android.app.Activity;

import com.garrira.android.finanace.saxo.model.entity.PageInfo;
import com.garrira.android.finanace.saxo.model.entity.SaxoPageData;
import com.garrira.android.finanace.saxo.page.SaxoOpenAccountStep12;
import com.garrira.android.finanace.saxo.page.SaxoOpenAccountStep3;
import com.garrira.android.finanace.saxo.page.picker.CountGateCallback;
import com.garrira.android.v2.app.api.entity.saxo.SaxoDicConifg;
import com.garrira.android.v2.app.common.loading.RequestBuilder;
import com.garrira.android.v2.app.common.loading.RequestListenerAdapter;
import com.garrira.android.v2.app.common.loading.RequestTask;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 数据开户配置和数据请求管理
 */
public class SaxoPageManager {
    SaxoFormHelper dicConfig = null;
    SaxoStepTask stepTask = null;
    SaxoPageTask pageTask = null;
    /**
     * A null constructor argument leaves its reference null, and tasks then get a null activity or
     * no mask view.
     */
    WeakReference<Activity> activityRef = null;
    WeakReference<GarriraMaskView> maskViewRef = null;
    ArrayList<PageInfo> pages = null;
    public SaxoPageManager(Activity activity, GarriraMaskView maskView, String mobile) {
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        if (maskView != null) {
            maskViewRef = new WeakReference<>(maskView);
        }
        pages = new ArrayList<>(3);
        pages.add(new PageInfo(1, mobile, SaxoOpenAccountStep12.class));
        pages.add(new PageInfo(2, mobile, SaxoOpenAccountStep12.class));
        pages.add(new PageInfo(3, mobile, SaxoOpenAccountStep3.class));
    }

    public void setDicConfig(SaxoDicConifg config) {
        // Replaces any earlier helper. getFormHelper returns null until this is called and again
        // after release.
        dicConfig = new SaxoFormHelper(config);
    }

    /**
     * 检查开户数据表单是否有改动
     *
     * @param data  数据
     * @param clear 查询后清除标志
     * @return 有改变返回true，无改变返回false
     */
    public boolean hasChanges(SaxoPageData data, boolean clear) {
        // A page with no data counts as unchanged. Otherwise clear is passed on to consumeChanges.
        return data == null ? false : data.consumeChanges(clear);
    }

    /**
     * 数据开户表单帮助
     *
     * @return 数据开户表单帮助类
     */
    public SaxoFormHelper getFormHelper() {
        return dicConfig;
    }

    /**
     * 获取所有页面管理
     *
     * @return 页面管理
     */
    public ArrayList<PageInfo> getPages() {
        return pages;
    }

    /**
     * 获取指定页面管理
     *
     * @param pageID 页面编号
     * @return 页面信息
     */
    public PageInfo getPageInfo(int pageID) {
        // pageID is a list index, not a page id. getPageInfo(0) returns page id 1, and getPageInfo(3)
        // returns null.
        return pages == null || pageID < 0 || pageID >= pages.size() ? null : pages.get(pageID);
    }

    /**
     * 收集待请求或提交的数据
     *
     * @return 表单数据
     */
    public SaxoPageData getPageData() {
        // Merges each page's data into one new object through copyTo, in page order 1, 2, 3. Pages
        // without data add nothing, and after release the result is empty.
        SaxoPageData data = new SaxoPageData();
        if (pages != null) {
            for (PageInfo info : pages) {
                if (info.getData() != null) {
                    info.getData().copyTo(data);
                }
            }
        }
        return data;
    }

    /**
     * 加载已有数据和新配置的数据
     *
     * @param message  加载中提示信息
     * @param callback 加载回调
     */
    public void loadDictionary(CharSequence message, CountGateCallback callback) {
        // Starts the config load and the page load with the same callback. Any request that could
        // not start is reported at once as a cancelled failure, so the callback hears about both.
        if (pages != null) {
            boolean configStatus = loadConfig(message, callback);
            boolean pagesStatus = loadPages(message, callback);
            if (!configStatus) {
                callback.onLoadFailure(stepTask, true);
            }
            if (!pagesStatus) {
                callback.onLoadFailure(pageTask, true);
            }
        }
    }

    /**
     * 保存修改了的页面数据
     *
     * @return 返回true表示发送了保存请求，否则无需要保存的则返回false;
     */
    public boolean savePendingPages() {
        boolean status = false;
        if (pages != null) {
            RequestBuilder builder = RequestBuilder.create(new SaxoPageTask(null, false)).setModal(true);
            for (PageInfo info : pages) {
                if (info != null && hasChanges(info.getData(), true)) {
                    // Only changed pages are queued, and hasChanges has already cleared their
                    // flags. With no changed page the builder holds no task, so runPageTask
                    // returns false and leaves the current page task alone.
                    builder.addTask(info.getPageId(), "save_page " + info.getPageId());
                    // The tag set right after addTask is the PageInfo that PageRunnable reads back
                    // through getData().
                    builder.setInterruptible(false).setTag(info);
                }
            }
            status = runPageTask((SaxoPageTask) builder.build());
        }
        return status;
    }

    /**
     * 保存所有的页面数据
     *
     * @return 返回true表示已发送保存请求，否则返回false无可保存数据
     */
    public boolean saveAllPages() {
        boolean status = false;
        if (pages != null) {
            RequestBuilder builder = RequestBuilder.create(new SaxoPageTask(null, false)).setModal(true);
            for (PageInfo info : pages) {
                // Pages without data are skipped.
                if (info != null && info.getData() != null) {
                    //清空原有数据
                    info.setData(null);
                    builder.addTask(info.getPageId(), "save_page " + info.getPageId());
                    builder.setInterruptible(false).setTag(info);
                }
            }
            status = runPageTask((SaxoPageTask) builder.build());
        }
        return status;
    }

    /**
     * 提交盛宝开户请求
     *
     * @param data 盛宝开户数据
     * @return 返回true表示向服务器发送了请求，返回false表示出错
     */
    public boolean saveData(SaxoPageData data, RequestListenerAdapter listener) {
        GarriraMaskView maskView = maskViewRef == null ? null : maskViewRef.get();
        Activity activity = activityRef == null ? null : activityRef.get();
        // Request 4 is the open-account call in SaxoStepTask, which reads the SaxoPageData from
        // the tag.
        RequestBuilder builder = RequestBuilder.create(new SaxoStepTask(activity)).setModal(true)
                .setMessage("").setListener(listener).addTask(4, "open")
                .setTag(data).setMaskView(maskView);
        if (maskView != null) {
            // Ties the mask view to request 4, the id just added.
            maskView.setCurrentRequestID(4);
        }
        // cancel is true here and false for the config load; runStep forwards it to sendRequests.
        return runStep((SaxoStepTask) builder.build(), true);
    }

    /**
     * 加载页面数据
     *
     * @param message  加载信息
     * @param listener 加载回调
     * @return 返回true表示已开始加载，否则返回false
     */
    public boolean loadPages(CharSequence message, RequestListenerAdapter listener) {
        Activity activity = activityRef == null ? null : activityRef.get();
        RequestBuilder builder = RequestBuilder.create(new SaxoPageTask(activity, true)).setModal(true)
                .setMessage(message).setListener(listener);
        for (PageInfo info : pages) {
            if (info != null) {
                // Each page is loaded under its page id, so the ids are 1, 2 and 3.
                builder.addTask(info.getPageId(), "load_page " + info.getPageId());
                builder.setInterruptible(false).setTag(info);
            }
        }
        return runPageTask((SaxoPageTask) builder.build());
    }

    /**
     * 加载开户配置
     *
     * @param message  加载信息
     * @param listener 加载回调
     * @return 返回true表示向服务器发送了请求，否则返回false
     */
    public boolean loadConfig(CharSequence message, RequestListenerAdapter listener) {
        Activity activity = activityRef == null ? null : activityRef.get();
        GarriraMaskView maskView = maskViewRef == null ? null : maskViewRef.get();
        RequestBuilder builder = RequestBuilder.create(new SaxoStepTask(activity))
                .setModal(true).setMessage(message).setListener(listener);
        // Request 1 is the data dictionary query in SaxoStepTask.
        builder.addTask(1, "config", false).setMaskView(maskView);
        if (maskView != null) {
            maskView.setCurrentRequestID(1);
        }
        return runStep((SaxoStepTask) builder.build(), false);
    }

    /**
     * When the new task has no requests, this returns false and keeps the current step task.
     * Otherwise it releases the old task before replacing it.
     */
    private boolean runStep(SaxoStepTask task, boolean cancel) {
        boolean status = false;
        if (task != null && task.getCount() > 0) {
            if (stepTask != null) {
                stepTask.release();
            }
            stepTask = task;
            status = stepTask.sendRequests(cancel, new RequestTask[0]);
        }
        return status;
    }

    /**
     * Same replacement rule as runStep, applied to page tasks.
     */
    private boolean runPageTask(SaxoPageTask task) {
        boolean status = false;
        if (task != null && task.getCount() > 0) {
            if (pageTask != null) {
                pageTask.release();
            }
            pageTask = task;
            status = pageTask.start(new RequestTask[0]);
        }
        return status;
    }

    /**
     * Clears every page's stored data once the account request has gone through, so the next flow
     * starts empty.
     */
    public void reset() {
        saveAllPages();
    }

    /**
     * Stops the running dictionary/open request and a running page load. A running page save is
     * left to finish, so no edited page is lost.
     */
    public void cancelTasks() {
        if (stepTask != null && stepTask.isRunning()) {
            stepTask.reset();
        }
        if (pageTask != null && pageTask.isLoadMode() && pageTask.isRunning()) {
            pageTask.reset();
        }
    }

    /**
     * The page task is released only in load mode, while running, or when idle, but the field is
     * dropped in every case.
     */
    public void release() {
        if (pages != null) {
            pages.clear();
            pages = null;
        }
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        if (stepTask != null) {
            stepTask.release();
            stepTask = null;
        }
        if (pageTask != null && (pageTask.isLoadMode() || pageTask.isRunning() || pageTask
                .isIdle())) {
            pageTask.release();
        }
        pageTask = null;
        dicConfig = null;
    }
}
