/*
 * Lets the host drive a CreateCommunityCommand held in ObjectManager, addressed by its long
 * handle. Callers configure it through the setters, may call validate to learn whether it is
 * ready, and then call execute. Values cross as strings from SerializationHelper, except the
 * callback, which crosses as an int in both directions and is turned into a
 * CreateCommunityCallbackProxy by setCallback. Each method catches and logs all exceptions, so
 * getters then return null, 0 or false.
 */
package galnofen.bridge.membership;

import galnofen.android.CallbackContext;
import galnofen.android.membership.CreateCommunityCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

public class CreateCommunityCommandBridge {

	public static void execute___Void(long handle) {
		try {
			CreateCommunityCommand obj = (CreateCommunityCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			// Any exception from execute is only logged; the host gets no return value here and
			// must look elsewhere for the outcome.
			obj.execute();
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
	}

	public static String getCallbackContext___CallbackContext(long handle) {
		String result = null;
		try {
			CreateCommunityCommand obj = (CreateCommunityCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.getCallbackContext(), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static int getCallback___CreateCommunityCallback(long handle) {
		int result = 0;
		try {
			CreateCommunityCommand obj = (CreateCommunityCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			// The callback is serialized to an int, the same form that setCallback accepts.
			result = SerializationHelper.serialize(obj.getCallback(), int.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String getCommunityProfile___CommunityProfile(long handle) {
		String result = null;
		try {
			CreateCommunityCommand obj = (CreateCommunityCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.getCommunityProfile(), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String getMembers___Member(long handle) {
		String result = null;
		try {
			CreateCommunityCommand obj = (CreateCommunityCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.getMembers(), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static boolean isInvokeAllCallbacks___boolean(long handle) {
		// False doubles as the failure value, so a lookup error cannot be told apart from the flag
		// being off.
		boolean result = false;
		try {
			CreateCommunityCommand obj = (CreateCommunityCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = obj.isInvokeAllCallbacks();
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String setCallbackContext___CreateCommunityCommand_CallbackContext(long handle, String callbackContext) {
		String result = null;
		try {
			CallbackContext callbackContext_ = SerializationHelper.deserialize(
				callbackContext,
				new TypeToken<CallbackContext>(){});
			CreateCommunityCommand obj = (CreateCommunityCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			// Returns whatever setCallbackContext returns, serialized; null means the context
			// string could not be deserialized, the lookup failed or the setter threw.
			result = SerializationHelper.serialize(obj.setCallbackContext(callbackContext_), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String setCallback___CreateCommunityCommand_CreateCommunityCallback(long handle, int proxy) {
		String result = null;
		try {
			// The int from the host becomes a CreateCommunityCallbackProxy, whose
			// onCreateCommunity forwards results to native code or Unity.
			CreateCommunityCallbackProxy proxy_ = SerializationHelper.deserialize(
				proxy,
				new TypeToken<CreateCommunityCallbackProxy>(){});
			CreateCommunityCommand obj = (CreateCommunityCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.setCallback(proxy_), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String setInvokeAllCallbacks___CreateCommunityCommand_boolean(long handle, boolean invokeAllCallbacks) {
		String result = null;
		try {
			CreateCommunityCommand obj = (CreateCommunityCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.setInvokeAllCallbacks(invokeAllCallbacks), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String validate___void(long handle) {
		String result = null;
		try {
			CreateCommunityCommand obj = (CreateCommunityCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			obj.validate();
			// Reached only if validate did not throw. Success is reported as the empty string and
			// failure as the serialized exception below, so the caller tests for an empty result.
			result = "";
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
			result = SerializationHelper.serializeThrownException(ex);
		}
		return result;
	}
}
