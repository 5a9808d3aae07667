/*
 * Collects a batch of RequestTask objects and display settings through chained calls, then hands
 * them to a LoadingRequestPresenter in build. Per-task setters only record a value and raise
 * dirty. applyPending copies those values onto the most recently added task when the next addTask
 * or build runs, then resets them to their defaults. build passes the listener, message and modal
 * flag to the presenter, hands over the task array, and then clears the builder's references.
 * execute and executeWith force modal on, build, and call sendRequests with an empty array.
 */
package com.garrira.android.v2.app.common.loading;

import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求列表的Builder，可以链式添加{@link #addTask(int, String)},最后调用{@link #build()}
 */
public class RequestBuilder {
    private boolean cancelable = false;
    private boolean showLoading = false;
    private boolean modal = false;

    private CharSequence hint = null;//任务提示
    private CharSequence message;           //加载提示内容

    /**
     * Pending per-task values consumed by applyPending. dirty means one was set since the last
     * apply. taskAdded means the last addTask really appended, so values set after a duplicate
     * addTask are dropped rather than landing on an earlier task.
     */
    private boolean useCache = false;
    private boolean dirty = false;
    private boolean taskAdded = false;
    private boolean interruptible = true;
    private boolean persistent;
    private Object tag = null;
    private GarriraMaskView maskView;

    private List<RequestTask> pendingTasks = null;
    private LoadingRequestPresenter chain;
    private RequestListenerAdapter listener = null; //加载结果监听器

    //附加到最后添加的任务上的属性
    protected int requestCode = -1;
    protected boolean background = false;


    /**
     * A null presenter is rejected here because build uses chain without checking it.
     */
    private RequestBuilder(LoadingRequestPresenter chain) {
        this.chain = chain;
        if (this.chain == null) {
            throw new IllegalArgumentException("RequestTree shout not be null");
        }
    }

    public static RequestBuilder create(LoadingRequestPresenter chain) {
        return new RequestBuilder(chain);
    }

    /**
     * @return 创建对象<cTaskList>
     */
    public RequestBuilder setModal(boolean modal) {
        this.modal = modal;
        return this;
    }


    /**
     * 设置加载状态的显示文字
     *
     * @return 创建对象<cTaskList>
     */
    public RequestBuilder setMessage(CharSequence msg) {
        this.message = msg;
        return this;
    }


    /**
     * 设置请求结果监听器
     *
     * @return 创建对象<cTaskList>
     */
    public RequestBuilder setListener(RequestListenerAdapter listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置最后添加任务的提示开关，只对新添加的任务有效
     *
     * @param interruptible true 可以
     * @return 创建对象<cTaskList>
     */
    public RequestBuilder setInterruptible(boolean interruptible) {
        this.interruptible = interruptible;
        dirty = true;
        return this;
    }

    /**
     * 设置最后添加任务的附加数据
     *
     * @param status 附加数据
     * @return 创建对象<cTaskList>
     */
    public RequestBuilder setTag(Object status) {
        this.tag = status;
        dirty = true;
        return this;
    }


    /**
     * 是否要缓存，只对新添加的任务有效
     *
     * @param isLock 是否使用缓存
     * @return 创建对象<cTaskList>
     */
    public RequestBuilder setUseCache(boolean isLock) {
        this.useCache = isLock;
        dirty = true;
        return this;
    }


    /**
     * 配置全屏剪影页面，只对新添加的任务有效
     *
     * @param maskView 配置
     * @return 创建对象<cTaskList>
     */
    public RequestBuilder setMaskView(GarriraMaskView maskView) {
        this.maskView = maskView;
        dirty = true;
        return this;
    }


    public RequestBuilder setPersistent(boolean persistent) {
        this.persistent = persistent;
        dirty = true;
        return this;
    }

    public RequestBuilder setRequestCode(int requestCode, boolean flag) {
        this.requestCode = requestCode;
        this.background = flag;
        dirty = true;
        return this;
    }


    /**
     * Runs before each new task is appended and again at build, so values set after addTask(A)
     * land on A. For example, addTask(1).setTag(x).addTask(2) gives task 1 the tag x. When
     * taskAdded is false (no task yet, or the last addTask was a duplicate), the values are
     * discarded. In both cases they return to their defaults.
     */
    private void applyPending() {
        if (dirty) {
            if (taskAdded && this.pendingTasks != null && this.pendingTasks.size() > 0) {
                RequestTask task = this.pendingTasks.get(this.pendingTasks.size() - 1);
                task.attachToId(requestCode, background);
                task.setCacheable(useCache);
                task.setTipsEnabled(interruptible);
                task.setMessage(hint, persistent);
                task.setMaskView(maskView);
                task.setData(tag);
            }
            requestCode = -1;
            tag = null;
            interruptible = true;
            useCache = false;
            persistent = false;
            background = false;
            dirty = false;
            maskView = null;
        }
    }

    /**
     * 添加要执行的任务，任务会封装成{@link RequestTask}
     *
     * @param requestId 接口类型ID
     * @param hint      接口说明
     * @param useCache  是否使用缓存
     * @return 添加
     */
    public RequestBuilder addTask(int requestId, String hint, boolean useCache) {
        // A requestId already in the list is not appended again; the loop stops at the first
        // match.
        boolean taskAdd = true;
        int index = (this.pendingTasks == null ? 0 : this.pendingTasks.size());

        for (int i = 0; i < index; i++) {
            //已有相同requestId的任务时不再添加
            if (this.pendingTasks.get(i).requestId == requestId) {
                taskAdd = false;
                break;
            }
        }

        // Must run before the append below, otherwise the pending values would go to the new task
        // instead of the previous one.
        applyPending();

        if (taskAdd) {
            if (this.pendingTasks == null) {
                this.pendingTasks = new ArrayList<>(4);
            }
            this.pendingTasks.add(new RequestTask(requestId, hint));
        }

        // Records whether this call appended, which decides whether later setters can reach a
        // task.
        taskAdded = taskAdd;
        // Set after applyPending, so the cache flag stays pending and is copied onto this new task
        // at the next addTask or build.
        if (useCache) {
            dirty = true;
            this.useCache = true;
        }

        return this;
    }

    public RequestBuilder addTask(int requestId, String hint) {
        return addTask(requestId, hint, false);
    }


    /**
     * Unchecked cast: the caller chooses T, and a mismatch shows up as a ClassCastException where
     * the result is used.
     */
    public <T extends LoadingRequestPresenter> T build() {
        LoadingRequestPresenter chat = this.chain;//类数据，被清空了
        chat.setListener(this.listener);
        chat.setSkipContextCheck(showLoading);
        chat.setLoadingMessage(this.message, this.cancelable);
        chat.setModal(this.modal);

        // applyPending runs only when there are tasks, since with none there is nothing to attach
        // pending values to.
        int size = pendingTasks == null ? 0 : pendingTasks.size();
        if (size > 0) {
            applyPending();
            chat.setTasks(pendingTasks.toArray(new RequestTask[size]));
        }

        // Clearing chain makes the builder one-shot, because a second build has no presenter to
        // configure.
        listener = null;
        message = null;
        chain = null;
        taskAdded = false;

        if (pendingTasks != null) {
            pendingTasks.clear();
            pendingTasks = null;
        }
        return (T) chat;
    }


    /**
     * 构建并发起请求
     *
     * @param force 传给sendRequests的参数
     * @return 是否请求已发出
     */
    public boolean execute(boolean force) {
        // Always modal, whatever setModal received earlier.
        return this.setModal(true).build().sendRequests(force, new RequestTask[0]);
    }

    /**
     * 设置监听器后构建并发起请求
     *
     * @param listener 请求监听器，为null时不替换
     * @return 是否请求已发出
     */
    public boolean executeWith(boolean force, RequestListenerAdapter listener) {
        if (listener != null) {
            this.setListener(listener);
        }
        return this.setModal(true).build().sendRequests(force, new RequestTask[0]);
    }
}
