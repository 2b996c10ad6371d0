/*
 * Lets the host drive a LinkIdentityCommand that ObjectManager already holds under the handle
 * self. The host can run and validate it and get or set its callback, callback context and
 * invoke-all-callbacks flag, and it can read the identity. Each wrapper fetches the command, calls
 * one method and converts the result for the host: objects become strings by serialize, the
 * callback becomes an int, and booleans are returned unchanged. The setters return the serialized
 * command that the setter gives back. Failures are only logged, with null, 0, false or no value
 * returned, except in validate, which returns the serialized exception.
 */
package galnofen.bridge.membership;

import galnofen.android.CallbackContext;
import galnofen.android.membership.Identity;
import galnofen.android.membership.LinkIdentityCallback;
import galnofen.android.membership.LinkIdentityCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

public class LinkIdentityCommandBridge {
	/**
	 * Nothing is returned, so the host cannot learn from this call whether execute threw.
	 */
	public static void execute___Void(final long self) {
		try {
			final LinkIdentityCommand selfObj = (LinkIdentityCommand) ObjectManager.getObject(self);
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
			final LinkIdentityCommand selfObj = (LinkIdentityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			final CallbackContext retValue = selfObj.getCallbackContext();
			ret = SerializationHelper.serialize(retValue, String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static int getCallback___LinkIdentityCallback(final long self) {
		int ret = 0;
		try {
			final LinkIdentityCommand selfObj = (LinkIdentityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			final LinkIdentityCallback retValue = selfObj.getCallback();
			// The callback leaves as an int produced by serialize with int.class, and 0 is
			// returned if anything throws.
			ret = SerializationHelper.serialize(retValue, int.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String getIdentity___Identity(final long self) {
		String ret = null;
		try {
			final LinkIdentityCommand selfObj = (LinkIdentityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			final Identity retValue = selfObj.getIdentity();
			// The identity goes through serialize with String.class. No retainObject call is made
			// here, unlike in the IdentityBridge constructors.
			ret = SerializationHelper.serialize(retValue, String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static boolean isInvokeAllCallbacks___boolean(final long self) {
		boolean ret = false;
		try {
			final LinkIdentityCommand selfObj = (LinkIdentityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			final boolean retValue = selfObj.isInvokeAllCallbacks();
			ret = retValue;
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String setCallbackContext___LinkIdentityCommand_CallbackContext(final long self, final String iCallbackContext) {
		String ret = null;
		try {
			final TypeToken<CallbackContext> iCallbackContextType = new TypeToken<CallbackContext>() {};
			// Deserialization comes before the lookup, so a context string that throws leaves the
			// command untouched.
			final CallbackContext iCallbackContextObj = SerializationHelper.deserialize(iCallbackContext, iCallbackContextType);
			final LinkIdentityCommand selfObj = (LinkIdentityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			final LinkIdentityCommand retValue = selfObj.setCallbackContext(iCallbackContextObj);
			ret = SerializationHelper.serialize(retValue, String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String setCallback___LinkIdentityCommand_LinkIdentityCallback(final long self, final int iCallback) {
		String ret = null;
		try {
			final TypeToken<LinkIdentityCallbackProxy> iCallbackType = new TypeToken<LinkIdentityCallbackProxy>() {};
			// The int from the host is turned into a LinkIdentityCallbackProxy, which later
			// reports the link result back through onLinkIdentity.
			final LinkIdentityCallbackProxy iCallbackObj = SerializationHelper.deserialize(iCallback, iCallbackType);
			final LinkIdentityCommand selfObj = (LinkIdentityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			final LinkIdentityCommand retValue = selfObj.setCallback(iCallbackObj);
			ret = SerializationHelper.serialize(retValue, String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String setInvokeAllCallbacks___LinkIdentityCommand_boolean(final long self, final boolean iInvokeAllCallbacks) {
		String ret = null;
		try {
			final LinkIdentityCommand selfObj = (LinkIdentityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			final LinkIdentityCommand retValue = selfObj.setInvokeAllCallbacks(iInvokeAllCallbacks);
			// Only the returned command is serialized. The flag itself passes through as a plain
			// boolean.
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
			final LinkIdentityCommand selfObj = (LinkIdentityCommand) ObjectManager.getObject(self);
			assert selfObj != null;
			selfObj.validate();
			// An empty string means validate passed. Otherwise the caught exception is returned
			// serialized.
			ret = "";
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
			ret = SerializationHelper.serializeThrownException(e);
		}
		return ret;
	}
	
}
