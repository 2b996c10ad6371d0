/*
 * Holds a task's outcome: a success flag, a raw string and, for server responses, a JSON array.
 * Tasks build it directly or fill it from a server response with parseServerAPIResult.
 */
package io.seltavex.android.sdk.task;

import io.seltavex.android.sdk.net.ServerAPIResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class PcoTaskResult
{
    protected PcoTask task_;
    protected boolean isSucceeded_;
    protected String rawString_;
    protected JSONArray jsonArray_;

    public PcoTaskResult(PcoTask task, boolean success)
    {
        this(task, success, null);
    }

    public PcoTaskResult(PcoTask task, boolean success, String rawString)
    {
        task_ = task;
        isSucceeded_ = success;
        rawString_ = rawString;
    }

    public JSONArray getJSONArray()
    {
        return jsonArray_;
    }

    public JSONObject getJSONObject()
    {
        JSONObject re_result = null;
        try {
            // Returns the first array element, or null when the array is null, empty or its first
            // entry is not an object.
            re_result = jsonArray_.getJSONObject(0);
        } catch (Exception e) {}
        return re_result;
    }

    public String getRawString()
    {
        return rawString_;
    }

    public PcoTask getTask()
    {
        return task_;
    }

    public boolean isSucceeded()
    {
        return isSucceeded_;
    }

    public void parseServerAPIResult(ServerAPIResult result)
    {
        if (result != null) {
            // Success needs both the server's success flag and no error; a null response leaves
            // the constructor values unchanged.
            isSucceeded_ = result.isSucceeded && !result.isError();
            rawString_ = result.resultString;
            jsonArray_ = result.re_results;
        }
    }
}
