/*
 * Sends a find-member-communities result from Java to the host. The Community list, command,
 * context and exception are each serialized to a string. The platform reported by
 * Bridge.getPlatform() then selects either the static native method or the Unity proxy registered
 * with CallbackManager. The callback type ordinal and callback id from CallbackProxy go with the
 * strings, so the host can tie the result to the request that registered this callback.
 */
package galnofen.bridge.membership;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.membership.Community;
import galnofen.android.membership.FindMemberCommunitiesCallback;
import galnofen.android.membership.FindMemberCommunitiesCommand;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class FindMemberCommunitiesCallbackProxy extends CallbackProxy implements FindMemberCommunitiesCallback {

	public FindMemberCommunitiesCallbackProxy() {
		super();
	}

	/**
	 * Passes jniID to the CallbackProxy base constructor. Any meaning beyond that is held by the
	 * base class.
	 */
	public FindMemberCommunitiesCallbackProxy(int jniID) {
		super(jniID);
	}

	/**
	 * The Unity-side interface, registered with CallbackManager for this class. It takes the same
	 * ordinal, id and four serialized arguments as the native method.
	 */
	public static interface UnityProxy {
		public void onFindMemberCommunities(final int callbackType, final int callbackId, final String paramList, final String paramCommand, final String paramCallbackContext, final String paramException);
	}

	native
	private static void native_onFindMemberCommunities(int callbackType, int callbackId, String p0_list, String p1_command, String p2_callbackContext, String p3_exception);

	@Override
	public void onFindMemberCommunities(ArrayList<Community> list, FindMemberCommunitiesCommand command, CallbackContext callbackContext, GalnofenException exception) {
		LogUtil.v("IFindMemberCommunitiesCallbackProxy::onFindMemberCommunities");
		try {
			// All four arguments are serialized before dispatch, so an error in any of them means
			// neither the native method nor Unity is called.
			String param_list = SerializationHelper.serialize(list, java.lang.String.class);
			String param_command = SerializationHelper.serialize(command, java.lang.String.class);
			String param_callbackContext = SerializationHelper.serialize(callbackContext, java.lang.String.class);
			String param_exception = SerializationHelper.serialize(exception, java.lang.String.class);

			// For a platform other than CPP or UNITY, the strings are computed but not sent.
			if(Bridge.getPlatform() == Bridge.Platform.CPP)
				native_onFindMemberCommunities(this.callbackType().toOrdinal(), this.callbackId(), param_list, param_command, param_callbackContext, param_exception);
			else if(Bridge.getPlatform() == Bridge.Platform.UNITY) {
				// A null or mistyped registration causes an exception inside the try, which is
				// only logged.
				UnityProxy proxy = (UnityProxy) CallbackManager.getUnityProxy(FindMemberCommunitiesCallbackProxy.class);
				proxy.onFindMemberCommunities(this.callbackType().toOrdinal(), this.callbackId(), param_list, param_command, param_callbackContext, param_exception);
			}
		} catch (Exception e) {
			// Delivery errors end here, so the code calling onFindMemberCommunities is never
			// interrupted by them.
			LogUtil.e("Call to native proxy failed", e);
		}

	}
}
