/*
 * Exposes a LeaveCommunityCommand to the host. The command is already held by ObjectManager, and
 * the handle self addresses it. Static wrappers execute and validate it and read or set its
 * callback, callback context and invoke-all-callbacks flag. Each wrapper looks the command up,
 * calls the matching method and converts the result: objects become strings through
 * SerializationHelper.serialize, the callback becomes an int, and booleans pass unchanged. The
 * setters send back the command that the setter returns, serialized to a string. Only validate
 * reports failure to the caller. The other wrappers log the exception and return null, 0, false or
 * nothing.
 */
package galnofen.bridge.membership;

import galnofen.android.CallbackContext;
import galnofen.android.membership.LeaveCommunityCallback;
import galnofen.android.membership.LeaveCommunityCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

public class LeaveCommunityCommandBridge {
	/**
	 * This returns void, so an exception from the lookup or from execute shows up only in the log.
	 */
	public static void execute___Void(final long self) {
		try {
			final LeaveCommunityCommand selfObj = (LeaveCommunityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			selfObj.execute();
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
	}
	
	@SuppressWarnings({ "unchecked" })
public static String getCallbackContext___CallbackContext(final long self) {
		String ret = null;
		try {
			final LeaveCommunityCommand selfObj = (LeaveCommunityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			final CallbackContext retValue = selfObj.getCallbackContext();
			ret = SerializationHelper.serialize(retValue, String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static int getCallback___LeaveCommunityCallback(final long self) {
		// The callback is converted to an int by serialize with int.class. 0 is returned when
		// anything throws.
		int ret = 0;
		try {
			final LeaveCommunityCommand selfObj = (LeaveCommunityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			final LeaveCommunityCallback retValue = selfObj.getCallback();
			ret = SerializationHelper.serialize(retValue, int.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String getCommunity___Community(final long self) {
		String ret = null;
		try {
			final LeaveCommunityCommand selfObj = (LeaveCommunityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			// The community is serialized directly from the getter. A failure leaves the result
			// null.
			ret = SerializationHelper.serialize(selfObj.getCommunity(), String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static boolean isInvokeAllCallbacks___boolean(final long self) {
		boolean ret = false;
		try {
			final LeaveCommunityCommand selfObj = (LeaveCommunityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			final boolean retValue = selfObj.isInvokeAllCallbacks();
			ret = retValue;
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String setCallbackContext___LeaveCommunityCommand_CallbackContext(final long self, final String iCallbackContext) {
		String ret = null;
		try {
			final TypeToken<CallbackContext> iCallbackContextType = new TypeToken<CallbackContext>() {};
			// The context string is deserialized first. If that throws, the command is neither
			// looked up nor changed.
			final CallbackContext iCallbackContextObj = SerializationHelper.deserialize(iCallbackContext, iCallbackContextType);
			final LeaveCommunityCommand selfObj = (LeaveCommunityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			final LeaveCommunityCommand retValue = selfObj.setCallbackContext(iCallbackContextObj);
			ret = SerializationHelper.serialize(retValue, String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String setCallback___LeaveCommunityCommand_LeaveCommunityCallback(final long self, final int iCallback) {
		String ret = null;
		try {
			// The host's int is deserialized into a LeaveCommunityCallbackProxy, so the command's
			// callback becomes a proxy whose onLeaveCommunity forwards results to the host.
			final TypeToken<LeaveCommunityCallbackProxy> iCallbackType = new TypeToken<LeaveCommunityCallbackProxy>() {};
			final LeaveCommunityCallbackProxy iCallbackObj = SerializationHelper.deserialize(iCallback, iCallbackType);
			final LeaveCommunityCommand selfObj = (LeaveCommunityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			final LeaveCommunityCommand retValue = selfObj.setCallback(iCallbackObj);
			ret = SerializationHelper.serialize(retValue, String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String setInvokeAllCallbacks___LeaveCommunityCommand_boolean(final long self, final boolean iInvokeAllCallbacks) {
		String ret = null;
		try {
			final LeaveCommunityCommand selfObj = (LeaveCommunityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			final LeaveCommunityCommand retValue = selfObj.setInvokeAllCallbacks(iInvokeAllCallbacks);
			// The boolean goes through unchanged, and only the command returned by the setter is
			// serialized.
			ret = SerializationHelper.serialize(retValue, String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String validate___void(final long self) {
		String ret = null;
		try {
			final LeaveCommunityCommand selfObj = (LeaveCommunityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			selfObj.validate();
			// An empty string signals success. Any exception, including one from validate itself,
			// comes back in its serialized form.
			ret = "";
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
			ret = SerializationHelper.serializeThrownException(e);
		}
		return ret;
	}
	
}
