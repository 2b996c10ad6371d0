/*
 * Runs a queue of subtasks that share one parameter bundle and, when the queue ends, hands a
 * PcoTaskResult to a weakly held callback. Subclasses queue their subtasks in
 * onMEKTaskQueuePreExecute, copy each subtask's output into the parameters in
 * onMEKTaskQueueFinishedTask, and set result_ before calling this class's onMEKTaskQueueFinished,
 * which delivers the result and then clears it. Without a subclass the hooks queue nothing and the
 * callback receives a failed result. The class can also build a Base64 guest token from a secret,
 * a user ID and the current time.
 */
package io.seltavex.android.sdk.task;

import android.os.Bundle;
import android.util.Base64;

import com.pelvirel.android.util.MEKLog;
import com.pelvirel.android.util.MEKSecurity;
import com.pelvirel.android.util.MEKStringHelper;
import com.pelvirel.android.util.MEKTask;
import com.pelvirel.android.util.MEKTaskManager;
import com.pelvirel.android.util.MEKTaskQueue;

import java.lang.ref.WeakReference;

public class PcoTask extends MEKTaskQueue implements MEKTaskQueue.MEKTaskQueueCallback
{
    public interface Callback
    {
        void onPcoTaskFinished(final PcoTaskResult re_result);
    }

    protected String taskName_;
    /**
     * Held weakly so the task does not keep the caller alive; if the caller is collected first,
     * the result is logged as an error and dropped.
     */
    protected WeakReference<Callback> callbackWeakRef_;
    protected PcoTaskResult result_;

    public PcoTask(String taskName, Bundle params, Callback callback)
    {
        taskName_ = taskName;
        callbackWeakRef_ = new WeakReference<>(callback);
        setParameters(params);
        setTaskManager(MEKTaskManager.getDefault());
    }

    protected String createGuestAuthString(String appSecret, String userId)
    {
        // Returns null without a secret and an empty string when hashing yields nothing.
        String re_result = null;
        if (appSecret == null) {
            return re_result;
        }

        StringBuilder out;
        // Seconds since the epoch, used in both the hash input and the token so both carry the
        // same value.
        String timestamp = String.valueOf((int)(System.currentTimeMillis() / 1000L));

        out = new StringBuilder();
        // With timestamp 100 and secret "k" the hash input is "secret100unhashedk".
        out.append("secret").append(timestamp).append("unhashed");

        if (appSecret != null) {
            out.append(appSecret);
        }

        String unhashed = out.toString();
        String hashed = MEKSecurity.md5(unhashed);

        if (hashed.length() > 0) {
            // token
            out = new StringBuilder();
            // Token text is userId:timestamp:unhashed:hash:secret; a null userId is written as
            // "null" by StringBuilder.
            out.append(userId).append(":").append(timestamp).append(":unhashed:").append(hashed);

            if (appSecret != null) {
                out.append(":").append(appSecret);
            }

            byte[] bytes = MEKStringHelper.getBytesFromString(out.toString(), "UTF-8");
            // NO_WRAP keeps the encoded token on one line with no trailing newline.
            re_result = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } else {
            re_result = "";
        }

        return re_result;
    }

    public void execute()
    {
        execute(this);
    }

    public String getTaskName()
    {
        return taskName_;
    }

    @Override
    public void onMEKTaskQueueFinished(MEKTaskQueue queue)
    {
        Callback callback = null;
        if (callbackWeakRef_ != null) {
            callback = callbackWeakRef_.get();
            if (callback != null) {
                // A subclass that set no result gets a failed one here, so the callback is never
                // passed null.
                if (result_ == null) {
                    result_ = new PcoTaskResult(this, false);
                }
                callback.onPcoTaskFinished(result_);
            } else {
                MEKLog.e("PcoTask", "Error: Task [" + taskName_ + "] callback is null!");
            }
        }

        if (result_ != null) {
            // Cleared after delivery so a later run starts without the old result.
            result_ = null;
        }
    }

    @Override
    public void onMEKTaskQueueFinishedTask(MEKTaskQueue queue, MEKTask task)
    {

    }

    @Override
    public void onMEKTaskQueuePreExecute(MEKTaskQueue queue)
    {

    }

    @Override
    public void onMEKTaskQueuePreExecuteTask(MEKTaskQueue queue, MEKTask task)
    {
        // Each subtask receives the queue's parameters just before it runs, so values put there by
        // earlier finish handlers reach it.
        task.setParameters(queue.getParameters());
    }
}
