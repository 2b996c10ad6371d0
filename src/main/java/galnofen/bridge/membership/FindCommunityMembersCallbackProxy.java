/*
 * Forwards a find-community-members result from the Java command layer to a C++ or Unity host. The
 * member list, command, context and exception are each turned into a string, then
 * Bridge.getPlatform() picks the delivery path. Each delivery is tagged with the callback type
 * ordinal and id from the CallbackProxy base class, so the host can match it to its request.
 */
package galnofen.bridge.membership;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.membership.FindCommunityMembersCallback;
import galnofen.android.membership.FindCommunityMembersCommand;
import galnofen.android.membership.Member;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class FindCommunityMembersCallbackProxy extends CallbackProxy implements FindCommunityMembersCallback {

	public FindCommunityMembersCallbackProxy() {
		super();
	}

	/**
	 * The bridge's setCallback builds proxies of this type from an int that the host supplies.
	 */
	public FindCommunityMembersCallbackProxy(int jniID) {
		super(jniID);
	}

	/**
	 * The Unity side registers an implementation with CallbackManager under this class. It
	 * receives the same ordinal, id and four strings as the native method.
	 */
	public static interface UnityProxy {
		public void onFindCommunityMembers(final int callbackType, final int callbackId, final String paramList, final String paramCommand, final String paramCallbackContext, final String paramException);
	}

	native
	private static void native_onFindCommunityMembers(int callbackType, int callbackId, String p0_list, String p1_command, String p2_callbackContext, String p3_exception);

	@Override
	public void onFindCommunityMembers(ArrayList<Member> list, FindCommunityMembersCommand command, CallbackContext callbackContext, GalnofenException exception) {
		LogUtil.v("IFindCommunityMembersCallbackProxy::onFindCommunityMembers");
		try {
			// All four values are serialized before dispatch, so if any one of them fails nothing
			// is delivered and the error only reaches the log.
			String param_list = SerializationHelper.serialize(list, java.lang.String.class);
			String param_command = SerializationHelper.serialize(command, java.lang.String.class);
			String param_callbackContext = SerializationHelper.serialize(callbackContext, java.lang.String.class);
			String param_exception = SerializationHelper.serialize(exception, java.lang.String.class);

			// On a platform that is neither CPP nor UNITY, the strings are built but delivered
			// nowhere.
			if(Bridge.getPlatform() == Bridge.Platform.CPP)
				native_onFindCommunityMembers(this.callbackType().toOrdinal(), this.callbackId(), param_list, param_command, param_callbackContext, param_exception);
			else if(Bridge.getPlatform() == Bridge.Platform.UNITY) {
				// A null or non-UnityProxy registration throws inside the try and is only logged.
				UnityProxy proxy = (UnityProxy) CallbackManager.getUnityProxy(FindCommunityMembersCallbackProxy.class);
				proxy.onFindCommunityMembers(this.callbackType().toOrdinal(), this.callbackId(), param_list, param_command, param_callbackContext, param_exception);
			}
		} catch (Exception e) {
			// Failures are swallowed here, so whoever invokes this callback never sees a delivery
			// error.
			LogUtil.e("Call to native proxy failed", e);
		}

	}
}
