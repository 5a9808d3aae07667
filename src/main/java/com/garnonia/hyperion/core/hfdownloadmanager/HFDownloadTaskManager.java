package com.garnonia.hyperion.core.hfdownloadmanager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs download tasks one after another on a background thread. A task stays listed until it
 * ends or is removed; a task id already listed is not added again.
 */
public final class HFDownloadTaskManager {

    private static final HFDownloadTaskManager INSTANCE = new HFDownloadTaskManager();
    private final LinkedList<HFDownloadTask> tasks = new LinkedList<HFDownloadTask>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private HFDownloadTaskManager() {
    }

    public static HFDownloadTaskManager getInstance() {
        return INSTANCE;
    }

    /** Queues the task; false when a task with its id is already listed. */
    public synchronized boolean addDownloadTask(final HFDownloadTask task) {
        if (containsTask(task.getId())) {
            return false;
        }
        tasks.add(task);
        task.onFinished = new Runnable() {
            @Override
            public void run() {
                synchronized (HFDownloadTaskManager.this) {
                    tasks.remove(task);
                }
            }
        };
        executor.execute(task);
        return true;
    }

    public synchronized boolean containsTask(String taskId) {
        for (HFDownloadTask task : tasks) {
            if (task.getId().equals(taskId)) {
                return true;
            }
        }
        return false;
    }

    /** Stops and drops the tasks whose id or url is key. */
    public synchronized void removeTask(String key) {
        for (Iterator<HFDownloadTask> it = tasks.iterator(); it.hasNext();) {
            HFDownloadTask task = it.next();
            if (task.getId().equals(key) || task.getUrl().equals(key)) {
                task.stop();
                it.remove();
            }
        }
    }

    /** The listed tasks, a copy. */
    public synchronized LinkedList<HFDownloadTask> getTaskList() {
        return new LinkedList<HFDownloadTask>(tasks);
    }

    /** Stops every listed task and empties the list. */
    public synchronized void stop() {
        for (HFDownloadTask task : tasks) {
            task.stop();
        }
        tasks.clear();
    }
}
