package galnofen.android.impl.api;

/**
 * Takes the replies to one API method: the answer (handleResponse) or the error (handleFailure,
 * whose payload has no ApiError when the server could not be reached or answered garbage).
 */
public interface ApiHandler {

    String getApiMethod();

    void handleResponse(Api api, ApiPayload payload);

    void handleFailure(Api api, ApiPayload payload);
}
