/*
 * Relays a find-installed-apps result to the host. onFindInstalledApps serializes the App list,
 * the command, the context and the exception to strings. Bridge.getPlatform() then decides whether
 * they go to the static native method or to the Unity proxy registered with CallbackManager. Each
 * delivery is tagged with the callback type ordinal and id from CallbackProxy, so the host can
 * route it to the right pending request.
 */
package galnofen.bridge.membership;

import java.util.ArrayList;

import galnofen.android.App;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.membership.FindInstalledAppsCallback;
import galnofen.android.membership.FindInstalledAppsCommand;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class FindInstalledAppsCallbackProxy extends CallbackProxy implements FindInstalledAppsCallback {

	public FindInstalledAppsCallbackProxy() {
		super();
	}

	/**
	 * FindInstalledAppsCommandBridge.setCallback produces proxies of this type from the host's int
	 * value.
	 */
	public FindInstalledAppsCallbackProxy(int jniID) {
		super(jniID);
	}

	/**
	 * The Unity host implements this and registers it under FindInstalledAppsCallbackProxy.class.
	 * The arguments mirror the native method's.
	 */
	public static interface UnityProxy {
		public void onFindInstalledApps(final int callbackType, final int callbackId, final String paramList, final String paramCommand, final String paramCallbackContext, final String paramException);
	}

	native
	private static void native_onFindInstalledApps(int callbackType, int callbackId, String p0_list, String p1_command, String p2_callbackContext, String p3_exception);

	@Override
	public void onFindInstalledApps(ArrayList<App> list, FindInstalledAppsCommand command, CallbackContext callbackContext, GalnofenException exception) {
		LogUtil.v("IFindInstalledAppsCallbackProxy::onFindInstalledApps");
		try {
			// All four strings are built up front, so a serialization error aborts before either
			// platform is called.
			String param_list = SerializationHelper.serialize(list, java.lang.String.class);
			String param_command = SerializationHelper.serialize(command, java.lang.String.class);
			String param_callbackContext = SerializationHelper.serialize(callbackContext, java.lang.String.class);
			String param_exception = SerializationHelper.serialize(exception, java.lang.String.class);

			// If the platform is neither CPP nor UNITY, the work above has no effect.
			if(Bridge.getPlatform() == Bridge.Platform.CPP)
				native_onFindInstalledApps(this.callbackType().toOrdinal(), this.callbackId(), param_list, param_command, param_callbackContext, param_exception);
			else if(Bridge.getPlatform() == Bridge.Platform.UNITY) {
				// If the registered object is missing or of another type, the call throws and the
				// catch below logs it.
				UnityProxy proxy = (UnityProxy) CallbackManager.getUnityProxy(FindInstalledAppsCallbackProxy.class);
				proxy.onFindInstalledApps(this.callbackType().toOrdinal(), this.callbackId(), param_list, param_command, param_callbackContext, param_exception);
			}
		} catch (Exception e) {
			// The catch keeps delivery errors from propagating into the command that fired the
			// callback.
			LogUtil.e("Call to native proxy failed", e);
		}

	}
}
