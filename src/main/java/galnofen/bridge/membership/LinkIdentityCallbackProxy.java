/*
 * Implements LinkIdentityCallback for the bridge. When a link result arrives, it serializes the
 * callback context and the exception to strings and passes them, together with its callback type
 * ordinal and callback id, to the host. Bridge.getPlatform picks the route: a native static method
 * for CPP, or the UnityProxy obtained from CallbackManager for UNITY.
 */
package galnofen.bridge.membership;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.membership.LinkIdentityCallback;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class LinkIdentityCallbackProxy extends CallbackProxy implements LinkIdentityCallback {
	
	/**
	 * The host-side counterpart is looked up by LinkIdentityCallbackProxy.class. The cast below
	 * requires the registered object to implement this interface.
	 */
	static public interface UnityProxy {
		public void onLinkIdentity(final int type, final int proxyId, final String callbackContext, final String exception);
		
	}
	
	public LinkIdentityCallbackProxy() {
		super();
	}
	public LinkIdentityCallbackProxy(int callbackId) {
		super(callbackId);
	}
	
	private native static void native_onLinkIdentity(final int type, final int proxyId, final String callbackContext, final String exception);
	
	public void onLinkIdentity(final CallbackContext callbackContext, final GalnofenException exception) {
		LogUtil.v("ILinkIdentityCallbackProxy::onLinkIdentity");
		
		try {
			String context = SerializationHelper.serialize(callbackContext, String.class);
			String ex = SerializationHelper.serialize(exception, String.class);
			
			// Any platform other than CPP or UNITY gets no call. An exception from serializing or
			// from the host call is caught and logged, and that result is then dropped.
			if (Bridge.getPlatform() == Bridge.Platform.CPP) {
				native_onLinkIdentity(callbackType().toOrdinal(), callbackId(), context, ex);
			} else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
				LinkIdentityCallbackProxy.UnityProxy proxy = (LinkIdentityCallbackProxy.UnityProxy)CallbackManager.getUnityProxy(LinkIdentityCallbackProxy.class);
				proxy.onLinkIdentity(callbackType().toOrdinal(), callbackId(), context, ex);
			}
		} catch (Exception e) {
			LogUtil.e("Call to native proxy failed", e);
		}
	}
}
