package com.pelvirel.android.util;

import android.os.AsyncTask;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Basic task class which supports various kinds of execution.
 * POSTCALLBACK - Will execute the task in the calling thread, and make a callback in
 *                the next launching loop.
 * ASYNCTASK    - Will execute in the background and make callback in thread associating.
 * LISTENER     - Will execute and result will be handled by the owner
 */
public abstract class MEKTask {

    /**
     * In LISTENER mode, execute never finishes the task. The subclass must call postFinishTask, or
     * status stays RUNNING and the callback never fires.
     */
    public enum MODE {
        POSTCALLBACK,
        ASYNCTASK,
        LISTENER,
    }

    public enum STATUS {
        PENDING,
        RUNNING,
        FINISHED,
    }

    /**
     * Task callback
     */
    public interface MEKTaskCallback {
        void onMEKTaskFinished(MEKTask task);
    }

    /**
     * Async task
     */
    private static class MEKAsyncTask extends AsyncTask<MEKTask, Void, MEKTask> {
        @Override
        protected final MEKTask doInBackground(MEKTask... params) {
            // Runs on the AsyncTask background thread. If the AsyncTask is cancelled, onCancelled
            // runs instead of onPostExecute, so finishTask is not reached this way.
            MEKTask task = params[0];
            if (task != null) {
                task.executeTask();
            }
            return task;
        }

        @Override
        protected final void onPostExecute(MEKTask task) {
            if (task != null) {
                task.finishTask();
            }
        }
    }

    private MEKAsyncTask asyncTask_;
    /**
     * Weak, so a pending task does not keep its listener alive. If the listener is collected,
     * finishing is silent.
     */
    private WeakReference<MEKTaskCallback> callbackWeakRef_;
    private int id_;
    private boolean isCancelled_;
    private MODE mode_;
    protected Bundle parameters_;
    private STATUS status_;

    public MEKTask() {
        this(0);
    }

    public MEKTask(int taskId) {
        this(taskId, MODE.ASYNCTASK);
    }

    public MEKTask(int taskId, MODE taskMode) {
        id_ = taskId;
        mode_ = taskMode;
        status_ = STATUS.PENDING;
    }

    /**
     * Final tasks when finished
     */
    private final void finishTask() {
        status_ = STATUS.FINISHED;
        invokeCallback();
    }

    /**
     * Invoke callback
     */
    private final void invokeCallback() {
        if (callbackWeakRef_ != null) {
            MEKTaskCallback callback = callbackWeakRef_.get();
            // Cleared before the call, so one execute fires the callback at most once even if
            // finishTask runs again.
            callbackWeakRef_ = null;
            if (callback != null) {
                callback.onMEKTaskFinished(this);
            }
        }
    }

    /**
     * Cancel the task
     * @param mayInterruptIfRunning
     * @return
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // No cancel once already cancelled, once a shared result is ready, or once FINISHED.
        // PENDING only sets the flag, and execute then skips straight to finishing. RUNNING
        // ASYNCTASK counts only if AsyncTask.cancel accepts it. In other running modes only the
        // flag is set, so executeTask has to poll isCancelled to stop.
        boolean toCancel = (!isCancelled_ && !isSharedResultReady()) &&
                (status_ == STATUS.PENDING ||
                        (status_ == STATUS.RUNNING &&
                                mode_ == MODE.ASYNCTASK &&
                                asyncTask_ != null &&
                                asyncTask_.cancel(mayInterruptIfRunning)) ||
                        (status_ == STATUS.RUNNING &&
                                !(mode_ == MODE.ASYNCTASK && asyncTask_ != null)
                        ));
        if (toCancel) {
            isCancelled_ = true;
        }
        return toCancel;
    }

    /**
     * Execute the task
     * @param listener
     */
    public final void execute(MEKTaskCallback listener) {
        // The listener is replaced on every call. A call while RUNNING only redirects the
        // callback. A call after FINISHED posts the finish again, so a late listener still gets
        // the result.
        callbackWeakRef_ = new WeakReference<MEKTaskCallback>(listener);
        if (status_ == STATUS.PENDING) {
            // A cancelled task, or one with a ready shared result, skips onTaskPreExecute and
            // executeTask but still finishes, so the listener is always called.
            if (shouldStopTask()) {
                postFinishTask();
            } else {
                status_ = STATUS.RUNNING;
                onTaskPreExecute();
                switch (mode_) {
                    case ASYNCTASK:
                        asyncTask_ = new MEKAsyncTask();
                        asyncTask_.execute(this);
                        break;
                    case LISTENER:
                        executeTask();
                        break;
                    case POSTCALLBACK:
                        executeTask();
                        // Runs synchronously on the calling thread. The callback is posted, so it
                        // arrives after execute returns.
                        postFinishTask();
                        break;
                }
            }
        } else if (status_ == STATUS.FINISHED) {
            // Already finished, so post the result
            postFinishTask();
        }
    }

    /**
     * Execute the task.
     * In ASYNCTASK mode this function runs in a background thread.
     */
    protected abstract void executeTask();


    /**
     * Get task id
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
        // Created lazily, so this never returns null, even after setParameters(null).
        if (parameters_ == null) {
            parameters_ = new Bundle();
        }
        return parameters_;
    }

    /**
     * Check if this task is cancelled
     * @return
     */
    public final boolean isCancelled() {
        return isCancelled_;
    }

    /**
     * Check if shared result is ready
     * @return
     */
    protected boolean isSharedResultReady() {
        return false;
    }

    /**
     * Do some operator before executing task.
     * THIS FUNCTION RUNS IN THE CALLING THREAD!
     */
    protected void onTaskPreExecute() {
    }

    /**
     * Post a new event in handler thread to finish the task
     */
    protected final void postFinishTask() {
        // Deferred through MEKHandlerHelper.post, so finishTask never runs inside execute itself.
        MEKHandlerHelper.post(new Runnable() {
            @Override
            public void run() {
                finishTask();
            }
        });
    }

    /**
     * Set parameters
     * @param parameters
     */
    public void setParameters(Bundle parameters) {
        parameters_ = parameters;
    }

    /**
     * Check if should stop task
     * @return
     */
    protected final boolean shouldStopTask() {
        return (isCancelled() || isSharedResultReady());
    }
}
