/*
 * Activates a code by calling the server, after collecting the location and, when needed, a device
 * ID and a device verification. onMEKTaskQueuePreExecute fills fixed parameters and queues the
 * subtasks, ending with the activate call; onMEKTaskQueueFinishedTask copies each subtask's output
 * into the shared parameters for the tasks after it. Any server response with an error cancels the
 * queue. The final result is parsed from the last server response received, whether that came from
 * verification or activation.
 */
package io.seltavex.android.sdk.task;

import android.location.Location;
import android.os.Bundle;

import com.pelvirel.android.location.LocationTask;
import com.pelvirel.android.util.MEKTask;
import com.pelvirel.android.util.MEKTaskQueue;

import io.seltavex.android.sdk.content.DeviceID;
import io.seltavex.android.sdk.content.SeltavexSdkInter;
import io.seltavex.android.sdk.net.ServerAPI;
import io.seltavex.android.sdk.net.ServerAPIResult;
import io.seltavex.android.sdk.net.ServerAPITask;

import org.json.JSONObject;

public class PcoTaskActivateCode extends PcoTask
{
    /**
     * Local subtask IDs; the finish handler switches on them, and the activate task has no case
     * there because its response only reaches the result through lastResult_.
     */
    private static final int TASKID_GETDEVICEID = -1000;
    private static final int TASKID_VERIFYDEVICE = -1001;
    private static final int TASKID_ACTIVATECORE = -1002;
    private static final int TASKID_GETLOCATION = -1003;

    /**
     * Overwritten by every finished server subtask, so the last one to finish decides the final
     * result; a failed verification leaves its error response here.
     */
    private ServerAPIResult lastResult_;

    public PcoTaskActivateCode(Bundle parameters, PcoTask.Callback callback)
    {
        super(PcoTaskName.ACTIVATE_CORE, parameters, callback);
    }

    @Override
    public void onMEKTaskQueueFinished(MEKTaskQueue queue)
    {
        // Starts from failure, so if no server subtask finished the callback gets a failed result
        // with no data.
        result_ = new PcoTaskResult(this, false);

        if (lastResult_ != null) {
            result_.parseServerAPIResult(lastResult_);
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
        ServerAPIResult result = null;

        //--- Parameter processing

        // Perform retrieval of server response data first.
        if (task instanceof ServerAPITask) {
            result = ((ServerAPITask)task).getResult();
            lastResult_ = result;

            if (result.isError()) {
                error = true;
                // An error response skips the parameter step below and cancels the queue.
                queue.cancel(true);
            }
        }

        if (!error) {
            switch (taskId)
            {
            case TASKID_GETDEVICEID:
                // V1 stores only the V1 device ID; any other version stores the V2 ID plus its
                // type.
                if (ServerAPI.getDefaultAPIVersion() == ServerAPI.APIVersion.V1) {
                    DeviceID deviceId = ((DeviceID.DeviceIDTask)task).getDeviceID();
                    parameters.putString("DEVICE_ID", deviceId.getDeviceID(DeviceID.IDVersion.V1));
                } else {
                    DeviceID deviceId = ((DeviceID.DeviceIDTask)task).getDeviceID();
                    parameters.putString("DEVICE_ID", deviceId.getDeviceID(DeviceID.IDVersion.V2));
                    parameters.putString("DEVICE_IDTYPE", deviceId.getDeviceIDType(DeviceID.IDVersion.V2));
                }
                break;

            case TASKID_VERIFYDEVICE:
                // A "user" object supplies the app code and user ID, with empty strings for
                // missing fields; without it, an "access_token" becomes PCO_USER_TOKEN.
                if (result.re_result != null) {
                    JSONObject user = result.re_result.optJSONObject("user");

                    if (user != null) {
                        parameters.putString("SERV_APP_CODE", user.optString("app_code"));
                        parameters.putString("SERV_USER_ID", user.optString("user_id"));
                    } else {
                        String userToken = result.re_result.optString("access_token", null);
                        if (userToken != null) {
                            parameters.putString("PCO_USER_TOKEN", userToken);
                        }
                    }
                }
                break;

            case TASKID_GETLOCATION:
                // With no location fix, the position keys are left unset.
                Location loc = ((LocationTask) task).getLocation();
                if (loc != null) {
                    parameters.putString("POS_LATITUDE", String.valueOf(loc.getLatitude()));
                    parameters.putString("POS_LONGITUDE", String.valueOf(loc.getLongitude()));
                }
                break;

            }
        }
    }

    @Override
    public void onMEKTaskQueuePreExecute(MEKTaskQueue queue)
    {
        final Bundle parameters = getParameters();

        // Add PCO_APP_ID
        parameters.putString("PCO_APP_ID", SeltavexSdkInter.getPcoAppId());
        // Add PACKAGE_NAME
        parameters.putString("PACKAGE_NAME", SeltavexSdkInter.getAppPackageName());

        // Check and fill the missing nfc tag id.
        if (!parameters.containsKey("NFC_TAG_ID")) {
            // Falls back to PCO_CODE_SOURCE; if that key is absent too, a null value is stored
            // under NFC_TAG_ID.
            parameters.putString("NFC_TAG_ID", parameters.getString("PCO_CODE_SOURCE"));
        }

        // Check and fill the missing nfc chip type.
        if (!parameters.containsKey("NFC_CHIP_TYPE")) {
            // Default chip type, written only when the caller gave none.
            parameters.putString("NFC_CHIP_TYPE", "NXP");
        }

        //--- Add prerequisite tasks
        addTask(new LocationTask(TASKID_GETLOCATION, SeltavexSdkInter.getApplication()));

        String userToken = ServerAPI.getAccessToken();
        // A stored token is reused only outside V1; otherwise the device ID is read and the device
        // verified, and the verification may in turn supply the token or the user fields.
        if (userToken != null && ServerAPI.getDefaultAPIVersion() != ServerAPI.APIVersion.V1) {
            parameters.putString("PCO_USER_TOKEN", userToken);
        } else {
            addTask(new DeviceID.DeviceIDTask(TASKID_GETDEVICEID, SeltavexSdkInter.getApplication()));
            // Add verify device task.
            addTask(new ServerAPITask(TASKID_VERIFYDEVICE, ServerAPI.getAPI(ServerAPI.APIType.VERIFY_DEVICE)));
        }

        // Add activate core task.
        addTask(new ServerAPITask(TASKID_ACTIVATECORE, ServerAPI.getAPI(ServerAPI.APIType.ACTIVATE_CORE)));
    }
}
