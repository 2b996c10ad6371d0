/*
 * Runs one API call as an MEKTask. It turns the task's parameter bundle into JSON and asks the
 * ServerAPI for the method, headers, body and URL. It then performs the request with
 * HttpConnectionTask and wraps the outcome in a ServerAPIResult. getResult returns that result
 * once executeTask has run.
 */
package io.seltavex.android.sdk.net;

import com.pelvirel.android.json.JSONHelper;
import com.pelvirel.android.net.HttpConnectionTask;
import com.pelvirel.android.util.MEKProperties;
import com.pelvirel.android.util.MEKTask;

import org.json.JSONObject;

public class ServerAPITask extends MEKTask
{
    private ServerAPI api_;
    private ServerAPIResult result_;

    public ServerAPITask(int taskID, ServerAPI api)
    {
        super(taskID);
        api_ = api;
    }

    /**
     * Success means the connection status is STATUS_DONE. On failure the error output is parsed in
     * place of the body, so an error JSON from the server still fills the re_ fields. A null task
     * gives a failed result with nothing parsed.
     */
    private ServerAPIResult createResult(HttpConnectionTask task)
    {
        ServerAPIResult result = new ServerAPIResult();

        result.api = api_;
        result.taskID = getId();

        if (task != null)
        {
            result.isSucceeded = (task.getResultStatus() == HttpConnectionTask.STATUS_DONE);
            result.errorException = task.getResultException();
            result.errorString = task.getResultErrorOutput();
            result.setResultString(result.isSucceeded ? task.getResult() : result.errorString);
        }
        else
        {
            result.isSucceeded = false;
            result.errorException = null;
            result.errorString = null;
            result.setResultString(null);
        }

        return result;
    }

    @Override
    protected void executeTask()
    {
        // The same JSON object is passed to the header, body and URL builders, so all three see
        // the same values.
        JSONObject params = JSONHelper.fromBundle(getParameters());

        HttpConnectionTask conn = new HttpConnectionTask(getId());

        conn.setRequestMethod(api_.getRequestMethod());

        MEKProperties requestHttpHeaders = api_.getRequestHttpHeaders(params);
        if (requestHttpHeaders != null)
            conn.setRequestProperties(requestHttpHeaders);

        String postContent = api_.getPostContent(params);
        if (postContent != null)
            conn.setPostContent(postContent);

        // The URL is built last; getRequestURLString adds the query string only when the method is
        // GET.
        conn.setURLString(api_.getRequestURLString(params));

        conn.connectUrl(conn.getURLString());

        // result_ is created only after connectUrl returns.
        result_ = createResult(conn);
    }

    /**
     * Null until executeTask has completed.
     */
    public ServerAPIResult getResult()
    {
        return result_;
    }
}
