/*
 * Reads the current user from a content provider and reports it as a PcoTaskResult. The mode from
 * the parameters picks which subtask to queue, and its value doubles as that subtask's ID, so the
 * finish handler can map it back. The subtask records the user or an error flag, the handler turns
 * these into result_, and a cancelled queue replaces any result with a failure before the base
 * class delivers it.
 */
package io.seltavex.android.sdk.task;

import android.database.Cursor;
import android.os.Bundle;

import com.pelvirel.android.util.MEKLog;
import com.pelvirel.android.util.MEKTask;
import com.pelvirel.android.util.MEKTaskQueue;

import io.seltavex.android.sdk.content.SeltavexProviderContract;
import io.seltavex.android.sdk.content.SeltavexSdkInter;
import io.seltavex.android.sdk.content.SeltavexUser;

public class PcoTaskProvider extends PcoTask
{
    public static final String PARAM_MODE = "PcoTaskProvider.PARAM_MODE";
    public static final int MODE_CURRENTUSER = 1;

    private int mode_;

    public PcoTaskProvider(Bundle parameters, Callback callback)
    {
        super(PcoTaskName.CENTRAL_PROVIDER, parameters, callback);

        // Defaults to MODE_CURRENTUSER when the key is missing.
        mode_ = parameters.getInt(PARAM_MODE, MODE_CURRENTUSER);
    }

    @Override
    public void onMEKTaskQueueFinished(MEKTaskQueue queue)
    {
        // A cancelled queue always reports failure, even if the subtask already set a result.
        if (queue.isCancelled()) {
            result_ = new PcoTaskResult(this, false);
        }

        super.onMEKTaskQueueFinished(queue);
    }

    @Override
    public void onMEKTaskQueueFinishedTask(MEKTaskQueue queue, MEKTask task)
    {
        final int taskId = task.getId();

        SeltavexUser user;

        switch (taskId)
        {
        case MODE_CURRENTUSER:
            user = ((CurrentUserTask)task).currentUser_;

            // An error gives failure; a found user gives success with its JSON; no user, as when
            // the provider is unavailable or has no rows, gives success with a null raw string.
            if (((CurrentUserTask)task).hasError_) {
                result_ = new PcoTaskResult(this, false);
            } else if (user != null) {
                result_ = new PcoTaskResult(this, true, user.toJSONString());
            } else {
                result_ = new PcoTaskResult(this, true, null);
            }
            break;

        }
    }

    @Override
    public void onMEKTaskQueuePreExecute(MEKTaskQueue queue)
    {
        // Any other mode queues nothing, leaving result_ null, so the base class reports failure.
        switch (mode_) {
        case MODE_CURRENTUSER:
            addTask(new CurrentUserTask(MODE_CURRENTUSER));
            break;
        }
    }

    /**
     * Query current user from provider.
     */
    private class CurrentUserTask extends MEKTask
    {
        private SeltavexUser currentUser_;
        private boolean hasError_;

        public CurrentUserTask(int taskId)
        {
            super(taskId);
        }

        @Override
        protected void executeTask()
        {
            Cursor provider = null;

            try {
                // Returning here leaves both fields at their defaults, which the handler reports
                // as success with no user.
                if (!SeltavexSdkInter.isCentralProviderAvailable()) {
                    return;
                }

                final String[] columns = {
                    "username",
                    "usertoken"
                };

                final String selection = null;
                final String[] selectionArgs = {""};
                final String sortOrder = null;

                provider = SeltavexSdkInter.getApplication().getContentResolver().query(SeltavexProviderContract.URI_CURRENTSUER,
                        columns, selection, selectionArgs, sortOrder);

                if (provider != null && provider.getCount() >= 1) {
                    // Each row replaces the previous user, so the last row wins.
                    while (provider.moveToNext()) {
                        String userName = provider.getString(provider.getColumnIndex("username"));
                        String userToken = provider.getString(provider.getColumnIndex("usertoken"));

                        currentUser_ = new SeltavexUser(userName, userToken, 2);

                        MEKLog.d("QueryProviderCurrentUserTask", "get currentUser from CentralProvider: " + userName);
                    }
                }
            } catch (Exception e) {
                // Any exception from the query or from reading columns marks the task as failed.
                hasError_ = true;
                MEKLog.e("QueryProviderCurrentUserTask", "checkCentralCurrentUser", e);
            } finally {
                if (provider != null) {
                    // Runs on the early return and on exceptions too, so the cursor is closed once
                    // opened.
                    provider.close();
                }
            }
        }
    }
}
