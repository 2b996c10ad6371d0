/*
 * Carries a find-friends result back to the host. It serializes the member list, command, context
 * and exception to strings, then sends them either to the native method or to the registered Unity
 * proxy, depending on Bridge.getPlatform(). The callback type ordinal and id from CallbackProxy
 * travel with every delivery, so the host can pair the result with its request.
 */
package galnofen.bridge.membership;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.membership.FindFriendsCallback;
import galnofen.android.membership.FindFriendsCommand;
import galnofen.android.membership.Member;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class FindFriendsCallbackProxy extends CallbackProxy implements FindFriendsCallback {

	public FindFriendsCallbackProxy() {
		super();
	}

	/**
	 * FindFriendsCommandBridge.setCallback creates proxies of this class from the int that the
	 * host passes in.
	 */
	public FindFriendsCallbackProxy(int jniID) {
		super(jniID);
	}

	/**
	 * The host-side contract for Unity. CallbackManager must hold an implementation of it keyed by
	 * FindFriendsCallbackProxy.class.
	 */
	public static interface UnityProxy {
		public void onFindFriends(final int callbackType, final int callbackId, final String paramList, final String paramCommand, final String paramCallbackContext, final String paramException);
	}

	native
	private static void native_onFindFriends(int callbackType, int callbackId, String p0_list, String p1_command, String p2_callbackContext, String p3_exception);

	@Override
	public void onFindFriends(ArrayList<Member> list, FindFriendsCommand command, CallbackContext callbackContext, GalnofenException exception) {
		LogUtil.v("IFindFriendsCallbackProxy::onFindFriends");
		try {
			// Serialization finishes for all four arguments before any dispatch, so one failure
			// cancels the whole delivery.
			String param_list = SerializationHelper.serialize(list, java.lang.String.class);
			String param_command = SerializationHelper.serialize(command, java.lang.String.class);
			String param_callbackContext = SerializationHelper.serialize(callbackContext, java.lang.String.class);
			String param_exception = SerializationHelper.serialize(exception, java.lang.String.class);

			// Any other platform value leaves the serialized strings unused.
			if(Bridge.getPlatform() == Bridge.Platform.CPP)
				native_onFindFriends(this.callbackType().toOrdinal(), this.callbackId(), param_list, param_command, param_callbackContext, param_exception);
			else if(Bridge.getPlatform() == Bridge.Platform.UNITY) {
				// A lookup that yields null or another type throws inside the try and is only
				// logged.
				UnityProxy proxy = (UnityProxy) CallbackManager.getUnityProxy(FindFriendsCallbackProxy.class);
				proxy.onFindFriends(this.callbackType().toOrdinal(), this.callbackId(), param_list, param_command, param_callbackContext, param_exception);
			}
		} catch (Exception e) {
			// The exception stops here, so the caller of onFindFriends continues as if delivery
			// had succeeded.
			LogUtil.e("Call to native proxy failed", e);
		}

	}
}
