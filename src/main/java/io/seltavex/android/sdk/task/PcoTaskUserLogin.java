/*
 * Produces a login URL for the SDK. Its only subtask reads the device ID, whose V2 value and type
 * the finish handler stores in the parameters; when the queue finishes, buildLoginUrl turns those
 * parameters and app details into a query string. An uncancelled run with a built URL yields a
 * success result carrying the URL as its raw string; otherwise the base class reports failure.
 */
package io.seltavex.android.sdk.task;

import android.net.Uri;
import android.os.Bundle;

import com.pelvirel.android.json.JSONHelper;
import com.pelvirel.android.util.MEKLog;
import com.pelvirel.android.util.MEKProperties;
import com.pelvirel.android.util.MEKTask;
import com.pelvirel.android.util.MEKTaskQueue;

import io.seltavex.android.sdk.content.DeviceID;
import io.seltavex.android.sdk.content.SeltavexSdkInter;

import org.json.JSONObject;

public class PcoTaskUserLogin extends PcoTask
{
    /**
     * Same value as in PcoTaskActivateCode; the constant is private to each class.
     */
    private static final int TASKID_GETDEVICEID = -1000;

    public PcoTaskUserLogin(Bundle parameters, PcoTask.Callback callback)
    {
        super(PcoTaskName.USER_LOGIN, parameters, callback);
    }

    private String buildLoginUrl(MEKTaskQueue queue)
    {
        String re_url = null;

        try {
            // Read from the queue's parameters, where the device ID handler put DEVICE_ID and
            // DEVICE_IDTYPE.
            JSONObject params = JSONHelper.fromBundle(queue.getParameters());

            MEKProperties props = new MEKProperties();

            props.put("os", "android");
            props.putNonNull("app_name", SeltavexSdkInter.getAppPackageName());
            props.putNonNull("pco_appid", SeltavexSdkInter.getPcoAppId());
            props.putNonNull("dev_id", JSONHelper.optString(params, "DEVICE_ID", null));
            props.putNonNull("dev_idtype", JSONHelper.optString(params, "DEVICE_IDTYPE", null));
            props.putNonNull("app_title", SeltavexSdkInter.getAppLabel());
            props.putNonNull("pco_applink", SeltavexSdkInter.getPcoAppLink());

            // Build URI
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme("http");
            uriBuilder.authority("api.example");
            uriBuilder.appendPath("sdk_login");
            // encodedQuery takes the query as already encoded, so Uri.Builder does not encode it
            // again.
            uriBuilder.encodedQuery(props.getUrlQuery(false));
            Uri uri = uriBuilder.build();

            re_url = uri.toString();
        } catch (Exception e) {
            // Any failure returns null, which leaves result_ unset.
            MEKLog.e("PcoTaskUserLogin", "buildLoginUrl error: ", e);
        }

        return re_url;
    }

    @Override
    public void onMEKTaskQueueFinished(MEKTaskQueue queue)
    {
        String loginUrl;
        // A cancelled queue or a null URL leaves result_ null, so the base class reports failure.
        if (!queue.isCancelled()) {
            loginUrl = buildLoginUrl(queue);
            if (loginUrl != null) {
                MEKLog.d("PcoTaskUserLogin", "Login url: " + loginUrl.toString());
                result_ = new PcoTaskResult(this, true, loginUrl);
            }
        }

        // Execute callback.
        super.onMEKTaskQueueFinished(queue);
    }

    @Override
    public void onMEKTaskQueueFinishedTask(MEKTaskQueue queue, MEKTask task)
    {
        final int taskId = task.getId();
        final Bundle parameters = queue.getParameters();
        boolean error = false;

        //--- Parameter processing

        if (!error) {
            switch (taskId)
            {
            case TASKID_GETDEVICEID:
                DeviceID deviceId = ((DeviceID.DeviceIDTask)task).getDeviceID();
                // Always the V2 ID and type here, unlike activation, which checks the API version.
                parameters.putString("DEVICE_ID", deviceId.getDeviceID(DeviceID.IDVersion.V2));
                parameters.putString("DEVICE_IDTYPE", deviceId.getDeviceIDType(DeviceID.IDVersion.V2));
                break;
            }
        }
    }

    /**
     * Queues only the device ID subtask; the URL is built after the queue finishes, not by a
     * subtask.
     */
    @Override
    public void onMEKTaskQueuePreExecute(MEKTaskQueue queue)
    {
        //--- Add prerequisite tasks
        addTask(new DeviceID.DeviceIDTask(TASKID_GETDEVICEID, SeltavexSdkInter.getApplication()));
    }
}
