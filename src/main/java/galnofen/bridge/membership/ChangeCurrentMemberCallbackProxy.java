/*
 * Turns each change-current-member result into three strings and passes them, together with this
 * proxy's callback type ordinal and id, to the host. Bridge.getPlatform() picks the JNI entry
 * point or the C#-registered UnityProxy.
 */
package galnofen.bridge.membership;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.membership.ChangeCurrentMemberCallback;
import galnofen.android.membership.Member;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

/**
 * Hands the result of setting the current member to C++ through JNI or to the Unity proxy,
 * depending on Bridge.getPlatform().
 */
public class ChangeCurrentMemberCallbackProxy extends CallbackProxy implements ChangeCurrentMemberCallback {
	/**
	 * Leaves the callback id at 0, which SerializationHelper treats as no callback.
	 */
	public ChangeCurrentMemberCallbackProxy() {}
	/**
	 * SerializationHelper.fromValue builds proxies through this public (int) constructor from the
	 * id the host sends; an id of 0 yields null instead.
	 */
	public ChangeCurrentMemberCallbackProxy(int callbackId) {
		super(callbackId);
	}

	private native static void native_onChangeCurrentMember(int callbackType, int callbackId, String member, String callbackContext, String exception);

	public void onChangeCurrentMember(Member member, CallbackContext callbackContext, GalnofenException exception) {
		LogUtil.v("IChangeCurrentMemberCallbackProxy::onChangeCurrentMember");
		try {
			// The member crosses as its ObjectManager handle in text, the context as JSON text,
			// and the exception as {"class","message"} JSON; a null value stays a null string.
			String member_ = SerializationHelper.serialize(member, String.class);
			String callbackContext_ = SerializationHelper.serialize(callbackContext, String.class);
			String exception_ = SerializationHelper.serialize(exception, String.class);
			if (Bridge.getPlatform() == Bridge.Platform.CPP) {
				native_onChangeCurrentMember(this.callbackType().toOrdinal(),
					this.callbackId(),
					member_,
					callbackContext_,
					exception_);
			} else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
				// Looks up the object C# registered under this class's name; if none is
				// registered, the call below throws NullPointerException and lands in the catch.
				UnityProxy unityProxy = (UnityProxy)CallbackManager.getUnityProxy(ChangeCurrentMemberCallbackProxy.class);
				unityProxy.onChangeCurrentMember(this.callbackType().toOrdinal(),
					this.callbackId(),
					member_,
					callbackContext_,
					exception_);
			}
		} catch (Exception ex) {
			// Any failure is only logged, so the host's callback is simply never called.
			LogUtil.e("Call to native proxy failed", ex);
		}
	}

	public interface UnityProxy {
		void onChangeCurrentMember(int callbackType, int callbackId, String member, String callbackContext, String exception);
	}
}
