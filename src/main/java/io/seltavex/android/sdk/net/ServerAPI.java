/*
 * Builds the parts of an HTTP request for one server API call, without sending it. The getAPI
 * factories pick a ServerAPIV1 or ServerAPIV2 subclass by version. That subclass supplies the
 * request method, headers and parameters. This base class turns them into a URL made of protocol,
 * host (chosen by the static server type), version path and API path, plus either a query string
 * for GET or a JSON body for POST. The default version, server type and access token are static,
 * so they are shared by every instance in the process.
 */
package io.seltavex.android.sdk.net;

import android.util.Base64;

import com.pelvirel.android.util.MEKProperties;
import com.pelvirel.android.util.MEKSecurity;
import com.pelvirel.android.util.MEKStringHelper;

import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONObject;

/**
 * ServerAPI is an abstract class to provide the method interface of building HTTP requests for the server API.
 * It does not use a connection task.
 *
 */

abstract public class ServerAPI
{
    /**
     * Each name becomes the last URL path segment in lower case, e.g. VERIFY_DEVICE gives
     * "/verify_device".
     */
    public enum APIType
    {
        VERIFY_DEVICE,
        ACTIVATE_CORE,
        REG_STATUS
    }

    public enum APIVersion
    {
        V1,
        V2;

        public static APIVersion getLatest()
        {
            return V2;
        }
    }

    public enum ServerType
    {
        PROD,
        STAGE,
        DEV;

        public static ServerType getDefault()
        {
            return PROD;
        }
    }

    public final static String PARAM_DEVICE_ID = "DEVICE_ID";
    public final static String PARAM_DEVICE_IDTYPE = "DEVICE_IDTYPE";
    public final static String PARAM_NFC_TAG_ID = "NFC_TAG_ID";
    public final static String PARAM_NFC_CHIP_TYPE = "NFC_CHIP_TYPE";
    public final static String PARAM_PACKAGE_NAME = "PACKAGE_NAME";
    public final static String PARAM_POS_LATITUDE = "POS_LATITUDE";
    public final static String PARAM_POS_LONGITUDE = "POS_LONGITUDE";
    public final static String PARAM_PCO_APP_ID = "PCO_APP_ID";
    public final static String PARAM_PCO_CODE = "PCO_CODE";
    public final static String PARAM_PCO_CODE_SOURCE = "PCO_CODE_SOURCE";
    public final static String PARAM_PCO_USER_TOKEN = "PCO_USER_TOKEN";
    public final static String PARAM_SERV_APP_CODE = "SERV_APP_CODE";
    public final static String PARAM_SERV_USER_ID = "SERV_USER_ID";

    protected final static String METHOD_GET = "GET";
    protected final static String METHOD_POST = "POST";


    private final static String URLPROTOCOL_DEFAULT = "https";

    private final static String SERVER_ADDR_STAGE = "stage-api.service.example";
    private final static String SERVER_ADDR_DEV = "dev-api.service.example";
    private final static String SERVER_ADDR_PROD = "prod-api.service.example";

    /**
     * These statics are read when a request is built, not when an instance is made, so changing
     * them affects every request built afterwards.
     */
    protected static APIVersion apiVersionDefault_ = APIVersion.getLatest();
    protected static ServerType serverType_ = ServerType.getDefault();
    /**
     * Stored and returned by its accessors only; none of the request builders here read it.
     */
    protected static String accessToken_ = null;

    protected ServerAPI.APIType apiType_;
    protected ServerAPI.APIVersion apiVersion_;

    public ServerAPI(APIType apiType, APIVersion apiVersion)
    {
        apiVersion_ = apiVersion;
        apiType_ = apiType;
    }


    /**
     * Get a server API interface
     *
     * @param APIName String
     * @return ServerAPI
     */
    public static ServerAPI getAPI(String APIName)
    {
        ServerAPI api = null;
        try
        {
            // The name is upper-cased first, so "verify_device" also matches; an unknown name
            // (IllegalArgumentException) or a null name (NullPointerException) is caught, and the
            // method returns null.
            api = getAPI(APIType.valueOf(APIName.toUpperCase()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return api;
    }

    /**
     * Get a server API interface
     *
     * @param APIName   String
     * @param versionID String ("V1", "V2")
     * @return ServerAPI
     */

    public static ServerAPI getAPI(String APIName, String versionID)
    {
        ServerAPI api = null;
        try
        {
            // Both strings are upper-cased, so "v1" works; a failure on either lookup is caught
            // and yields null.
            api = getAPI(APIType.valueOf(APIName.toUpperCase()), APIVersion.valueOf(versionID.toUpperCase()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return api;
    }

    /**
     * Get a server API interface used the default API version
     *
     * @param type APIType
     * @return ServerAPI, null if parameter is not valid
     */

    public static ServerAPI getAPI(APIType type)
    {
        // Uses whatever default is set at the time of the call, V2 unless setDefaultAPIVersion
        // changed it.
        return getAPI(type, apiVersionDefault_);
    }

    /**
     * Get a server API interface
     *
     * @param type    APIType
     * @param version APIVersion
     * @return ServerAPI, null if parameter is not valid
     */
    public static ServerAPI getAPI(APIType type, APIVersion version)
    {
        ServerAPI api = null;
        // A null version throws NullPointerException from this switch; it is not caught here.
        switch (version)
        {
            case V1:
                if (true)
                    api = new ServerAPIV1(type);
                break;
            case V2:
                if (true)
                    api = new ServerAPIV2(type);
                break;
        }
        return api;
    }

    public static String getAccessToken()
    {
        return accessToken_;
    }

    public static void setAccessToken(String token)
    {
        accessToken_ = token;
    }

    public static APIVersion getDefaultAPIVersion()
    {
        return apiVersionDefault_;
    }

    public static void setDefaultAPIVersion(APIVersion apiVersion)
    {
        apiVersionDefault_ = apiVersion;
    }

    /**
     * Maps each server type to its host constant; a null type throws NullPointerException from the
     * switch.
     */
    protected static String getServerAddress(ServerType stype)
    {
        String serv = null;
        switch (stype)
        {
            case PROD:
                if (true)
                    serv = SERVER_ADDR_PROD;
                break;
            case STAGE:
                if (true)
                    serv = SERVER_ADDR_STAGE;
                break;
            case DEV:
                if (true)
                    serv = SERVER_ADDR_DEV;
                break;
        }
        return serv;
    }

    public static ServerType getServerType()
    {
        return serverType_;
    }

    public static void setServerType(ServerType stype)
    {
        serverType_ = stype;
    }

    /**
     * Returns null for a null device id. Otherwise it hashes salt + timestamp + mode + pass +
     * deviceid with MEKSecurity.md5, and an empty hash yields "". Else it Base64-encodes
     * "<version>:<tstamp>:unhashed:<hash>:<deviceid>", e.g. "V2:1000:unhashed:<hash>:abc" for a V2
     * instance at 1000 seconds.
     */
    protected String createGuestAuthString(String deviceid)
    {
        String resultString = null;

        if (deviceid != null)
        {
            String salt = "secret";
            String pass = "";
            // Whole seconds since the epoch, cast to int; the same value goes into the hash and
            // into the plain text, so the two agree.
            String tstamp = String.valueOf((int) (System.currentTimeMillis() / 1000));
            String mode = "unhashed";

            String secret = salt + tstamp + mode + pass;
            secret += deviceid != null ? deviceid : "";
            secret = MEKSecurity.md5(secret);

            if (secret.length() == 0)
                resultString = "";
            else
            {
                resultString = apiVersion_.name() + ":" + tstamp + ":" + mode + ":" + secret;

                if (deviceid != null)
                    resultString += ":" + deviceid;
                // NO_WRAP keeps the output on one line, so it can go in a header or a query value.
                resultString = Base64.encodeToString(MEKStringHelper.getBytesFromString(resultString, "UTF-8"), Base64.NO_WRAP);
            }
        }

        return resultString;
    }

    protected String getAPIPath()
    {
        return "/" + apiType_.name().toLowerCase();
    }

    /**
     * Returns null for any API whose method is not POST, or when the parameters give no properties
     * or an empty JSON string; ServerAPITask then sets no body.
     */
    public String getPostContent(JSONObject params)
    {
        String s = null;
        if (useRequestMethod(METHOD_POST))
        {
            MEKProperties prop = getRequestParameters(params);
            if (prop != null && prop.size() > 0)
            {
                JSONObject o = prop.toJSON();
                if (o != null)
                {
                    s = o.toString();
                    if (s != null && s.length() == 0)
                        s = null;
                }
            }
        }
        return s;
    }

    abstract public MEKProperties getRequestHttpHeaders(JSONObject params);

    abstract public String getRequestMethod();

    abstract protected MEKProperties getRequestParameters(JSONObject params);

    /**
     * Keys go in as they are and only values are URL-encoded as UTF-8. A pair whose encoding
     * throws, such as one with a null value, is silently dropped. Pairs follow the iteration order
     * of stringPropertyNames, e.g. "os=android&app_name=com.example.app". With no usable pair the
     * result is null rather than "".
     */
    protected String getRequestURLQuery(JSONObject params)
    {
        String s = "";
        MEKProperties prop = getRequestParameters(params);
        if (prop != null)
        {
            Set<String> keys = prop.stringPropertyNames();
            for (String key : keys)
            {
                String value = null;
                try
                {
                    value = key + "=" + URLEncoder.encode(prop.getProperty(key), "utf-8");
                }
                catch (Exception e)
                {

                }

                if (value != null)
                {
                    if (s.length() > 0)
                        s += "&" + value;
                    else
                        s = value;
                }
            }
        }

        if (s.length() <= 0)
            s = null;
        return s;
    }

    public String getRequestURLString(JSONObject params)
    {
        String url = System.getProperty("seltavex.server.url", URLPROTOCOL_DEFAULT + "://" + getServerAddress(serverType_))
                + getVersionPath() + getAPIPath();
        if (useRequestMethod(METHOD_GET))
        {
            String query = getRequestURLQuery(params);
            if (query != null)
                url += "?" + query;
        }
        return url;
    }

    /**
     * Gives "/v1" or "/v2" from this instance's version; ServerAPIV1 overrides it for one API
     * type.
     */
    protected String getVersionPath()
    {
        String s = "";
        switch (apiVersion_)
        {
            case V1:
                s = "V1";
                break;
            case V2:
                s = "V2";
                break;
        }
        return "/" + s.toLowerCase();
    }

    /**
     * Calls equals on the subclass's result, so getRequestMethod must not return null.
     */
    public boolean useRequestMethod(String method)
    {
        return getRequestMethod().equals(method);
    }
}
