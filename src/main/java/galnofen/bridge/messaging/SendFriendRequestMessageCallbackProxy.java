/*
 * Forwards send-friend-request results from the Java SDK to a foreign caller. When
 * onSendFriendRequestMessage fires, the message, sent request, context and error are each
 * serialized to JSON. They are then passed with this proxy's callback type ordinal and id to a JNI
 * method on the CPP platform, or to the UnityProxy registered for this class on the Unity
 * platform.
 */
package galnofen.bridge.messaging;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.messaging.FriendRequestMessage;
import galnofen.android.messaging.SendFriendRequestMessageCallback;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class SendFriendRequestMessageCallbackProxy extends CallbackProxy implements SendFriendRequestMessageCallback {
    public SendFriendRequestMessageCallbackProxy() {}
    public SendFriendRequestMessageCallbackProxy(int callbackId) { super(callbackId); }
    /**
     * Implemented on the native side and reached only when Bridge reports the CPP platform.
     */
    native private static void native_onSendFriendRequestMessage(int callbackType, int callbackId, String messageJson, String sentRequestJson, String callbackContextJson, String errorJson);
    @Override
    public void onSendFriendRequestMessage(FriendRequestMessage message, FriendRequestMessage sentRequest, CallbackContext callbackContext, GalnofenException error) {
        LogUtil.v("ISendFriendRequestMessageCallbackProxy::onSendFriendRequestMessage");
        try {
            String messageJson = SerializationHelper.serialize(message, String.class);
            String sentRequestJson = SerializationHelper.serialize(sentRequest, String.class);
            String callbackContextJson = SerializationHelper.serialize(callbackContext, String.class);
            // All four arguments are serialized on every call, so both receivers get the same
            // fixed parameter list.
            String errorJson = SerializationHelper.serialize(error, String.class);
            // On any platform other than CPP or UNITY, neither branch runs and the result is
            // silently dropped.
            if (Bridge.getPlatform() == Bridge.Platform.CPP) {
                native_onSendFriendRequestMessage(callbackType().toOrdinal(), callbackId(), messageJson, sentRequestJson, callbackContextJson, errorJson);
            } else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
                UnityProxy unityProxy = CallbackManager.getUnityProxy(SendFriendRequestMessageCallbackProxy.class);
                unityProxy.onSendFriendRequestMessage(callbackType().toOrdinal(), callbackId(), messageJson, sentRequestJson, callbackContextJson, errorJson);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the SDK code that invoked the callback never
            // sees a delivery failure.
            LogUtil.e("Call to native proxy failed", e);
        }
    }
    /**
     * The Unity-side receiver takes the same parameters, in the same order, as the native method.
     */
    public interface UnityProxy {
        void onSendFriendRequestMessage(int callbackType, int callbackId, String messageJson, String sentRequestJson, String callbackContextJson, String errorJson);
    }
}
