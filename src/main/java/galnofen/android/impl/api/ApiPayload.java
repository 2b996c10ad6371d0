package galnofen.android.impl.api;

/**
 * What a handler gets with a reply: the params (request merged with answer) and, on failure, the
 * server's error (null when there is none).
 */
public class ApiPayload {

    private final ApiParams apiParams;
    private final ApiError apiError;

    public ApiPayload(ApiParams apiParams, ApiError apiError) {
        this.apiParams = apiParams;
        this.apiError = apiError;
    }

    public ApiParams getApiParams() {
        return apiParams;
    }

    public ApiError getApiError() {
        return apiError;
    }
}
