/*
 * Runs a tree of RequestTask objects. start turns the given tasks into top-level tasks with
 * children, then sends each idle top-level task through a cache lookup or sendRequest. Subclasses
 * report outcomes through postResult. Results are handled on a main-looper Handler, where
 * handleResponse decides whether the chain ends or the finished task's children start. Chain state
 * lives in BitFlags, and the tasks list serves both as the released marker and as the lock for
 * list access. finish reports the end through onLoadFailure; reset keeps the tasks so start can
 * run them again.
 */
package com.garrira.android.v2.app.common.loading;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garrira.android.DebugConfig;
import com.garrira.android.common.component.BitFlags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 任务链调度器：管理一组RequestTask，负责发起请求、分发结果，任务链整体结果通过[LoadListener]回调
 */
public abstract class RequestScheduler {
    /**
     * Null unless devOverride is on; every log block checks it, so the log strings are not built
     * otherwise.
     */
    protected static final String logTag = DebugConfig.devOverride ? "rexy_proc" : null;

    protected static final int FLAG_IDLE = 0x0;//初始化
    protected static final int FLAG_RUNNING = 0x1;//执行中
    protected static final int FLAG_FINISH = 0x2;//执行完毕
    protected static final int FLAG_CANCELED = 0x4;//被取消
    protected static final int FLAG_AUTO_RELEASE = 0x8;//结束后自动释放
    /**
     * RUNNING, FINISH and CANCELED describe one run and are cleared by reset; AUTO_RELEASE is a
     * setting that survives reset.
     */
    protected BitFlags state = BitFlags.obtain(FLAG_IDLE);//状态位

    protected ArrayList<RequestTask> tasks = new ArrayList<>(4);//任务列表，为null表示已释放

    protected Handler handler = null;//处理器
    protected LoadListener listener = null;//结果监听器
    protected ExecutorService executor = null;//线程池
    // >>>>计时功能
    protected long startTime;
    protected long endTime;


    protected void log(CharSequence text){
        if(logTag != null){
            Log.d(logTag, String.valueOf(text));
        }
    }


    /**
     * Created lazily on the main looper. reset and finish drop it, so the next post after either
     * one builds a fresh handler.
     */
    protected Handler getHandler(){
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }


    /**
     * Threads are named after logTag, or a fixed name when logging is off. release shuts the pool
     * down and nulls it, and submit refuses work once released, so the pool is not recreated.
     */
    protected ExecutorService getExecutor(){
        if(executor == null){
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable, logTag == null ? "rexy_trd" : logTag);
                }
            });
        }
        return executor;
    }



    /**
     * Does nothing after release; a delay of zero or less posts immediately.
     */
    protected void post(Runnable run, int delay){
        if(!isReleased() && run != null) {
            Handler handler = getHandler();
            if (handler != null) {
                if (delay > 0) {
                    handler.postDelayed(run, delay);
                } else {
                    handler.post(run);
                }
            }
        }
    }



    protected void submit(Runnable run){
        if(!isReleased() && run != null) {
            ExecutorService service = getExecutor();
            if (service != null) {
                service.submit(run);
            }
        }
    }

    /**
     * 表明当前全局处于未开始状态（未开始、未执行、未取消）
     * @return true/false
     */
    public boolean isIdle(){
        // True only when none of the three run bits is set; the mask ignores AUTO_RELEASE.
        return state.masked(FLAG_CANCELED | FLAG_FINISH | FLAG_RUNNING) == FLAG_IDLE;
    }


    /**
     * 检测当前是否已经执行完毕或被取消
     * @return true/false
     */
    public boolean isRunning(){
        // Returns true once FINISH or CANCELED is set. start resets the chain in that case, and
        // finish proceeds only then.
        return state.masked(FLAG_FINISH | FLAG_CANCELED) != FLAG_IDLE;
    }


    /**
     * 检测当前是否被取消了
     * @return true/false
     */
    public boolean isCancelled(){
        return state.contains(FLAG_CANCELED);
    }


    /**
     * 检测当前调度器已经被释放了(即已经被release了)
     * @return true/false
     */
    public boolean isReleased(){
        // Only release sets tasks to null, so this doubles as the released marker.
        return tasks == null;
    }


    /**
     * 根据requestId查询所属的任务，可能返回null
     * @param requestId 接口ID
     * @return 返回找到的第一个满足requestId的任务，否则返回null
     */
    public RequestTask findTask(int requestId){
        // Searches top-level tasks in order and returns the first non-null result of findById.
        RequestTask find = null;
        if(tasks != null) {
            synchronized (tasks) {
                for (RequestTask task : tasks) {
                    if ((find = task.findById(requestId)) != null) {
                        break;
                    }
                }
            }
        }
        return find;
    }

    /**
     * 返回所有任务的个数
     * @return 任务总数
     */
    public int getCount(){
        int count = 0;
        if(tasks != null){
            synchronized (tasks){
                for(RequestTask task : tasks){
                    // Sums each top-level task's own getCount rather than the size of the list.
                    count += task.getCount();
                }
            }
        }
        return count;
    }


    /**
     * 统计所有任务的状态数量
     * @return 任务状态统计
     */
    public int[] getCounts(){
        // Six slots filled by each task's countStatus. handleResult treats slots 0 and 1 both
        // being zero as the whole chain having ended.
        int[] counts = new int[6];
        if(tasks != null){
            synchronized (tasks){
                for(RequestTask task : tasks){
                    task.countStatus(counts);
                }
            }
        }

        return counts;
    }


    /**
     * 重置链上任务的结果，方便下次继续使用
     */
    public void reset(){
        //当前任务链协调者的状态置为[初始状态]
        if(handler != null){
            // Drops pending result runnables so a result posted before the reset cannot reach
            // handleResult afterwards.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        state.remove(FLAG_RUNNING | FLAG_CANCELED | FLAG_FINISH);
        this.endTime = this.startTime = 0L;//计时
        //处理所有子任务
        if(tasks != null) {
            synchronized (tasks) {
                for (RequestTask task : tasks) {
                    // Top-level tasks are recycled, not removed, so a later start can run the same
                    // list again.
                    task.recycle(true);
                }
            }
        }
    }


    public <T extends RequestScheduler> T setListener(LoadListener listener) {
        this.listener = listener;
        return (T)this;
    }


    /**
     * 设置是不是发起『LoadFailure』后自动释放内部资源
     * @param isAutoRelease 自动为true
     * @return 返回自己
     */
    public <T extends RequestScheduler>  T setAutoRelease(boolean isAutoRelease){
        if(isAutoRelease){
            state.add(FLAG_AUTO_RELEASE);
        }else{
            state.remove(FLAG_AUTO_RELEASE);
        }
        return (T)this;
    }

    /**
     * 释放请求器
     */
    public void release(){
        // Order matters. The listener is cleared first so nothing is notified during teardown.
        // Queued runnables go next, then tasks are reset and the list is nulled, which turns post
        // and submit into no-ops. The pool is shut down last.
        listener = null;

        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if(tasks != null){
            synchronized (tasks){
                for(RequestTask task : tasks){
                    task.reset(true);
                }
            }
            tasks = null;//释放了
        }

        //安全退出线程池
        if(executor != null && !executor.isShutdown()){
            try{
                // shutdown lets submitted work finish but accepts no new work.
                executor.shutdown();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            executor = null;
        }

        if(logTag != null){
            log("\n销毁:" + getClass().getSimpleName() + " ###########################");
        }
    }

    /**
     * 组装新的嵌套Task，会自动替换之前相同requestId的任务
     * @param task 新增的task
     */
    protected void replaceTask(RequestTask task){
        if(task != null && this.tasks != null){
            synchronized (this.tasks){
                // Marks the task attached so resolveDependencies skips it on later passes.
                task.state.add(RequestTask.FLAG_ATTACH);//表示已经被贴上附加标签
                //(★)删除和task.requestId之前相同的项目
                Iterator<RequestTask> iter = tasks.iterator();
                // Only the first top-level task with the same requestId is removed, and the new
                // one is appended at the end.
                while(iter.hasNext()){
                    if(iter.next().requestId == task.requestId){
                        iter.remove();
                        break;
                    }
                }
                this.tasks.add(task);
            }
        }
    }


    /**
     * 整理任务的依赖关系：能找到父任务的附加到父任务上，否则作为顶层任务加入任务链
     */
    protected void resolveDependencies(RequestTask[] tasks){
        int len = tasks == null ? 0 : tasks.length;
        boolean isParent = false;//same level

        // Each unattached task searches the whole array for another task whose requestId equals
        // its attachedTo and attaches to it as a child. Tasks with no match become top-level
        // through replaceTask. For example, A with id 1 and B with attachedTo 1 put B under A and
        // A in the list.
        for(int i=0; i<len; i++){
            RequestTask task1 = tasks[i];
            if(task1 != null && !task1.isAttached()){
                isParent = true;

                for(int j=0; j<len; j++){
                    //miss itself and null
                    if(i == j || tasks[j] == null){
                        continue;
                    }
                    //找到它的父亲，让它(children)附加到父亲(parent)上
                    if(tasks[j].requestId == task1.attachedTo){
                        task1.attachTo(tasks[j], task1.dependenceSuccess);
                        isParent = false;
                        break;
                    }
                }

                if(isParent){
                    //当前任务和task[j]没有依赖关系,自己就是parent
                    replaceTask(task1);
                }
            }

        }
    }




    /**
     * 启动任务链，已执行完毕或被取消时会先重置(reset)
     *
     * @param tasks 要执行的任务
     * @return 是否至少有一个任务发出了请求
     */
    public boolean start(RequestTask... tasks) {
        // A finished or cancelled chain is reset first, so start can run it again.
        if(isRunning()){
            //已执行完毕或被取消
            reset();//先重置先
        }
        boolean requested = false;
        //执行前,提前修正依赖关系
        if(isIdle()){
            resolveDependencies(tasks);

            // With no top-level task, nothing starts and RUNNING stays off.
            if(this.tasks != null && this.tasks.size() > 0) {
                state.add(FLAG_RUNNING);
                startTime = System.currentTimeMillis();//开始计时

                if(logTag != null){
                    StringBuilder sb = new StringBuilder(128);
                    sb.append("\n开始:").append(getClass().getSimpleName());
                    sb.append(" RN-SIZE=").append(getCount()).append(",startAt=").append(startTime).append(" >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    log(sb);
                }
                // pre is true because top-level tasks have no parent that could fail.
                requested = runTasks(this.tasks, true);
            }
        }

        return requested;
    }


    /**
     * 尝试启动所有未开始的任务
     * @param tasks 要启动的任务
     * @param pre 前置任务是否成功
     * @return true表示至少一个任务发出了请求
     */
    private boolean runTasks(List<RequestTask> tasks, boolean pre){
        boolean requested = false;
        for(RequestTask task : tasks){
            // Started tasks are left alone. A task needing its parent's success is skipped when
            // pre is false, and a skip never counts as a sent request.
            if(task.isIdle()){
                if (task.dependenceSuccess && !pre) {
                    //依赖前置任务成功，但前置任务失败了，跳过
                    if((skipTask(task)) || requested){
                        requested = true;
                    }
                }else{
                    requested = runTask(task) || requested;
                }
            }
        }

        return requested;
    }


    protected boolean skipTask(RequestTask task) {
        if(logTag != null){
            StringBuilder sb = new StringBuilder(16);
            sb.append("\n执行:");task.appendTo(sb, false);log(sb.append(",被忽略"));
        }
        // The task is marked started and cancelled, then posted through postResult like a real
        // result, so handleResult still processes it.
        task.updateStatus(RequestTask.FLAG_START | RequestTask.FLAG_CANCEL );
        postResult(task);
        return false;//没有发请求
    }




    /**
     * 启动单个任务：可缓存时优先读缓存，否则发请求，都不行时跳过
     */
    private final boolean runTask(RequestTask task) {
        int requestCode = task.requestId;
        boolean requested = true;

        // Marked started before either path, so runTasks no longer sees it as idle.
        task.updateStatus(RequestTask.FLAG_START);

        // The cache path wins when loadFromCache returns true. The result is posted only if the
        // cache left one on the task; otherwise nothing is posted for it.
        if(task.cacheable && loadFromCache(requestCode, task)) {//FIRST
            if(logTag != null){
                StringBuilder sb = new StringBuilder(16);
                sb.append("\n执行:");task.appendTo(sb, false);log(sb.append(",读缓存"));
            }
            if(task.getResult() != null) {
                postResult(task);
            }
        }else if(sendRequest(requestCode, task)) {//SECOND
            if (logTag != null) {
                StringBuilder sb = new StringBuilder(16);
                sb.append("\n执行:");task.appendTo(sb, false);log(sb.append(",发请求"));
            }
        }else{//请求没有发出，跳过
            // Neither cache nor request worked, so the task is skipped and requested becomes
            // false.
            requested = skipTask(task);
        }

        return requested;
    }


    /**
     * 从缓存读取数据，就忽略请求，此添加方便override处理各自的缓存管理器
     * @param request request id,对应接口
     * @return 是否缓存到了
     */
    protected boolean loadFromCache(int request, RequestTask task){
        // Reports no cache by default, so cacheable tasks fall through to sendRequest unless a
        // subclass overrides this.
        return false;
    }

    /**
     * 上次结果（存到task.result里面）提交到主线程处理
     * @param task 上次结果的载体
     */
    protected void postResult(final RequestTask task){
        if(task != null){
            // For example, a task carrying SUCCESS and CACHE has both bits taken off now and put
            // back inside the runnable. Until the main thread runs it, the task's state carries
            // none of these outcome bits.
            final int flag = task.state.masked(RequestTask.FLAG_CANCEL
                    | RequestTask.FLAG_SUCCESS
                    | RequestTask.FLAG_FAIL
                    | RequestTask.FLAG_CACHE);//把结果状态取出
            task.state.remove(flag);//消息传递前，去掉相应的标志
            post(new Runnable() {
                @Override
                public void run() {
                    task.state.add(flag);//恢复结果状态
                    // post does nothing after release, so a result posted after release is never
                    // handled.
                    handleResult(task);
                }
            }, 0);
        }
    }

    /**
     * 在主线程处理单个任务的结果：全部任务结束时结束任务链，否则继续启动它的子任务
     * @param task 代表此项任务结果的task
     */
    protected void handleResult(RequestTask task) {
        boolean finished = false;

        if(task != null){
            int[] counts = getCounts();
            // The chain counts as finished once slots 0 and 1 are both zero, and endTime is
            // stamped at that moment.
            if(finished = (counts[0] == 0 && counts[1] == 0)){//根据状态统计判断是否全部结束
                state.add(FLAG_FINISH);
                endTime = System.currentTimeMillis();
            }

            if(logTag != null){
                StringBuilder sb = new StringBuilder(32);
                sb.append("\n结果:");task.appendTo(sb, true);
                if(task.getStartTime() > this.startTime){
                    sb.append(",等待耗时：").append(task.getStartTime() - this.startTime).append(" ms");
                }
                sb.append(",执行耗时:").append(task.getEndTime() - task.getStartTime()).append(" ms");
                log(sb);
            }

            // The answer from handleResponse picks the branch below: true ends the chain, false
            // lets it continue.
            boolean succeeded = handleResponse(task.getResult(), task, finished);

            if(listener != null){
                // The listener hears every task result; its last argument is handleResponse's
                // answer.
                listener.onLoadSuccess(this, task, succeeded);
            }

            if(!isCancelled() && !isReleased()){
                if(succeeded){
                    if(finished){
                        finish(task);
                    }else{
                        // handleResponse asked to end while tasks remain, so every top-level task
                        // is cancelled and finish(null) reports the end as a cancel.
                        cancel(true);
                    }
                }else{
                    if(finished){
                        // Children start only while the chain is unfinished. pre is the parent's
                        // own success, which decides which dependent children are skipped.
                        finish(task);
                    }else if(task.children != null){
                        //继续启动子任务
                        runTasks(task.children, task.isSucceeded());
                    }
                }
            }
        }
    }


    /**
     * 结束任务链，只在已执行完毕或被取消时生效
     * @return 是否处理了结束
     */
    protected boolean finish(RequestTask task) {
        if(isRunning()){
            // cancel passes null here, so listeners get cancel set to true only on that path; a
            // normal end passes the last task.
            boolean cancel = task == null; //没有可处理的最终结果task时,就取消
            if(logTag != null){
                StringBuilder sb = new StringBuilder(32);
                sb.append("\n结束:").append(getClass().getSimpleName());
                if(cancel){
                    sb.append(" by cancel");
                }
                sb.append(",总耗时：").append((endTime - this.startTime)).append(" ms ").append("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                log(sb);
            }
            if(listener != null) {
                listener.onLoadFailure(this, cancel);
            }
            // With AUTO_RELEASE everything is freed. Otherwise only queued runnables are dropped,
            // and the tasks stay for reset.
            if(state.contains(FLAG_AUTO_RELEASE) && !isReleased()){
                release();//free memory
            }else if(handler != null){
                handler.removeCallbacksAndMessages(null);//end and clear
                handler = null;//dismiss
            }
            return true;
        }

        return false;
    }

    /**
     * 取消当前任务链
     * @param close 是否立即结束任务链
     * @return 是否执行了取消
     */
    protected boolean cancel(boolean close) {
        // Acts once per run: a chain that is finished, cancelled or released returns false.
        if((state.masked(FLAG_FINISH | FLAG_CANCELED) == 0) && tasks != null){

            if(logTag != null){
                log("\n取消:" + getClass().getSimpleName() + "---------------------");
            }

            synchronized (tasks){
                for(RequestTask task : tasks){
                    // Only top-level tasks are updated directly here.
                    task.updateStatus(RequestTask.FLAG_CANCEL);
                }
            }

            state.add(FLAG_CANCELED);
            endTime = System.currentTimeMillis();

            //通知外部关闭接口
            if(close){
                // finish passes its isRunning check because CANCELED was just added.
                finish(null);
            }
            return true;
        }
        return false;//已结束或已取消，不再处理
    }


    /**
     * 发起请求
     * @param requestId 请求id
     * @param task 请求任务
     * @return 返回true表示请求已发出
     */
    protected abstract boolean sendRequest(int requestId, RequestTask task);

    /**
     * 处理任务的结果
     * @param result 任务的结果
     * @param task 对应的任务
     * @param success 值为true表示所有任务执行完毕
     * @return true表示结束任务链，false表示继续执行子任务
     */
    protected abstract boolean handleResponse(Object result, RequestTask task, boolean success);


}
