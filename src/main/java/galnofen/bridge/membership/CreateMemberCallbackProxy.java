/*
 * Relays the outcome of creating a member back to the host. onCreateMember turns the member,
 * callback context and exception into strings. It forwards them, with this proxy's callback type
 * ordinal and id, to the JNI method when the platform is CPP or to the registered Unity listener
 * when it is UNITY. Other platforms receive nothing.
 */
package galnofen.bridge.membership;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.membership.CreateMemberCallback;
import galnofen.android.membership.Member;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class CreateMemberCallbackProxy extends CallbackProxy implements CreateMemberCallback {
	public CreateMemberCallbackProxy() {}
	public CreateMemberCallbackProxy(int callbackId) {
		super(callbackId);
	}

	private native static void native_onCreateMember(int callbackType, int callbackId, String member, String callbackContext, String exception);

	public void onCreateMember(Member member, CallbackContext callbackContext, GalnofenException exception) {
		LogUtil.v("ICreateMemberCallbackProxy::onCreateMember");
		try {
			String member_ = SerializationHelper.serialize(member, String.class);
			String callbackContext_ = SerializationHelper.serialize(callbackContext, String.class);
			// All three arguments are serialized before the platform check, so a serialization
			// failure stops dispatch to either target.
			String exception_ = SerializationHelper.serialize(exception, String.class);
			if (Bridge.getPlatform() == Bridge.Platform.CPP) {
				native_onCreateMember(this.callbackType().toOrdinal(),
					this.callbackId(),
					member_,
					callbackContext_,
					exception_);
			} else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
				UnityProxy unityProxy = (UnityProxy)CallbackManager.getUnityProxy(CreateMemberCallbackProxy.class);
				unityProxy.onCreateMember(this.callbackType().toOrdinal(),
					this.callbackId(),
					member_,
					callbackContext_,
					exception_);
			}
		} catch (Exception ex) {
			// Any failure, including a Unity listener of the wrong type, is logged here and
			// dropped.
			LogUtil.e("Call to native proxy failed", ex);
		}
	}

	public interface UnityProxy {
		void onCreateMember(int callbackType, int callbackId, String member, String callbackContext, String exception);
	}
}
