package com.pelvirel.android.util;

import java.util.ArrayList;

/**
 * Manage all executing queues
 */
public class MEKTaskManager {

    /**
     * Shared instance created eagerly. Separate managers can still be constructed.
     */
    private static MEKTaskManager defaultInstance_ = new MEKTaskManager();

    /**
     * Get default instance of task manager
     *@return
     */
    public static MEKTaskManager getDefault() {
        return defaultInstance_;
    }

    /**
     * Holds strong references to running queues, while queues point back only weakly. Guarded by
     * the list's own lock. Null and duplicate queues are ignored.
     */
    private ArrayList<MEKTaskQueue> executingQueues_;

    public MEKTaskManager() {
        executingQueues_ = new ArrayList<>();
    }

    /**
     * Add executing queue
     * @param queue
     */
    public void addExecutingTaskQueue(MEKTaskQueue queue) {
        synchronized (executingQueues_) {
            if (queue != null && !executingQueues_.contains(queue)) {
                executingQueues_.add(queue);
            }
        }
    }

    /**
     * Remove executing queue
     * @param queue
     */
    public void removeExecutingTaskQueue(MEKTaskQueue queue) {
        synchronized (executingQueues_) {
            executingQueues_.remove(queue);
        }
    }

}
