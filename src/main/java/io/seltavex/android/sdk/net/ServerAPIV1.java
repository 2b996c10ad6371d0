/*
 * Version 1 of the API: every call is a POST with a JSON body, and authentication travels in the
 * "x-kinausu" header. VERIFY_DEVICE uses the guest string from the device id. ACTIVATE_CORE uses
 * createAuthString from the app code and user id. REG_STATUS gets only the Content-Type header,
 * and VERIFY_DEVICE URLs carry no version segment.
 */
package io.seltavex.android.sdk.net;

import android.util.Base64;

import com.pelvirel.android.json.JSONHelper;
import com.pelvirel.android.util.MEKProperties;
import com.pelvirel.android.util.MEKSecurity;

import org.json.JSONObject;

public class ServerAPIV1 extends ServerAPI
{
    public ServerAPIV1(APIType apiType)
    {
        super(apiType, APIVersion.V1);
    }

    /**
     * Returns null unless both arguments are non-null. It hashes salt + appCode + tstamp + mode +
     * pass + userID with MEKSecurity.md5, and an empty hash returns "". Unlike the guest string,
     * the user id comes before the hash here: "V1:<tstamp>:unhashed:<userID>:<hash>". The bytes
     * come from getBytes() with the platform default charset, not explicit UTF-8.
     */
    protected String createAuthString(String appCode, String userID)
    {
        String resultString = null;
        if (appCode != null && userID != null)
        {
            String salt = "secret";
            String pass = "";
            String tstamp = String.valueOf((int) (System.currentTimeMillis() / 1000));
            String mode = "unhashed";

            String secret = salt + appCode + tstamp + mode + pass + userID;
            secret = MEKSecurity.md5(secret);

            if (secret.length() == 0)
                return "";

            resultString = apiVersion_.name() + ":" + tstamp + ":" + mode + ":" + userID + ":" + secret;
            resultString = Base64.encodeToString(resultString.getBytes(), Base64.NO_WRAP);
        }

        return resultString;
    }

    public MEKProperties getRequestHttpHeaders(JSONObject params)
    {
        MEKProperties prop = new MEKProperties();
        prop.put("Content-Type", "application/json");

        switch (apiType_)
        {
            case VERIFY_DEVICE:
                // putNonNull leaves the header out when no device id is given, since the guest
                // string is then null.
                prop.putNonNull("x-kinausu", createGuestAuthString(JSONHelper.optString(params, PARAM_DEVICE_ID, null)));
                break;
            case ACTIVATE_CORE:
                prop.putNonNull("x-kinausu", createAuthString(JSONHelper.optString(params, PARAM_SERV_APP_CODE, null), JSONHelper.optString(params, PARAM_SERV_USER_ID, null)));
                break;
        }

        return prop;
    }

    @Override
    public String getRequestMethod()
    {
        return METHOD_POST;
    }

    /**
     * Maps SDK parameter keys to V1 body field names; every type sends platform and appid, and
     * only ACTIVATE_CORE adds code, scan, NFC and position fields, each only when present.
     */
    protected MEKProperties getRequestParameters(JSONObject params)
    {
        MEKProperties prop = new MEKProperties();
        prop.put("platform", "android");
        prop.putNonNull("appid", JSONHelper.optString(params, PARAM_PACKAGE_NAME, null));

        if (apiType_ == APIType.ACTIVATE_CORE)
        {
            prop.putNonNull("code", JSONHelper.optString(params, PARAM_PCO_CODE, null));
            prop.putNonNull("scan_type", JSONHelper.optString(params, PARAM_PCO_CODE_SOURCE, null));
            prop.putNonNull("serial_id", JSONHelper.optString(params, PARAM_NFC_TAG_ID, null));
            prop.putNonNull("chip_type", JSONHelper.optString(params, PARAM_NFC_CHIP_TYPE, null));
            prop.putNonNull("latitude", JSONHelper.optString(params, PARAM_POS_LATITUDE, null));
            prop.putNonNull("longitude", JSONHelper.optString(params, PARAM_POS_LONGITUDE, null));
        }

        return prop;
    }

    protected String getVersionPath()
    {
        return APIType.VERIFY_DEVICE == apiType_ ? "" : super.getVersionPath();
    }
}
