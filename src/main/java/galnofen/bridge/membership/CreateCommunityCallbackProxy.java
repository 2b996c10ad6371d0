/*
 * Forwards a community-creation result to the host side. onCreateCommunity serializes its three
 * arguments to strings and sends them, with this proxy's callback type ordinal and id, to a JNI
 * method or a Unity listener, chosen by Bridge.getPlatform(). Any other platform gets no call.
 */
package galnofen.bridge.membership;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.membership.Community;
import galnofen.android.membership.CreateCommunityCallback;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class CreateCommunityCallbackProxy extends CallbackProxy implements CreateCommunityCallback {
	public CreateCommunityCallbackProxy() {}
	public CreateCommunityCallbackProxy(int callbackId) {
		super(callbackId);
	}

	/**
	 * Implemented in native code and called only when the platform is CPP.
	 */
	private native static void native_onCreateCommunity(int callbackType, int callbackId, String community, String callbackContext, String exception);

	public void onCreateCommunity(Community community, CallbackContext callbackContext, GalnofenException exception) {
		LogUtil.v("ICreateCommunityCallbackProxy::onCreateCommunity");
		try {
			String community_ = SerializationHelper.serialize(community, String.class);
			String callbackContext_ = SerializationHelper.serialize(callbackContext, String.class);
			String exception_ = SerializationHelper.serialize(exception, String.class);
			if (Bridge.getPlatform() == Bridge.Platform.CPP) {
				native_onCreateCommunity(this.callbackType().toOrdinal(),
					this.callbackId(),
					community_,
					callbackContext_,
					exception_);
			} else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
				// The listener is looked up by proxy class on every call; if the registered object
				// is not a UnityProxy, the cast throws and the catch below only logs it.
				UnityProxy unityProxy = (UnityProxy)CallbackManager.getUnityProxy(CreateCommunityCallbackProxy.class);
				unityProxy.onCreateCommunity(this.callbackType().toOrdinal(),
					this.callbackId(),
					community_,
					callbackContext_,
					exception_);
			}
		} catch (Exception ex) {
			// Failures are logged, not rethrown, so whoever calls onCreateCommunity never sees a
			// bridge error.
			LogUtil.e("Call to native proxy failed", ex);
		}
	}

	public interface UnityProxy {
		void onCreateCommunity(int callbackType, int callbackId, String community, String callbackContext, String exception);
	}
}
