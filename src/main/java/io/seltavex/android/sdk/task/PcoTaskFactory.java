/*
 * Builds the PcoTask subclass that matches a task name, with overloads that take the parameters as
 * a Bundle, a JSON string or a JSONObject and convert the last two to a Bundle. The exectueTask
 * overloads build the task the same way, start it and return it.
 */
package io.seltavex.android.sdk.task;

import android.os.Bundle;

import com.pelvirel.android.json.JSONHelper;

import org.json.JSONObject;

public class PcoTaskFactory
{
    public static PcoTask createTask(String taskName, Bundle params, PcoTask.Callback callback)
    {
        PcoTask task;
        // Unknown or null names map to INVALID and fall to the default branch.
        switch (PcoTaskName.getTaskId(taskName)) {

        case ACTIVATE_CORE:
            task = new PcoTaskActivateCode(params, callback);
            break;

        case USER_LOGIN:
            task = new PcoTaskUserLogin(params, callback);
            break;

        case CENTRAL_PROVIDER:
            task = new PcoTaskProvider(params, callback);
            break;

        default:
            // The plain base task keeps the given name but queues nothing, so its callback
            // receives a failed result.
            task = new PcoTask(taskName, params, callback);
            break;
        }

        return task;
    }

    public static PcoTask createTask(String taskName, String params, PcoTask.Callback callback)
    {
        JSONObject params2 = JSONHelper.newJSONObjectNoException(params);
        return createTask(taskName, JSONHelper.toBundle(params2), callback);
    }

    public static PcoTask createTask(String taskName, JSONObject params, PcoTask.Callback callback)
    {
        return createTask(taskName, JSONHelper.toBundle(params), callback);
    }

    public static PcoTask exectueTask(String taskName, Bundle params, PcoTask.Callback callback)
    {
        PcoTask task = createTask(taskName, params, callback);
        // Started before returning, so the outcome reaches the callback, not the return value.
        task.execute();
        return task;
    }

    public static PcoTask exectueTask(String taskName, String params, PcoTask.Callback callback)
    {
        PcoTask task = createTask(taskName, params, callback);
        task.execute();
        return task;
    }

    public static PcoTask exectueTask(String taskName, JSONObject params, PcoTask.Callback callback)
    {
        PcoTask task = createTask(taskName, params, callback);
        task.execute();
        return task;
    }

}
