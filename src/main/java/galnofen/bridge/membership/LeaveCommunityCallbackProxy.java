/*
 * Receives the LeaveCommunityCallback result on the Java side and forwards it to the host named by
 * Bridge.getPlatform: the native static method for CPP, or the UnityProxy registered in
 * CallbackManager for UNITY. The callback context and the exception are first serialized to
 * strings. They are sent with the proxy's callback type ordinal and callback id.
 */
package galnofen.bridge.membership;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.membership.LeaveCommunityCallback;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class LeaveCommunityCallbackProxy extends CallbackProxy implements LeaveCommunityCallback {
	
	/**
	 * The host side implements this interface, and CallbackManager returns it for this class's
	 * Class object. Its parameters match the native method.
	 */
	static public interface UnityProxy {
		public void onLeaveCommunity(final int type, final int proxyId, final String callbackContext, final String exception);
		
	}
	
	public LeaveCommunityCallbackProxy() {
		super();
	}
	public LeaveCommunityCallbackProxy(int callbackId) {
		super(callbackId);
	}
	
	private native static void native_onLeaveCommunity(final int type, final int proxyId, final String callbackContext, final String exception);
	
	public void onLeaveCommunity(final CallbackContext callbackContext, final GalnofenException exception) {
		LogUtil.v("ILeaveCommunityCallbackProxy::onLeaveCommunity");
		
		try {
			String context = SerializationHelper.serialize(callbackContext, String.class);
			String ex = SerializationHelper.serialize(exception, String.class);
			
			// Other platforms get no call. Any exception from serializing or from either host call
			// is caught and logged, and the result is then not delivered.
			if (Bridge.getPlatform() == Bridge.Platform.CPP) {
				native_onLeaveCommunity(callbackType().toOrdinal(), callbackId(), context, ex);
			} else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
				LeaveCommunityCallbackProxy.UnityProxy proxy = (LeaveCommunityCallbackProxy.UnityProxy)CallbackManager.getUnityProxy(LeaveCommunityCallbackProxy.class);
				proxy.onLeaveCommunity(callbackType().toOrdinal(), callbackId(), context, ex);
			}
		} catch (Exception e) {
			LogUtil.e("Call to native proxy failed", e);
		}
	}
}
