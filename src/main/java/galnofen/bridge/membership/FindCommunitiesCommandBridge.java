/*
 * Drives a FindCommunitiesCommand held in ObjectManager through its long handle: configure it with
 * the setters, check it with validate, then run execute. Arguments and results cross as strings
 * built by SerializationHelper. The callback crosses as an int, which setCallback turns into a
 * FindCommunitiesCallbackProxy. Every method catches and logs exceptions; only validate also
 * returns them, serialized.
 */
package galnofen.bridge.membership;

import galnofen.android.CallbackContext;
import galnofen.android.membership.FindCommunitiesCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

public class FindCommunitiesCommandBridge {

	public static void execute___Void(long handle) {
		try {
			FindCommunitiesCommand obj = (FindCommunitiesCommand)ObjectManager.getObject(handle);
			// The assert only checks when assertions are enabled; otherwise a null object shows up
			// as a NullPointerException from the call below, which the catch logs.
			assert(obj != null);
			obj.execute();
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
	}

	public static String getCallbackContext___CallbackContext(long handle) {
		String result = null;
		try {
			FindCommunitiesCommand obj = (FindCommunitiesCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.getCallbackContext(), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static int getCallback___FindCommunitiesCallback(long handle) {
		int result = 0;
		try {
			FindCommunitiesCommand obj = (FindCommunitiesCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.getCallback(), int.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String getCommunityIds___String(long handle) {
		String result = null;
		try {
			FindCommunitiesCommand obj = (FindCommunitiesCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			// The community ids are serialized together into one string; null can also mean the
			// lookup or serialization failed.
			result = SerializationHelper.serialize(obj.getCommunityIds(), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static boolean isInvokeAllCallbacks___boolean(long handle) {
		boolean result = false;
		try {
			FindCommunitiesCommand obj = (FindCommunitiesCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			// A false result is ambiguous, because a failed lookup also returns false.
			result = obj.isInvokeAllCallbacks();
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String setCallbackContext___FindCommunitiesCommand_CallbackContext(long handle, String callbackContext) {
		String result = null;
		try {
			// Converted before the command lookup, so a malformed context string returns null
			// without touching the command.
			CallbackContext callbackContext_ = SerializationHelper.deserialize(
				callbackContext,
				new TypeToken<CallbackContext>(){});
			FindCommunitiesCommand obj = (FindCommunitiesCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.setCallbackContext(callbackContext_), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String setCallback___FindCommunitiesCommand_FindCommunitiesCallback(long handle, int proxy) {
		String result = null;
		try {
			// The int from the host becomes a FindCommunitiesCallbackProxy, whose
			// onFindCommunities relays the search result to native code or Unity.
			FindCommunitiesCallbackProxy proxy_ = SerializationHelper.deserialize(
				proxy,
				new TypeToken<FindCommunitiesCallbackProxy>(){});
			FindCommunitiesCommand obj = (FindCommunitiesCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.setCallback(proxy_), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String setInvokeAllCallbacks___FindCommunitiesCommand_boolean(long handle, boolean invokeAllCallbacks) {
		String result = null;
		try {
			FindCommunitiesCommand obj = (FindCommunitiesCommand)ObjectManager.getObject(handle);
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
			FindCommunitiesCommand obj = (FindCommunitiesCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			obj.validate();
			// Reached only if validate did not throw; the empty string marks success, and the
			// catch supplies the serialized exception otherwise.
			result = "";
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
			result = SerializationHelper.serializeThrownException(ex);
		}
		return result;
	}
}
