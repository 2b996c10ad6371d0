/*
 * Holds the outcome of one API call. Transport fields are filled in by ServerAPITask, and the re_
 * fields are parsed from the response text by setResultString. The parser expects a top-level
 * "version" and an "events" array. It reads cmd, type, status_code, success and results from the
 * first element of that array.
 */
package io.seltavex.android.sdk.net;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerAPIResult
{
    public ServerAPI api;
    public int taskID;
    public String resultString;
    public boolean isSucceeded;
    public boolean isNetworAvailable = true;
    public Exception errorException;
    public String errorString;

    public String re_version;
    public String re_cmd;
    public String re_type;
    public int re_status_code;
    public boolean re_success;
    public JSONArray re_results;
    public JSONObject re_result;

    /**
     * Any exception is caught and gives false: null text, bad JSON, or a missing or empty
     * "events". Fields set before the failure keep their values. A missing status_code reads as
     * 200 and a missing success as true. "results" may be an array or one object; an object is
     * wrapped into a one-element array, so re_result is always the first entry.
     */
    private boolean parseResultString(String resultString)
    {
        boolean result = true;
        try
        {
            JSONObject obj = new JSONObject(resultString);
            re_version = obj.optString("version", null);

            obj = obj.getJSONArray("events").getJSONObject(0);
            re_cmd = obj.optString("cmd", null);
            re_type = obj.optString("type", null);
            re_status_code = obj.optInt("status_code", 200);
            re_success = obj.optBoolean("success", true);

            re_results = obj.optJSONArray("results");
            if (re_results != null)
            {
                re_result = re_results.optJSONObject(0);
            }
            else
            {
                JSONObject results = obj.optJSONObject("results");
                if (results != null)
                {
                    re_results = new JSONArray();
                    re_results.put(results);
                    re_result = results;
                }
            }
        }
        catch (Exception e)
        {
            result = false;
        }

        return result;
    }

    /**
     * True when there is no first result or it carries an "err_type" key; re_success and
     * re_status_code are not consulted.
     */
    public boolean isError()
    {
        return re_result == null || re_result.optString("err_type", null) != null;
    }

    /**
     * The boolean from parsing is discarded; callers find parse failures only through null re_
     * fields.
     */
    public void setResultString(String resultString)
    {
        this.resultString = resultString;
        this.parseResultString(resultString);
    }
}
