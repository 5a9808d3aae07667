/*
 * Models one request as a node in a dependency tree. Its lifecycle is kept as bits in a BitFlags:
 * START, then SUCCESS or FAIL, or CANCEL, plus CACHE and ATTACH markers, with start and end times.
 * attachTo links a task under a parent. The recursive walks (getCount, countStatus, findById,
 * recycle, reset and cancel propagation in updateStatus) lock each parent's state object while
 * visiting its children. The result and its detail are held only through weak references, so
 * either may later read as null. appendTo renders a multi-line debug string, which toString
 * returns.
 */
package com.garrira.android.v2.app.common.loading;

import com.garrira.android.common.component.BitFlags;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 网络请求任务，增加了请求状态的记录
 * 创建时指定TAG（提示文字），便于log管理.
 */
public final class RequestTask {

    /**
     * Distinct single bits, OR-ed together in state.
     */
    protected static int FLAG_START = 0x01, FLAG_SUCCESS = 0x02, FLAG_CANCEL = 0x04, FLAG_FAIL = 0x08, FLAG_CACHE = 0x10, FLAG_ATTACH =0x20;

    /**
     * Holds the result object that getResult returns.
     */
    protected WeakReference contextRef;
    /**
     * Also serves as the lock guarding children. reset sets it to null, so a task must not be used
     * after reset.
     */
    protected BitFlags state = BitFlags.obtain(0);
    protected WeakReference dataRef;
    protected long startTime;
    protected long endTime;
    protected int requestId = 0;
    protected CharSequence hint = null;
    /**
     * -1 means no parent id has been recorded.
     */
    protected int attachedTo = -1;
    protected boolean dependenceSuccess;
    protected CharSequence extraMessage = null;
    /**
     * Read by LoadingRequestPresenter.handleResult, which may hide the dialog after this task's
     * result only when this is set.
     */
    protected boolean dismissable = false;
    protected boolean tipsEnabled = true;
    protected boolean cacheable = false;
    protected GarriraMaskView maskView;
    /**
     * Created by attachTo with room for two; null means no children.
     */
    protected ArrayList<RequestTask> children = null;


    RequestTask(int requestId, CharSequence hint) {
        this.requestId = requestId;
        this.hint = hint;
    }

    /**
     * Returns false and changes nothing for a null parent. Under the parent's lock it records the
     * link, sets ATTACH and removes the first child with the same id before appending.
     * Re-attaching therefore moves a task to the end rather than duplicating it: children [3, 5]
     * with task 3 attached again become [5, 3].
     */
    protected boolean attachTo(RequestTask parent, boolean dependenceSuccess) {
        boolean attached = parent != null;
        if (attached) {
            synchronized (parent.state) {
                this.dependenceSuccess = dependenceSuccess;
                this.attachedTo = parent.requestId;
                this.state.add(FLAG_ATTACH);
                if (parent.children != null) {
                    for (Iterator<RequestTask> iterator = parent.children.iterator(); iterator.hasNext(); ) {
                        RequestTask nextTask = iterator.next();
                        if (nextTask.requestId == this.requestId) {
                            iterator.remove();
                            break;
                        }
                    }
                } else {
                    parent.children = new ArrayList<>(2);
                }
                parent.children.add(this);
            }
        }
        return attached;
    }

    public void reset(boolean recursive) {
        // Clears status, times and result references without recursion, since children are handled
        // below.
        this.recycle(false);

        this.hint = null;
        this.extraMessage = null;
        if (this.children != null) {
            synchronized (this.state) {
                // Recursive mode fully resets each descendant before unlinking it. Otherwise
                // children are only unlinked and keep their own state.
                if (recursive) {
                    for (Iterator<RequestTask> iterator = this.children.iterator(); iterator.hasNext(); ) {
                        RequestTask childRequest = iterator.next();
                        childRequest.reset(recursive);
                        iterator.remove();
                    }
                } else {
                    this.children.clear();
                }
            }
            this.children = null;
        }
        this.state = null;
    }

    /** This task and all its descendants. */
    public int getCount() {
        // Example: a root with two children, one of which has a child of its own, returns 1 + 1 +
        // (1 + 1) = 4.
        int count = 1;
        if (this.children != null) {
            synchronized (this.state) {
                for (RequestTask child : this.children) {
                    count += child.getCount();
                }
            }
        }
        return count;
    }

    /**
     * Tallies this subtree into counters: [0] idle, [1] started, [2] done. Each done task is also
     * counted in [5] cancelled, [3] succeeded or [4] failed. An array shorter than six is ignored
     * entirely. Example: a task whose state is START and CANCEL adds 1 to [2] and [5]; a task with
     * only ATTACH counts as idle.
     */
    public void countStatus(int[] counters) {
        if (counters != null && counters.length >= 6) {
            if (this.isIdle()) {
                counters[0]++;
            } else if (this.isStarted()) {
                counters[1]++;
            } else if (this.isDone()) {
                counters[2]++;
                if (this.isCancelled()) {
                    counters[5]++;
                } else if (this.isSucceeded()) {
                    counters[3]++;
                } else {
                    counters[4]++;
                }
            }

            if (this.children != null) {
                synchronized (this.state) {
                    Iterator<RequestTask> requestIterator = this.children.iterator();

                    while (true) {
                        if (!requestIterator.hasNext()) {
                            break;
                        }
                        RequestTask childRequest = requestIterator.next();
                        childRequest.countStatus(counters);
                    }
                }
            }
        }

    }

    /**
     * Output is "RN-" plus the id, an optional "#[hint,extra]" group, then a braced block of
     * status markers, attachment, flags, times and, when appendbody is set, the result and extra.
     * Example: id 7 with hint "load" and no message begins "RN-7#[load]{", and a task with no
     * flags shows "status=>idle".
     */
    protected void appendTo(StringBuilder requestStringSource, boolean appendbody) {
        if (requestStringSource != null) {
            boolean hasHint, hasData;
            requestStringSource.append("RN-").append(requestId);
            hasHint = !StringUtils.isBlank(hint);
            hasData = !StringUtils.isBlank(extraMessage);

            //追加数据
            if (hasHint || hasData) {
                requestStringSource.append("#[");
                if (hasHint) {
                    requestStringSource.append(hint).append(',');
                }
                if (hasData) {
                    requestStringSource.append(extraMessage).append(',');
                }
                // Overwrites the trailing comma left by the last appended item with the closing
                // bracket.
                requestStringSource.setCharAt(requestStringSource.length() - 1, ']');
            }
            requestStringSource.append('{');
            //追加当前请求状态
            requestStringSource.append("\nstatus=");
            if (state.getFlags() == 0) {
                requestStringSource.append(">idle");
            } else {
                if (state.contains(FLAG_ATTACH)) {
                    requestStringSource.append(">attach");
                }
                if (state.contains(FLAG_START)) {
                    requestStringSource.append(">start");
                }
                if (state.contains(FLAG_CANCEL)) {
                    requestStringSource.append(">cancel");
                }
                if (state.contains(FLAG_FAIL)) {
                    requestStringSource.append(">fail");
                }
                if (state.contains(FLAG_SUCCESS)) {
                    requestStringSource.append(">success");
                }
                if (state.contains(FLAG_CACHE)) {
                    requestStringSource.append(">cache");
                }
            }
            requestStringSource.append(",\n");
            //追加依赖关系
            if (attachedTo != -1) {
                requestStringSource.append("attach=").append(attachedTo);
                requestStringSource.append(",dependenceSuccess=").append(dependenceSuccess).append(",\n");
            }
            requestStringSource.append("tips=").append(tipsEnabled);
            requestStringSource.append(",cacheAble=").append(cacheable);
            requestStringSource.append(",dismissAble=").append(dismissable);
            if (children != null) {
                requestStringSource.append(",nextSize=").append(children.size());
            }
            requestStringSource.append(",\n");
            //追加时间信息
            if (startTime != 0) {
                requestStringSource.append("startAt=").append(startTime).append(",");
                if (endTime != 0) {
                    requestStringSource.append("endAt=").append(endTime).append(",");
                }
                requestStringSource.append('\n');
            }
            //追加结果信息
            if (appendbody) {
                hasData = false;
                Object requestResult = getResult();
                Object requestData = getData();
                if (requestResult != null) {
                    hasData = true;
                    String result = String.valueOf(requestResult);

                    // A value whose text starts with "com." keeps only what follows the last dot,
                    // so "com.a.B" prints as "B".
                    if (result.startsWith("com.")) {
                        int lastIndex = result.lastIndexOf('.');
                        result = result.substring(lastIndex + 1);
                    }
                    requestStringSource.append("result=").append(result).append(',');
                }

                if (requestData != null) {
                    hasData = true;
                    String extra = String.valueOf(requestData);

                    if (extra.startsWith("com.")) {
                        int lastIndex = extra.lastIndexOf('.');
                        extra = extra.substring(lastIndex + 1);
                    }
                    requestStringSource.append("extra=").append(extra).append(',');
                }

                if (hasData) {
                    // Turns the final comma into a line break before the closing brace.
                    requestStringSource.setCharAt(requestStringSource.length() - 1, '\n');
                }
            }
            requestStringSource.append("}");
        }
    }

    public RequestTask setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    /**
     * Only records the parent id and the dependency flag. Unlike attachTo, it neither sets ATTACH
     * nor adds the task to a parent's children, so isAttached stays false.
     */
    public RequestTask attachToId(int id, boolean dependenceSuccess) {
        this.attachedTo = id;
        this.dependenceSuccess = dependenceSuccess;
        return this;
    }


    public RequestTask setTipsEnabled(boolean tipsEnabled) {
        this.tipsEnabled = tipsEnabled;
        return this;
    }

    public RequestTask setMaskView(GarriraMaskView maskView) {
        this.maskView = maskView;
        return this;
    }

    /**
     * The message appears in appendTo's bracket group; dismissable lets the presenter hide the
     * dialog after this task.
     */
    public RequestTask setMessage(CharSequence extraMessage, boolean dismissable) {
        this.extraMessage = extraMessage;
        this.dismissable = dismissable;
        return this;
    }

    /**
     * Applies the START, done and CANCEL bits from the argument and returns only those that
     * actually changed. Example: a started task given FLAG_SUCCESS returns 0x02 and stamps
     * endTime. The same call again returns 0, and FLAG_FAIL afterwards returns 0x08.
     */
    protected int updateStatus(int statusChangeFlag) {
        int startFlag = statusChangeFlag & FLAG_START,
                doneFlag = statusChangeFlag & (FLAG_SUCCESS | FLAG_FAIL),
                cancelFlag = statusChangeFlag & FLAG_CANCEL;
        int updateFlags = 0;
        // START is recorded once, so startTime keeps the first start.
        if (startFlag != 0 && !state.contains(FLAG_START)) {
            updateFlags |= startFlag;
            state.add(startFlag);
            startTime = System.currentTimeMillis();
        }
        // Applies when the requested done bits differ from the current ones. This clears CANCEL,
        // since completion overrides cancellation, and replaces any earlier done bit.
        if (doneFlag != 0 && doneFlag != state.masked(FLAG_SUCCESS | FLAG_FAIL)) {
            state.remove(FLAG_CANCEL | FLAG_SUCCESS | FLAG_FAIL);
            updateFlags |= doneFlag;
            state.add(doneFlag);
            endTime = System.currentTimeMillis();
        }
        if (cancelFlag != 0) {
            // CANCEL sticks only to a task with no done bit and no earlier cancel, but it is
            // pushed to every child either way. The children's changed bits are not part of the
            // return value.
            if (state.masked(FLAG_SUCCESS | FLAG_FAIL) == 0 && !state.contains(FLAG_CANCEL)) {
                updateFlags |= cancelFlag;
                state.add(cancelFlag);
                endTime = System.currentTimeMillis();
            }

            if (children != null) {
                synchronized (state) {
                    for (RequestTask childRequest : children) {
                        if (childRequest != null) {
                            childRequest.updateStatus(cancelFlag);
                        }
                    }
                }
            }
        }

        return updateFlags;
    }

    /**
     * Null data or details keep whatever was stored before rather than clearing it.
     */
    private void bindResult(Object data, Object details, int flag) {
        if (data != null) {
            this.contextRef = new WeakReference(data);
        }

        if (details != null) {
            this.dataRef = new WeakReference(details);
        }

        this.updateStatus(flag);
    }

    public RequestTask setData(Object dataDetail) {
        this.dataRef = new WeakReference<Object>(dataDetail);
        return this;
    }

    /**
     * Always records SUCCESS. The success argument only adds CACHE, and only when data is
     * non-null.
     */
    public RequestTask setResultWithFlag(Object data, Object dataDetail, boolean success) {
        if (success && data != null) {
            this.state.add(FLAG_CACHE);
        }
        bindResult(data, dataDetail, FLAG_SUCCESS);
        return this;
    }

    /**
     * Records FAIL, which replaces an earlier SUCCESS through updateStatus.
     */
    public RequestTask setResult(Object data, Object details) {
        bindResult(data, details, FLAG_FAIL);
        return this;
    }

    public int countPending() {
        // Counts this task and every descendant regardless of status, giving the same number as
        // getCount. The loop's update clause adds each child's count after fetching the child.
        int currentCount = 1;
        if (this.children != null) {
            synchronized (this.state) {
                RequestTask childRequest;

                for (Iterator<RequestTask> iterator = this.children.iterator(); iterator.hasNext(); currentCount += childRequest.countPending()) {
                    childRequest = iterator.next();
                }
            }
        }

        return currentCount;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * Depth-first: checks this task, then each child's subtree in list order, and returns the
     * first match or null.
     */
    public RequestTask findById(int requestId) {
        if (this.requestId != requestId) {
            if (children != null) {
                synchronized (state) {
                    for (Iterator<RequestTask> iterator = children.iterator(); iterator.hasNext(); ) {
                        RequestTask nextRequest = iterator.next().findById(requestId);
                        if (nextRequest != null) {
                            return nextRequest;
                        }
                    }
                }
            }
            return null;
        }
        return this;
    }

    public Object getResult() {
        return contextRef == null ? null : contextRef.get();
    }

    public Object getData() {
        return dataRef == null ? null : dataRef.get();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isAttached() {
        // Needs both the ATTACH bit and a recorded id, so attachToId alone is not enough.
        return state.contains(FLAG_ATTACH) && attachedTo != -1;
    }

    public boolean isCancelled() {
        // CANCEL counts only while no SUCCESS or FAIL bit is present.
        return state.contains(FLAG_CANCEL) && state.masked(FLAG_SUCCESS | FLAG_FAIL) == 0;
    }

    public boolean isDone() {
        return state.masked(FLAG_SUCCESS | FLAG_CANCEL | FLAG_FAIL) != 0;
    }

    public boolean isIdle() {
        // ATTACH and CACHE are ignored, so an attached but unstarted task is idle.
        return state.masked(FLAG_START | FLAG_SUCCESS | FLAG_CANCEL | FLAG_FAIL) == 0;
    }

    public boolean isStarted() {
        // True only for START with no outcome bit.
        return state.contains(FLAG_START) && state.masked(FLAG_SUCCESS | FLAG_CANCEL | FLAG_FAIL) == 0;
    }

    public boolean isSucceeded() {
        return state.contains(FLAG_SUCCESS);
    }

    /**
     * Clears every status bit except ATTACH, zeroes both times and drops the result references;
     * children, hint and message remain. With recursive set, this extends to every descendant.
     */
    public void recycle(boolean recursive) {
        this.state.remove(FLAG_START | FLAG_SUCCESS | FLAG_FAIL | FLAG_CANCEL | FLAG_CACHE);
        this.startTime = this.endTime = 0;
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }

        if (dataRef != null) {
            dataRef.clear();
            dataRef = null;
        }
        if (recursive && this.children != null) {
            synchronized (this.state) {
                Iterator<RequestTask> iterator = this.children.iterator();

                while (iterator.hasNext()) {
                    RequestTask childRequest = iterator.next();
                    childRequest.recycle(recursive);
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        appendTo(sb, true);
        return sb.toString();
    }
}
