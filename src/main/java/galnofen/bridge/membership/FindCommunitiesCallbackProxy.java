/*
 * Sends the result of a community search back to the host. onFindCommunities serializes the list
 * of communities, the command that ran, the callback context and the exception to strings. It then
 * calls the native method when Bridge reports CPP, or the Unity listener registered for this class
 * when it reports UNITY; any other platform gets no call. Unlike the create proxies, it also
 * passes along the command itself.
 */
package galnofen.bridge.membership;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.membership.Community;
import galnofen.android.membership.FindCommunitiesCallback;
import galnofen.android.membership.FindCommunitiesCommand;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class FindCommunitiesCallbackProxy extends CallbackProxy implements FindCommunitiesCallback {
	public FindCommunitiesCallbackProxy() {}
	public FindCommunitiesCallbackProxy(int callbackId) {
		super(callbackId);
	}

	private native static void native_onFindCommunities(int callbackType, int callbackId, String communities, String command, String callbackContext, String exception);

	public void onFindCommunities(ArrayList<Community> communities, FindCommunitiesCommand command, CallbackContext callbackContext, GalnofenException exception) {
		LogUtil.v("IFindCommunitiesCallbackProxy::onFindCommunities");
		try {
			// The whole ArrayList becomes one string, so the host receives every found community
			// in a single argument.
			String communities_ = SerializationHelper.serialize(communities, String.class);
			String command_ = SerializationHelper.serialize(command, String.class);
			String callbackContext_ = SerializationHelper.serialize(callbackContext, String.class);
			String exception_ = SerializationHelper.serialize(exception, String.class);
			if (Bridge.getPlatform() == Bridge.Platform.CPP) {
				native_onFindCommunities(this.callbackType().toOrdinal(),
					this.callbackId(),
					communities_,
					command_,
					callbackContext_,
					exception_);
			} else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
				// The cast assumes the object registered for this class implements this
				// UnityProxy; otherwise the ClassCastException is caught and only logged.
				UnityProxy unityProxy = (UnityProxy)CallbackManager.getUnityProxy(FindCommunitiesCallbackProxy.class);
				unityProxy.onFindCommunities(this.callbackType().toOrdinal(),
					this.callbackId(),
					communities_,
					command_,
					callbackContext_,
					exception_);
			}
		} catch (Exception ex) {
			LogUtil.e("Call to native proxy failed", ex);
		}
	}

	public interface UnityProxy {
		void onFindCommunities(int callbackType, int callbackId, String communities, String command, String callbackContext, String exception);
	}
}
