/*
 * Turns a reply to the hadesFindInstalledApps call into a list of apps and hands it to the
 * caller's FindInstalledAppsCallback. Both handler methods look up the original
 * FindInstalledAppsCommand by the request's cargo in the shared command storage. They take its
 * callback context and get the callback from the callback center on the default and system
 * channel, using the command's invoke-all flag. A successful reply builds and caches one BaseApp
 * per JSON entry, and passes a next-page command when the reply has a pagination object. Any
 * failure reaches the callback as a GalnofenException with null results.
 */
package galnofen.android.membership.impl.api.handlers;

import java.util.ArrayList;

import galnofen.android.App;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiError;
import galnofen.android.impl.api.ApiParams;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.app.AbstractAppStore;
import galnofen.android.impl.app.BaseApp;
import galnofen.android.impl.cache.ObjectCache;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.FindInstalledAppsCallback;
import galnofen.android.membership.FindInstalledAppsCommand;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler for hadesFindInstalledApps api method
 */
public class HadesFindInstalledAppsApiHandler extends BaseApiHandler {

    private static Logger LOGGER = new Logger(HadesFindInstalledAppsApiHandler.class);

    /**
     * Calls the FindInstalledAppsCommand constructor that takes the original command and a
     * pagination object; an instance of this class is the next-page command the callback receives.
     */
    private class FindInstalledAppsApiCommand extends FindInstalledAppsCommand {

        protected FindInstalledAppsApiCommand(GalnofenInternal galnofenInternal, FindInstalledAppsCommand findInstalledAppsCommand, JSONObject paginationObject) {
            super(galnofenInternal, findInstalledAppsCommand, paginationObject);
        }

    }

    private final MembershipModule module;
    /**
     * Passed to every BaseApp built from the reply.
     */
    private final AbstractAppStore appStore;
    /**
     * Each parsed app is cached here under App.class.
     */
    private final ObjectCache objectCache;

    public HadesFindInstalledAppsApiHandler(final MembershipModule module, final AbstractAppStore appStore, final ObjectCache objectCache) {
        super();
        this.module = module;
        this.appStore = appStore;
        this.objectCache = objectCache;
    }

    @Override
    public String getApiMethod() {
        return "hadesFindInstalledApps";
    }

    @Override
    public void handleFailure(final Api api, final ApiPayload payload) {
        // The cargo in the request params links this reply to the command stored when the request
        // was made; the callback context and the callback both come from that command.
        final FindInstalledAppsCommand command = GalnofenInternal.getInstance()
                .getGalnofenServices().getCommandStorage().getCommandByCargo(FindInstalledAppsCommand.class, payload.getApiParams().getCargo());

        final CallbackContext callbackContext = command.getCallbackContext();

        final FindInstalledAppsCallback findInstalledAppsCallback =
                GalnofenInternal.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOnDefaultAndSystemChannel(FindInstalledAppsCallback.class, command.getCallback(), command.isInvokeAllCallbacks());

        // Without a callback the failure is only logged and the caller is never told.
        if (findInstalledAppsCallback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
        } else {
            final ApiError apiError = payload.getApiError();
            // Keeps the server's error type and subtype in the exception when the payload has an
            // error. Otherwise a plain GalnofenException is reported.
            if (apiError != null) {
                findInstalledAppsCallback.onFindInstalledApps(null, null, callbackContext,
                        ExceptionManager.newException(apiError.getType(), apiError.getSubtype(), GalnofenException.class));
            } else {
                findInstalledAppsCallback.onFindInstalledApps(null, null, callbackContext,
                        ExceptionManager.newException(GalnofenException.class));
            }
        }
    }

    @Override
    public void handleResponse(final Api api, final ApiPayload payload) {
        final FindInstalledAppsCommand command = GalnofenInternal.getInstance()
                .getGalnofenServices().getCommandStorage().getCommandByCargo(FindInstalledAppsCommand.class, payload.getApiParams().getCargo());

        final CallbackContext callbackContext = command.getCallbackContext();

        final FindInstalledAppsCallback findInstalledAppsCallback =
                GalnofenInternal.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOnDefaultAndSystemChannel(FindInstalledAppsCallback.class, command.getCallback(), command.isInvokeAllCallbacks());

        if (findInstalledAppsCallback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
        } else {
            try {
                final ApiParams params = payload.getApiParams();
                final ArrayList<App> apps = new ArrayList<App>();
                // org.json's getJSONArray throws when "apps" is missing or is not an array, so
                // such a reply goes to the catch below and the caller gets an error instead of an
                // empty list.
                JSONArray appsArray = payload.getApiParams().getParams().getJSONArray("apps");
                for (int index = 0; index < appsArray.length(); index++) {
                    JSONObject appObject = appsArray.getJSONObject(index);
                    final BaseApp app = new BaseApp(appStore, appObject);
                    apps.add(app);
                    // Apps are cached as they are parsed, so if a later entry fails, the earlier
                    // apps stay cached even though the callback receives only the error.
                    objectCache.cache(App.class, app);
                }
                // The presence of "pagination" decides the second argument. For example, a reply
                // with two apps and a pagination object yields a list of two plus a next-page
                // command; without pagination that argument is null.
                if (params.getParamTraverse("pagination").isExist()) {
                    // The empty JSONObject is the default value passed for the case where
                    // "pagination" can't be read as an object.
                    JSONObject paginationObject = params.getParamTraverse("pagination").asJSONObject(new JSONObject());
                    findInstalledAppsCallback.onFindInstalledApps(apps, new FindInstalledAppsApiCommand(GalnofenInternal.getInstance(), command, paginationObject), callbackContext, null);
                } else {
                    findInstalledAppsCallback.onFindInstalledApps(apps, null, callbackContext, null);
                }
            } catch (final Exception e) {
                // The success calls to the callback sit inside the try, so an exception thrown by
                // the callback itself also lands here, and the callback is called a second time
                // with null results and that error.
                findInstalledAppsCallback.onFindInstalledApps(null, null, callbackContext,
                        ExceptionManager.newException(GalnofenException.class, e));
            }
        }
    }
}
