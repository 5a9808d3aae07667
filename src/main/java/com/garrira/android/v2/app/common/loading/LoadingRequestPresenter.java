/*
 * Adds a progress dialog over a weakly held Activity, and an optional login gate, to a request
 * scheduler. sendRequests checks the scheduler state, then either starts at once or opens the
 * login page and starts the same tasks after a successful login, cancelling otherwise. runTask
 * wraps each RequestTask in a ListenerRequest network callback kept in pendingRequests by id. When
 * a response arrives, the entry is removed and the task goes to handleResult, or the chain is
 * cancelled if the context is gone. The lifecycle overrides show or hide the dialog through
 * toggleLoading, and dismissLoading detaches pending callbacks.
 */
package com.garrira.android.v2.app.common.loading;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.ui.widget.ProgressDialogController;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

// 带加载框和登录检查的请求调度器
public abstract class LoadingRequestPresenter extends RequestScheduler {
    /**
     * Holds the result of findActivityContext weakly. It stays null when the constructor gets a
     * null context; then isContextActive reports true and toggleLoading does nothing.
     */
    protected WeakReference<Context> contextRef = null;
    protected CharSequence loadingMessage = null;
    /**
     * The cancel listener only cancels the chain when this is set. Whether start shows the dialog
     * depends on loadingMessage alone.
     */
    protected boolean showLoading = false;
    /**
     * When true, isContextActive returns true without looking at the context, so results are still
     * delivered after the Activity dies.
     */
    protected boolean skipContextCheck = false;
    protected boolean modal = false;
    /**
     * 判断加载框是否正在显示
     */
    protected boolean loadingShown = false;

    /**
     * Callbacks whose response has not arrived yet, keyed by task requestId. A second task with
     * the same id replaces the earlier entry. Each callback removes itself on delivery, and
     * dismissLoading empties the rest.
     */
    protected final WeakHashMap<Integer, RequestListener> pendingRequests = new WeakHashMap(4);
    /**
     * Runs when the dialog is cancelled. It always clears loadingShown, but cancels the chain only
     * if loading was enabled and isRunning() reports false, passing whether the context is still
     * active.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (logTag != null) {
                log("\n\u52a0\u8f7d:\u52a0\u8f7d\u6846\u5df2\u7ecf\u6d88\u5931");
            }
            loadingShown = false;
            if (!isRunning() && showLoading) {
                cancel(isContextActive());
            }
        }
    };

    /**
     * The callback gets the Activity only when the stored context is one, else null; this feeds
     * its LoadingOptions.
     */
    protected <T extends JsonModel> RequestListener.ListenerRequest<T> runTask(RequestTask requestTask) {
        Context context = this.contextRef == null ? null : this.contextRef.get();

        RequestListener.ListenerRequest<T> listenerRequestTask = new RequestListener.ListenerRequest<T>(context instanceof Activity ? (Activity) context : null, requestTask) {
            @Override
            public void onRequestResult(RequestListener listenerRequest, RequestTask requestTask) {
                // Removed before handling, so the map holds only callbacks that are still waiting.
                pendingRequests.remove(requestTask.requestId);
                if (isContextActive()) {
                    handleResult(requestTask);
                } else {
                    // With a dead context, a delivered result becomes cancel(false) instead of a
                    // handleResult call.
                    LoadingRequestPresenter.this.cancel(false);
                }
            }
        };
        pendingRequests.put(requestTask.requestId, listenerRequestTask);
        return listenerRequestTask;
    }

    private boolean isContextActive() {
        // Short-circuits to true when the check is skipped or no context was ever given. Otherwise
        // it asks GarriraUtils about the current referent, which may be null once collected.
        return (skipContextCheck || this.contextRef == null) || GarriraUtils.isContextAlive(this.contextRef.get());
    }

    /**
     * The unchecked cast to T lets subclass calls chain. Choosing a T that the object is not fails
     * with ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    public <T extends LoadingRequestPresenter> T setLoadingMessage(CharSequence loadingMessage, boolean loadingEnabled) {
        this.loadingMessage = loadingMessage;
        this.showLoading = loadingEnabled;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends LoadingRequestPresenter> T setSkipContextCheck(boolean skipContextCheck) {
        this.skipContextCheck = skipContextCheck;
        return (T) this;
    }

    /** A modal chain's loading dialog can't be cancelled by the user. */
    @SuppressWarnings("unchecked")
    public <T extends LoadingRequestPresenter> T setModal(boolean modal) {
        this.modal = modal;
        return (T) this;
    }

    /** Puts the tasks in the chain ahead of the start, children under their parents. */
    @SuppressWarnings("unchecked")
    public <T extends LoadingRequestPresenter> T setTasks(RequestTask... requestTasks) {
        resolveDependencies(requestTasks);
        return (T) this;
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    /**
     * Does nothing unless the context is an alive Activity, so loadingShown keeps its value
     * otherwise. Within this class only start passes true, and only with a non-null message, so
     * String.valueOf never shows the text "null" here.
     */
    protected final void toggleLoading(boolean loading, CharSequence mess) {
        Context context = getContext();
        if (context != null && GarriraUtils.isContextAlive(context)) {
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }

            if (activity == null) {
                return;
            }

            if (loading) {
                ProgressDialogController.ProgressParams progressParams = new LoadingHelper.Builder()
                        .setActivity(activity)
                        .setText4(String.valueOf(mess))
                        .setCancelable(!modal)
                        .setCancelListener(cancelListener)
                        .build();

                LoadingHelper.getInstance().showWithParams(progressParams);
                this.loadingShown = true;
                if (logTag != null) {
                    log("\n\u52a0\u8f7d:\u8bf7\u6c42\u663e\u793a\u52a0\u8f7d\u6846");
                }
            } else {
                if (logTag != null) {
                    log("\n\u52a0\u8f7d:\u8bf7\u6c42\u9690\u85cf\u52a0\u8f7d\u6846");
                }
                this.loadingShown = false;
                LoadingHelper.getInstance().dismiss(activity);
            }
        }
    }

    /**
     * Returns false when released, when neither idle nor running, or when there is nothing to run
     * (no queued tasks and no arguments). When a login page opens, it returns true at once, though
     * the tasks start only after login succeeds.
     */
    public final boolean sendRequests(boolean needLogin, RequestTask... requestTasks) {
        boolean canStart = !isReleased() && (isIdle() || isRunning()) && (tasks.size() > 0 || (requestTasks != null && requestTasks.length > 0));
        if (canStart) {
            Context context;
            if (!needLogin || FinanceUtils.isCurrentUserValid()) {
                if (needLogin && (listener instanceof RequestListenerAdapter)) {
                    ((RequestListenerAdapter) listener).onCancelled(this, false);
                }
                canStart = start(requestTasks);
            } else {
                // Without a context no login page can open, so the chain is cancelled and false is
                // returned.
                context = getContext();
                if (context == null) {
                    if (logTag != null) {
                        log("\n\u767b\u5f55:...\u6ca1\u6709\u4e0a\u4e0b\u6587\uff0c\u76f4\u63a5\u53d6\u6d88\u6240\u6709\u8bf7\u6c42");
                    }
                    cancel(false);
                    canStart = false;
                } else {
                    if (logTag != null) {
                        log("\n\u767b\u5f55:...\u767b\u5f55\u4e2d");
                    }
                    LoginNavigator.openLoginPage(context, new LoginStateListener() {
                        @Override
                        public void onLoginResult(LoginResult loginResult) {
                            // Only result code 1 with a still-alive context counts as success. Any
                            // other code, or a dead context, cancels with cancelledByContext set
                            // to true.
                            if (loginResult.resultCode == 1 && GarriraUtils.isContextAlive(context)) {
                                if (logTag != null) {
                                    log("\n\u767b\u5f55:...\u767b\u5f55\u6210\u529f");
                                }
                                if (listener instanceof RequestListenerAdapter) {
                                    ((RequestListenerAdapter) listener).onCancelled(LoadingRequestPresenter.this, loginResult.loginFrom401);
                                }
                                start(requestTasks);
                            } else {
                                if (logTag != null) {
                                    log("\n\u767b\u5f55:...\u767b\u5f55\u53d6\u6d88");
                                }
                                cancel(true);
                            }

                        }

                        @Override
                        public String getName() {
                            return LoadingRequestPresenter.this.getClass().getName();
                        }
                    });
                }
            }
        }
        return canStart;
    }

    @Override
    protected void handleResult(RequestTask requestTask) {
        super.handleResult(requestTask);
        // Example: a dismissable task arriving while isRunning() is still true keeps the dialog;
        // the same task arriving once it is false hides it. A non-dismissable task never hides it
        // here.
        if ((requestTask != null && requestTask.dismissable) && (loadingShown && !isRunning())) {
            toggleLoading(false, null);
        }
    }

    @Override
    protected boolean finish(RequestTask requestTask) {
        // Hides the dialog only when the superclass reports the chain finished and the dialog is
        // showing.
        boolean finished = super.finish(requestTask);
        if (finished && loadingShown) {
            toggleLoading(false, null);
        }
        return finished;
    }

    @Override
    public boolean start(RequestTask... requestTasks) {
        // A chain that did not start shows nothing.
        boolean started = super.start(requestTasks);
        if (started && loadingMessage != null) {
            toggleLoading(true, loadingMessage);
        }
        return started;
    }

    @Override
    protected boolean cancel(boolean cancelledByContext) {
        // A refused cancel leaves the dialog and the pending callbacks untouched.
        boolean cancelled = super.cancel(cancelledByContext);
        if (cancelled) {
            dismissLoading();
        }
        return cancelled;
    }

    @Override
    public void reset() {
        // Dismissal comes before super.reset, so pending callbacks are detached before the
        // scheduler state is reset.
        dismissLoading();
        super.reset();
    }

    @Override
    public void release() {
        dismissLoading();
        super.release();
        // After this, getContext returns null, so later toggleLoading calls do nothing and
        // isContextActive reports true.
        if (this.contextRef != null) {
            this.contextRef.clear();
            this.contextRef = null;
        }

        this.loadingMessage = null;
    }

    /**
     * Hides the dialog, then detaches each pending callback with setRequest(null) and empties the
     * map. A detached callback skips the task in its later success, failure and afterResponse
     * calls.
     */
    protected void dismissLoading() {
        if (loadingShown) {
            toggleLoading(false, null);
        }

        if (pendingRequests == null || pendingRequests.size() <= 0) {
            return;
        }

        RequestListener requestListener;
        for (Iterator<Map.Entry<Integer, RequestListener>> iterator = pendingRequests.entrySet().iterator(); iterator.hasNext(); ) {
            requestListener = iterator.next().getValue();
            if (requestListener != null) {
                requestListener.setRequest(null);
            }
            // Removing through the iterator avoids a ConcurrentModificationException while
            // emptying the map.
            iterator.remove();
        }
    }

    public LoadingRequestPresenter(Context context) {
        if (context != null) {
            // The lookup result is stored, not the given context. If that result is not an
            // Activity, no dialog will be shown.
            contextRef = new WeakReference<>(GarriraUtils.findActivityContext(context));
        }
    }
}
