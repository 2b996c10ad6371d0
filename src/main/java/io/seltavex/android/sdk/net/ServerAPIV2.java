/*
 * Version 2 of the API: every call is a GET with no extra headers, so all data, including the
 * guest auth string, goes in the query string. Parameter keys are mapped to V2 names that depend
 * on the API type. Unlike V1, REG_STATUS sends the device id and its type.
 */
package io.seltavex.android.sdk.net;

import com.pelvirel.android.json.JSONHelper;
import com.pelvirel.android.util.MEKProperties;

import org.json.JSONObject;

public class ServerAPIV2 extends ServerAPI
{
    public ServerAPIV2(APIType apiType)
    {
        super(apiType, APIVersion.V2);
    }

    /**
     * Null means ServerAPITask sets no request properties.
     */
    public MEKProperties getRequestHttpHeaders(JSONObject params)
    {
        return null;
    }

    @Override
    public String getRequestMethod()
    {
        return METHOD_GET;
    }

    /**
     * os is always sent; app_name and pco_appid are sent only when present. For example,
     * REG_STATUS with DEVICE_ID "abc" and PACKAGE_NAME "com.example.app" gives os, app_name and
     * dev_id. Absent values are skipped by putNonNull, so they never reach the URL.
     */
    protected MEKProperties getRequestParameters(JSONObject params)
    {
        MEKProperties prop = new MEKProperties();
        prop.put("os", "android");
        prop.putNonNull("app_name", JSONHelper.optString(params, PARAM_PACKAGE_NAME, null));

        prop.putNonNull("pco_appid", JSONHelper.optString(params, PARAM_PCO_APP_ID, null));
        switch (apiType_)
        {
            case VERIFY_DEVICE:
                // The guest auth string goes in the query as "pcoauth"; it is left out when no
                // device id is given.
                prop.putNonNull("pcoauth", createGuestAuthString(JSONHelper.optString(params, PARAM_DEVICE_ID, null)));
                prop.putNonNull("dev_idtype", JSONHelper.optString(params, PARAM_DEVICE_IDTYPE, null));
                break;
            case ACTIVATE_CORE:
                prop.putNonNull("pco_token", JSONHelper.optString(params, PARAM_PCO_USER_TOKEN, null));
                prop.putNonNull("pco_code", JSONHelper.optString(params, PARAM_PCO_CODE, null));
                prop.putNonNull("pco_codesrc", JSONHelper.optString(params, PARAM_PCO_CODE_SOURCE, null));
                prop.putNonNull("nfc_tagid", JSONHelper.optString(params, PARAM_NFC_TAG_ID, null));
                prop.putNonNull("nfc_chiptype", JSONHelper.optString(params, PARAM_NFC_CHIP_TYPE, null));
                prop.putNonNull("pos_lati", JSONHelper.optString(params, PARAM_POS_LATITUDE, null));
                prop.putNonNull("pos_long", JSONHelper.optString(params, PARAM_POS_LONGITUDE, null));
                break;
            case REG_STATUS:
                prop.putNonNull("dev_id", JSONHelper.optString(params, PARAM_DEVICE_ID, null));
                prop.putNonNull("dev_idtype", JSONHelper.optString(params, PARAM_DEVICE_IDTYPE, null));
                break;
        }

        return prop;
    }
}
