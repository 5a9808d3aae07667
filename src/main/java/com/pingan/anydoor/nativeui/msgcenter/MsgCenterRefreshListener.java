/*
 * Bridges XListView footer callbacks to the owning MsgCenterView: each load-more request builds a
 * new MsgCenterLoadTask bound to that owner and runs it, through NBSAsyncTaskInstrumentation when
 * the task is an AsyncTask. The owner is set only by the one-argument constructor.
 */
package com.pingan.anydoor.nativeui.msgcenter;

import android.os.AsyncTask;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.pingan.anydoor.nativeui.msgcenter.xlistview.XListView;

public class MsgCenterRefreshListener implements XListView.XListViewFooterListener {
    private static int PAGE_SIZE = 10;
    private static int defaultOffset = 0;
    private static int pendingCount = 0;
    private static int scrollDuration = 250;
    private static int shortDuration = 200;
    private static int stateCollapsed = 1;
    private static int stateDownloadCenter = 5;
    private static int stateExpanded = 1;
    private static int stateLoading = 3;
    MsgCenterView owner;
    private static float scrollFactor = 1.1f;

    MsgCenterRefreshListener(MsgCenterView owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadMore() {
        // Creating the inner task with owner.new needs a non-null owner.
        MsgCenterView.MsgCenterLoadTask loadTask = this.owner.new MsgCenterLoadTask();
        Void[] params = new Void[0];
        if (!(loadTask instanceof AsyncTask)) {
            loadTask.execute(params);
        } else {
            NBSAsyncTaskInstrumentation.execute((AsyncTask) loadTask, params);
        }
    }

    public MsgCenterRefreshListener() {
    }
}
