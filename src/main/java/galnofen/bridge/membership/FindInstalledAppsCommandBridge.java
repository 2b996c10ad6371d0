/*
 * Host-facing static wrappers around a FindInstalledAppsCommand that ObjectManager keeps under a
 * long handle. A native or Unity caller passes the handle plus plain arguments. Each method
 * resolves the command, performs one get, set, execute or validate, and returns the outcome
 * serialized. Strings carry context, member and command data, and an int carries the callback.
 * Every method except validate reports errors only through the log, returning 0, null, false or
 * nothing.
 */
package galnofen.bridge.membership;

import galnofen.android.CallbackContext;
import galnofen.android.membership.FindInstalledAppsCallback;
import galnofen.android.membership.FindInstalledAppsCommand;
import galnofen.android.membership.Member;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

public class FindInstalledAppsCommandBridge {

	/**
	 * Returns the callback serialized to an int, matching what setCallback accepts. Returns 0 on
	 * any exception.
	 */
	public static int getCallback___FindInstalledAppsCallback(long handle) {
		try {
			FindInstalledAppsCommand gen = (FindInstalledAppsCommand) ObjectManager.getObject(handle);
			// The assert is active only with JVM assertions enabled. Without it, a null or
			// wrong-type lookup fails on the following line and is logged.
			assert(gen != null);

			FindInstalledAppsCallback p = gen.getCallback();

			return SerializationHelper.<galnofen.android.membership.FindInstalledAppsCallback, java.lang.Integer>serialize(p, int.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return 0;
	}

	/**
	 * The int from the host is deserialized into a FindInstalledAppsCallbackProxy first, with the
	 * TypeToken subclass carrying the generic type. If that fails, the command is never looked up
	 * or changed. Returns the serialized command, or null.
	 */
	public static String setCallback___FindInstalledAppsCommand_FindInstalledAppsCallback(long handle, int p0_callback) {
		try {
			FindInstalledAppsCallbackProxy callback = SerializationHelper.<FindInstalledAppsCallbackProxy, java.lang.Integer>deserialize(p0_callback, new TypeToken<FindInstalledAppsCallbackProxy>() {});

			FindInstalledAppsCommand gen = (FindInstalledAppsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			FindInstalledAppsCommand ret = gen.setCallback(callback);


			return SerializationHelper.<galnofen.android.membership.FindInstalledAppsCommand, java.lang.String>serialize(ret, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * Returns the serialized callback context, or null if any step throws.
	 */
	public static String getCallbackContext___CallbackContext(long handle) {
		try {
			FindInstalledAppsCommand gen = (FindInstalledAppsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			CallbackContext p = gen.getCallbackContext();

			return SerializationHelper.<galnofen.android.CallbackContext, java.lang.String>serialize(p, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * Deserializing the context before the lookup means a bad string leaves the command unchanged.
	 */
	public static String setCallbackContext___FindInstalledAppsCommand_CallbackContext(long handle, String p0_context) {
		try {
			CallbackContext context = SerializationHelper.<CallbackContext, java.lang.String>deserialize(p0_context, new TypeToken<CallbackContext>() {});

			FindInstalledAppsCommand gen = (FindInstalledAppsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			FindInstalledAppsCommand ret = gen.setCallbackContext(context);


			return SerializationHelper.<galnofen.android.membership.FindInstalledAppsCommand, java.lang.String>serialize(ret, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * Returns the Member set on the command, serialized, or null when anything throws.
	 */
	public static String getMember___Member(long handle) {
		try {
			FindInstalledAppsCommand gen = (FindInstalledAppsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			Member p = gen.getMember();

			return SerializationHelper.<galnofen.android.membership.Member, java.lang.String>serialize(p, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * A caught exception also yields false, so false alone does not show that the flag is off.
	 */
	public static boolean isInvokeAllCallbacks___boolean(long handle) {
		try {
			FindInstalledAppsCommand gen = (FindInstalledAppsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			boolean ret = gen.isInvokeAllCallbacks();

			return ret;
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return false;
	}

	/**
	 * Sets the flag directly from the boolean argument. Returns the serialized command, or null on
	 * failure.
	 */
	public static String setInvokeAllCallbacks___FindInstalledAppsCommand_boolean(long handle, boolean p0_invokeAllCallbacks) {
		try {

			FindInstalledAppsCommand gen = (FindInstalledAppsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			FindInstalledAppsCommand ret = gen.setInvokeAllCallbacks(p0_invokeAllCallbacks);


			return SerializationHelper.<galnofen.android.membership.FindInstalledAppsCommand, java.lang.String>serialize(ret, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * Errors during execute() go to the log only. The host gets no signal from this call.
	 */
	public static void execute___Void(long handle) {
		try {
			FindInstalledAppsCommand gen = (FindInstalledAppsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			gen.execute();

			return;
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return;
	}
	/**
	 * The only method whose failure reaches the host. It returns an empty string when validate()
	 * completes, and otherwise returns the thrown exception serialized.
	 */
	public static String validate___void(long handle) {
		try {
			FindInstalledAppsCommand gen = (FindInstalledAppsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			gen.validate();

			return "";
		} catch(Exception e) {
			LogUtil.e("Exception:", e);
			return SerializationHelper.<Exception, java.lang.String>serializeThrownException(e);
		}
	}
}
