/*
 * Exposes a SendFriendRequestCommand, held in ObjectManager under a numeric handle, as flat static
 * calls. Each method looks the command up by handle and deserializes any incoming argument with
 * SerializationHelper. It then calls one getter, setter, execute or validate and returns the
 * result serialized to a JSON string. Setters return the command they get back, serialized, so the
 * caller can keep using it. Failures are logged and yield null, or 0 for getExpiry, except in
 * validate, which hands the exception back.
 */
package galnofen.bridge.messaging;

import java.util.Date;

import galnofen.android.CallbackContext;
import galnofen.android.messaging.FriendRequestMessage;
import galnofen.android.messaging.SendFriendRequestCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

public class SendFriendRequestCommandBridge {
    public static String execute___FriendRequestMessage(long thisObjId) {
        String argsJson = null;
        try {
            SendFriendRequestCommand thisObj = ObjectManager.getObject(thisObjId);
            // The assert only runs when assertions are enabled. Otherwise a missing handle throws
            // NullPointerException on the next call, which is caught and logged, and the method
            // returns null.
            assert(thisObj != null);
            FriendRequestMessage result = thisObj.execute();
            argsJson = SerializationHelper.serialize(result, String.class);
        } catch (Exception e) {
            LogUtil.e("Exception:", e);
        }
        return argsJson;
    }
    public static String getCallbackContext___CallbackContext(long thisObjId) {
        String argsJson = null;
        try {
            SendFriendRequestCommand thisObj = ObjectManager.getObject(thisObjId);
            assert(thisObj != null);
            CallbackContext result = thisObj.getCallbackContext();
            argsJson = SerializationHelper.serialize(result, String.class);
        } catch (Exception e) {
            LogUtil.e("Exception:", e);
        }
        return argsJson;
    }
    public static long getExpiry___long(long thisObjId) {
        // A failed lookup or call also returns 0L, so the caller cannot tell it apart from a
        // stored expiry of zero.
        long longValue = 0L;
        try {
            SendFriendRequestCommand thisObj = ObjectManager.getObject(thisObjId);
            assert(thisObj != null);
            longValue = (long)thisObj.getExpiry();
        } catch (Exception e) {
            LogUtil.e("Exception:", e);
        }
        return longValue;
    }
    public static String setCallbackContext___SendFriendRequestCommand_CallbackContext(long thisObjId, String callbackContextJson) {
        String argsJson = null;
        try {
            // The argument is deserialized before the lookup, so malformed JSON leaves the command
            // untouched and the method returns null.
            CallbackContext callbackContext = SerializationHelper.deserialize(callbackContextJson, new TypeToken<CallbackContext>() {});
            SendFriendRequestCommand thisObj = ObjectManager.getObject(thisObjId);
            assert(thisObj != null);
            SendFriendRequestCommand result = thisObj.setCallbackContext(callbackContext);
            argsJson = SerializationHelper.serialize(result, String.class);
        } catch (Exception e) {
            LogUtil.e("Exception:", e);
        }
        return argsJson;
    }
    public static String setCallback___SendFriendRequestCommand_SendFriendRequestMessageCallback(long thisObjId, int callbackId) {
        String argsJson = null;
        try {
            // The callback arrives as an int id, not JSON, and becomes a
            // SendFriendRequestMessageCallbackProxy. That proxy later forwards
            // onSendFriendRequestMessage, tagged with its callback id, to the native or Unity
            // side.
            SendFriendRequestMessageCallbackProxy callback = SerializationHelper.deserialize(callbackId, new TypeToken<SendFriendRequestMessageCallbackProxy>() {});
            SendFriendRequestCommand thisObj = ObjectManager.getObject(thisObjId);
            assert(thisObj != null);
            SendFriendRequestCommand result = thisObj.setCallback(callback);
            argsJson = SerializationHelper.serialize(result, String.class);
        } catch (Exception e) {
            LogUtil.e("Exception:", e);
        }
        return argsJson;
    }
    public static String setExpiry___SendFriendRequestCommand_Date(long thisObjId, long expiryDateId) {
        String argsJson = null;
        try {
            // The date arrives as epoch millis, not as a JSON string like the callback context.
            Date expiry = SerializationHelper.deserialize(expiryDateId, new TypeToken<Date>() {});
            SendFriendRequestCommand thisObj = ObjectManager.getObject(thisObjId);
            assert(thisObj != null);
            SendFriendRequestCommand result = thisObj.setExpiry(expiry);
            argsJson = SerializationHelper.serialize(result, String.class);
        } catch (Exception e) {
            LogUtil.e("Exception:", e);
        }
        return argsJson;
    }
    /**
     * This overload passes the raw millisecond value straight through, with no deserialization
     * step.
     */
    public static String setExpiry___SendFriendRequestCommand_long(long thisObjId, long expiryTimeMills) {
        String argsJson = null;
        try {
            SendFriendRequestCommand thisObj = ObjectManager.getObject(thisObjId);
            assert(thisObj != null);
            SendFriendRequestCommand result = thisObj.setExpiry(expiryTimeMills);
            argsJson = SerializationHelper.serialize(result, String.class);
        } catch (Exception e) {
            LogUtil.e("Exception:", e);
        }
        return argsJson;
    }
    public static String validate___void(long thisObjId) {
        String argsJson = null;
        try {
            SendFriendRequestCommand thisObj = ObjectManager.getObject(thisObjId);
            assert(thisObj != null);
            thisObj.validate();
            // An empty string signals that validation passed. Any exception instead replaces it
            // with the serialized exception, so callers test for "" to detect success.
            argsJson = "";
        } catch (Exception e) {
            LogUtil.e("Exception:", e);
            // Unlike the other methods, validate returns the failure to the caller instead of only
            // logging it.
            argsJson = SerializationHelper.serializeThrownException(e);
        }
        return argsJson;
    }
}
