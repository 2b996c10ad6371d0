/*
 * Gives the host handle-based access to a CreateMemberCommand held by ObjectManager. Each call
 * looks the command up by its long handle and then reads a property, applies a setter, validates
 * or executes. Setters accept serialized strings, or an int for the callback, which setCallback
 * turns into a CreateMemberCallbackProxy. Except for validate, every method swallows exceptions
 * after logging them, leaving null, 0 or false as the result.
 */
package galnofen.bridge.membership;

import galnofen.android.CallbackContext;
import galnofen.android.membership.CreateMemberCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

public class CreateMemberCommandBridge {

	public static void execute___Void(long handle) {
		try {
			CreateMemberCommand obj = (CreateMemberCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			// Nothing is returned here, and a thrown exception is logged and lost; validate is the
			// only method that reports errors back.
			obj.execute();
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
	}

	public static String getCallbackContext___CallbackContext(long handle) {
		String result = null;
		try {
			CreateMemberCommand obj = (CreateMemberCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.getCallbackContext(), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static int getCallback___CreateMemberCallback(long handle) {
		int result = 0;
		try {
			CreateMemberCommand obj = (CreateMemberCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			// Serialized to an int, the same form that setCallback takes.
			result = SerializationHelper.serialize(obj.getCallback(), int.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String getIdentity___Identity(long handle) {
		String result = null;
		try {
			CreateMemberCommand obj = (CreateMemberCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			// Identity and MemberProfile both leave as strings; null may also mean a failure was
			// caught, since null is the starting value of result.
			result = SerializationHelper.serialize(obj.getIdentity(), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String getProfile___MemberProfile(long handle) {
		String result = null;
		try {
			CreateMemberCommand obj = (CreateMemberCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.getProfile(), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static boolean isInvokeAllCallbacks___boolean(long handle) {
		boolean result = false;
		try {
			CreateMemberCommand obj = (CreateMemberCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = obj.isInvokeAllCallbacks();
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String setCallbackContext___CreateMemberCommand_CallbackContext(long handle, String callbackContext) {
		String result = null;
		try {
			// Deserializing first means a bad context string aborts before the command is fetched,
			// leaving the current context in place.
			CallbackContext callbackContext_ = SerializationHelper.deserialize(
				callbackContext,
				new TypeToken<CallbackContext>(){});
			CreateMemberCommand obj = (CreateMemberCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.setCallbackContext(callbackContext_), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String setCallback___CreateMemberCommand_CreateMemberCallback(long handle, int proxy) {
		String result = null;
		try {
			CreateMemberCallbackProxy proxy_ = SerializationHelper.deserialize(
				proxy,
				new TypeToken<CreateMemberCallbackProxy>(){});
			CreateMemberCommand obj = (CreateMemberCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			// Whatever setCallback returns is serialized back as the result string; it stays null
			// if the int could not be turned into a proxy.
			result = SerializationHelper.serialize(obj.setCallback(proxy_), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String setInvokeAllCallbacks___CreateMemberCommand_boolean(long handle, boolean invokeAllCallbacks) {
		String result = null;
		try {
			CreateMemberCommand obj = (CreateMemberCommand)ObjectManager.getObject(handle);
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
			CreateMemberCommand obj = (CreateMemberCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			obj.validate();
			// A command that validates without throwing yields the empty string, and any exception
			// yields its serialized form instead, so the caller checks for the empty string to see
			// that validation passed.
			result = "";
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
			result = SerializationHelper.serializeThrownException(ex);
		}
		return result;
	}
}
