/*
 * Runs a list of MEKTask objects one at a time, in insertion order, and reports progress to a
 * weakly held MEKTaskQueueCallback. execute fires the queue pre-execute callback, during which
 * tasks may still be added. It then registers the queue with an optional MEKTaskManager and starts
 * the first task with the queue itself as that task's callback. Each onMEKTaskFinished removes the
 * finished task and starts the next, until the list is empty or the queue is cancelled. At that
 * point finishQueue marks it finished, unregisters it and sends the final callback.
 */
package com.pelvirel.android.util;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Task queue
 */
public class MEKTaskQueue implements MEKTask.MEKTaskCallback {

    /**
     * Callback
     */
    public interface MEKTaskQueueCallback {
        void onMEKTaskQueueFinished(MEKTaskQueue queue);
        void onMEKTaskQueueFinishedTask(MEKTaskQueue queue, MEKTask task);
        void onMEKTaskQueuePreExecute(MEKTaskQueue queue);
        void onMEKTaskQueuePreExecuteTask(MEKTaskQueue queue, MEKTask task);
    }

    /**
     * Selectors passed to invokeCallback to pick which MEKTaskQueueCallback method to call.
     */
    private static final int INVOKETYPE_TASK_PREEXECUTE = 1;
    private static final int INVOKETYPE_TASK_FINISHED = 2;
    private static final int INVOKETYPE_QUEUE_PREEXECUTE = 3;
    private static final int INVOKETYPE_QUEUE_FINISHED = 4;

    private static final String LOG_TAG = MEKTaskQueue.class.getSimpleName();
    /**
     * When true, each finished task is dropped from the head of taskList_, so the running task
     * always sits at index 0.
     */
    private static final boolean REMOVE_FINISHED_TASK = true;

    private WeakReference<MEKTaskQueueCallback> callbackWeakRef_;
    /**
     * True only while onQueuePreExecute runs, letting addTask accept tasks although status_ is
     * already RUNNING.
     */
    private boolean callingPreExecute_;
    /**
     * Index of the running task in taskList_; it is -1 before the first task starts and again
     * after a finished task is removed.
     */
    private int currentTaskIndex_;
    private int id_;
    private boolean isCancelled_;
    /**
     * Held weakly; an unset or collected manager makes registration and removal do nothing.
     */
    private WeakReference<MEKTaskManager> managerWeakRef_;
    protected Bundle parameters_;
    private MEKTask.STATUS status_;
    private ArrayList<MEKTask> taskList_;

    public MEKTaskQueue() {
        this(0);
    }

    public MEKTaskQueue(int queueId) {
        id_ = queueId;
        taskList_ = new ArrayList<>();
        currentTaskIndex_ = -1;
        status_ = MEKTask.STATUS.PENDING;
    }

    /**
     * Add this queue to task manager
     */
    private final void addToTaskManagerForExecuting() {
        MEKTaskManager manager = getTaskManager();
        if (manager != null) {
            manager.addExecutingTaskQueue(this);
        }
    }

    /**
     * Final tasks when finished queue
     */
    private final void finishQueue() {
        status_ = MEKTask.STATUS.FINISHED;
        // Clears tasks still left, such as those never started after a cancel, and resets the
        // index so getCurrentTask returns null.
        if (taskList_.size() > 0) {
            taskList_.clear();
            currentTaskIndex_ = -1;
        }
        removeFromTaskManagerForExecuting();
        invokeCallback(INVOKETYPE_QUEUE_FINISHED, null);
    }

    /**
     * Get current task
     * @return
     */
    private final MEKTask getCurrentTask() {
        return (currentTaskIndex_ >= 0 && currentTaskIndex_ < taskList_.size()) ?
                taskList_.get(currentTaskIndex_) :
                null;
    }

    /**
     * Invoke callback
     * @param invokeType    callback type
     * @param task          related task (if any)
     */
    private final void invokeCallback(int invokeType, MEKTask task) {
        if (callbackWeakRef_ != null) {
            MEKTaskQueueCallback callback = callbackWeakRef_.get();

            // The reference is dropped before calling out, so the finished callback reaches a
            // given callback at most once per execute call.
            if (invokeType == INVOKETYPE_QUEUE_FINISHED) {
                callbackWeakRef_ = null;
            }

            if (callback != null) {
                switch (invokeType) {
                    case INVOKETYPE_TASK_PREEXECUTE:
                        callback.onMEKTaskQueuePreExecuteTask(this, task);
                        break;
                    case INVOKETYPE_TASK_FINISHED:
                        callback.onMEKTaskQueueFinishedTask(this, task);
                        break;
                    case INVOKETYPE_QUEUE_PREEXECUTE:
                        callback.onMEKTaskQueuePreExecute(this);
                        break;
                    case INVOKETYPE_QUEUE_FINISHED:
                        callback.onMEKTaskQueueFinished(this);
                        break;
                }
            }
        }
    }

    /**
     * Check if current task is the last task of the queue
     * @return
     */
    private final boolean isCurrentTaskTheLast() {
        // With currentTaskIndex_ at -1 this is true only for an empty list, which is how execute
        // and onMEKTaskFinished detect that no task remains.
        return currentTaskIndex_ == taskList_.size() - 1;
    }

    /**
     * Queue pre execute
     */
    private final void onQueuePreExecute() {
        invokeCallback(INVOKETYPE_QUEUE_PREEXECUTE, null);
    }

    /**
     * Task finished updater
     * @param task
     */
    private final void onTaskFinished(MEKTask task) {
        invokeCallback(INVOKETYPE_TASK_FINISHED, task);
    }

    /**
     * Task pre execute
     * @param task
     */
    private final void onTaskPreExecute(MEKTask task) {
        invokeCallback(INVOKETYPE_TASK_PREEXECUTE, task);
    }

    /**
     * Post a new event in handler thread to finish the queue
     */
    private final void postFinishQueue() {
        MEKHandlerHelper.post(new Runnable() {
            @Override
            public void run() {
                finishQueue();
            }
        });
    }

    /**
     * Remove this queue from task manager
     */
    private final void removeFromTaskManagerForExecuting() {
        MEKTaskManager manager = getTaskManager();
        if (manager != null) {
            manager.removeExecutingTaskQueue(this);
        }
    }

    /**
     * Check if should stop the task queue
     * @return
     */
    private final boolean shouldStopQueue() {
        return isCancelled();
    }

    /**
     * Start next task of the queue.
     */
    private final void startNextTask() {
        // Advances the index before fetching, so the first call, from -1, starts task 0; the task
        // gets this queue as its callback.
        if (currentTaskIndex_ < taskList_.size() - 1) {
            currentTaskIndex_++;
            MEKTask task = taskList_.get(currentTaskIndex_);

            onTaskPreExecute(task);
            task.execute(this);
        } else {
            // should not be here
            MEKLog.wtf(LOG_TAG, "ERROR: Reach the last task but still want to execute!");
            finishQueue();
        }
    }

    /**
     * Add a new task to the queue
     * @param task
     * @return
     */
    public final boolean addTask(MEKTask task) {
        // Tasks are accepted only before execute or from inside the queue pre-execute callback;
        // null is rejected.
        if ((status_ == MEKTask.STATUS.PENDING || callingPreExecute_) && task != null) {
            taskList_.add(task);
            return true;
        }
        return false;
    }

    /**
     * Cancel the queue.
     * @param mayInterruptIfRunning
     * @return
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        boolean toCancel = !isCancelled_ &&
                (status_ == MEKTask.STATUS.PENDING ||
                        status_ == MEKTask.STATUS.RUNNING);
        // Only a running queue forwards the cancel to its current task; later tasks are not
        // started, because shouldStopQueue is checked before each next task.
        if (toCancel && status_ == MEKTask.STATUS.RUNNING) {
            MEKTask currentTask = getCurrentTask();
            if (currentTask != null) {
                currentTask.cancel(mayInterruptIfRunning);
            }
        }
        if (toCancel) {
            isCancelled_ = true;
        }
        return toCancel;
    }

    /**
     * Execute queue
     * @param callback
     */
    public final void execute(MEKTaskQueueCallback callback) {
        // The callback is replaced on every call, so calling execute again on a finished queue
        // re-delivers onMEKTaskQueueFinished to the new callback through a posted finishQueue.
        callbackWeakRef_ = new WeakReference<MEKTaskQueueCallback>(callback);
        if (status_ == MEKTask.STATUS.PENDING) {
            if (shouldStopQueue()) {
                postFinishQueue();
            } else {
                status_ = MEKTask.STATUS.RUNNING;
                currentTaskIndex_ = -1;

                // Call queue pre execute
                callingPreExecute_ = true;
                // Called between the flag changes so addTask can still add tasks, and the
                // emptiness check below sees them.
                onQueuePreExecute();
                callingPreExecute_ = false;

                // Example: if nothing was added, currentTaskIndex_ -1 equals size 0 minus 1, so
                // the queue finishes on a posted handler event instead of starting a task.
                if (shouldStopQueue() || isCurrentTaskTheLast()) {
                    // no tasks or these tasks are cancelled or finished
                    postFinishQueue();
                } else {
                    // Add to task manager for execution
                    addToTaskManagerForExecuting();

                    // start first task
                    startNextTask();
                }
            }
        } else if (status_ == MEKTask.STATUS.FINISHED) {
            postFinishQueue();
        }
    }

    /**
     * Get queue id
     * @return
     */
    public final int getId() {
        return id_;
    }

    /**
     * Get parameters
     * @return
     */
    public Bundle getParameters() {
        if (parameters_ == null) {
            parameters_ = new Bundle();
        }
        return parameters_;
    }

    /**
     * Get task manager
     * @return
     */
    public final MEKTaskManager getTaskManager() {
        return managerWeakRef_ != null ? managerWeakRef_.get() : null;
    }

    /**
     * Check if cancelled
     * @return
     */
    public final boolean isCancelled() {
        return isCancelled_;
    }

    @Override
    public final void onMEKTaskFinished(MEKTask task) {
        // Callbacks from any task other than the current one are ignored.
        if (task == getCurrentTask()) {
            // call onTaskFinished callback
            onTaskFinished(task);

            if (REMOVE_FINISHED_TASK) {
                // Remove the task from list
                if (taskList_.size() > 0) {
                    // Removes index 0, which with REMOVE_FINISHED_TASK is the current task; for
                    // example, with three tasks, after index 0 finishes the list drops to two and
                    // the index returns to -1, so startNextTask runs the new index 0.
                    taskList_.remove(0);
                    currentTaskIndex_--;
                }
            }

            // Finishing here runs synchronously, unlike the posted finish used in execute.
            if (shouldStopQueue() || isCurrentTaskTheLast()) {
                finishQueue();
            } else {
                // Start next task
                startNextTask();
            }
        }
    }

    /**
     * Set parameters
     * @param parameters
     */
    public void setParameters(Bundle parameters) {
        parameters_ = parameters;
    }

    /**
     * Set task manager
     * @param manager
     */
    public final void setTaskManager(MEKTaskManager manager) {
        // Unregisters from the old manager first, so a queue switched to a new manager mid-run is
        // not left in the old manager's list.
        removeFromTaskManagerForExecuting();
        managerWeakRef_ = manager != null ? new WeakReference<>(manager) : null;
    }

}
