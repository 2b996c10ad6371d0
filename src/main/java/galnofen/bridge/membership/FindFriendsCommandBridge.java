/*
 * Static entry points that let a native or Unity host read and configure a FindFriendsCommand,
 * identified by a long handle that ObjectManager maps to the Java object. Each method resolves the
 * handle, makes one call on the command, and serializes the result. Strings carry the context,
 * member and returned command, while the callback travels as an int. Except for validate, failures
 * are logged and replaced by 0, null, false or a silent return.
 */
package galnofen.bridge.membership;

import galnofen.android.CallbackContext;
import galnofen.android.membership.FindFriendsCallback;
import galnofen.android.membership.FindFriendsCommand;
import galnofen.android.membership.Member;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

public class FindFriendsCommandBridge {

	/**
	 * Returns the callback as an int, the form that setCallback reads back. Returns 0 if anything
	 * throws.
	 */
	public static int getCallback___FindFriendsCallback(long handle) {
		try {
			FindFriendsCommand gen = (FindFriendsCommand) ObjectManager.getObject(handle);
			// The assert only runs with JVM assertions on. Otherwise a null result or a wrong-type
			// object throws on the next call and is caught.
			assert(gen != null);

			FindFriendsCallback p = gen.getCallback();

			return SerializationHelper.<galnofen.android.membership.FindFriendsCallback, java.lang.Integer>serialize(p, int.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return 0;
	}

	/**
	 * Deserializes the host int into a FindFriendsCallbackProxy before touching the command, so a
	 * failed conversion leaves the existing callback in place. The TypeToken subclass carries the
	 * generic proxy type.
	 */
	public static String setCallback___FindFriendsCommand_FindFriendsCallback(long handle, int p0_callback) {
		try {
			FindFriendsCallbackProxy callback = SerializationHelper.<FindFriendsCallbackProxy, java.lang.Integer>deserialize(p0_callback, new TypeToken<FindFriendsCallbackProxy>() {});

			FindFriendsCommand gen = (FindFriendsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			FindFriendsCommand ret = gen.setCallback(callback);


			return SerializationHelper.<galnofen.android.membership.FindFriendsCommand, java.lang.String>serialize(ret, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * Returns the serialized context, or null if the lookup or serialization fails.
	 */
	public static String getCallbackContext___CallbackContext(long handle) {
		try {
			FindFriendsCommand gen = (FindFriendsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			CallbackContext p = gen.getCallbackContext();

			return SerializationHelper.<galnofen.android.CallbackContext, java.lang.String>serialize(p, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * Builds the CallbackContext from its string before the lookup. Returns the serialized
	 * command, or null on failure.
	 */
	public static String setCallbackContext___FindFriendsCommand_CallbackContext(long handle, String p0_context) {
		try {
			CallbackContext context = SerializationHelper.<CallbackContext, java.lang.String>deserialize(p0_context, new TypeToken<CallbackContext>() {});

			FindFriendsCommand gen = (FindFriendsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			FindFriendsCommand ret = gen.setCallbackContext(context);


			return SerializationHelper.<galnofen.android.membership.FindFriendsCommand, java.lang.String>serialize(ret, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * Returns the Member whose friends the command looks up, serialized, or null on error.
	 */
	public static String getMember___Member(long handle) {
		try {
			FindFriendsCommand gen = (FindFriendsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			Member p = gen.getMember();

			return SerializationHelper.<galnofen.android.membership.Member, java.lang.String>serialize(p, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * A false result may mean either a stored false or a caught exception.
	 */
	public static boolean isInvokeAllCallbacks___boolean(long handle) {
		try {
			FindFriendsCommand gen = (FindFriendsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			boolean ret = gen.isInvokeAllCallbacks();

			return ret;
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return false;
	}

	/**
	 * No conversion is needed for the boolean. The setter's return value is sent back serialized.
	 */
	public static String setInvokeAllCallbacks___FindFriendsCommand_boolean(long handle, boolean p0_invokeAllCallbacks) {
		try {

			FindFriendsCommand gen = (FindFriendsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			FindFriendsCommand ret = gen.setInvokeAllCallbacks(p0_invokeAllCallbacks);


			return SerializationHelper.<galnofen.android.membership.FindFriendsCommand, java.lang.String>serialize(ret, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * Exceptions from execute() are logged and not reported to the host.
	 */
	public static void execute___Void(long handle) {
		try {
			FindFriendsCommand gen = (FindFriendsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			gen.execute();

			return;
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return;
	}
	/**
	 * Returns an empty string when validate() completes. Otherwise it returns the exception
	 * serialized, so the host can see why the command was rejected.
	 */
	public static String validate___void(long handle) {
		try {
			FindFriendsCommand gen = (FindFriendsCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			gen.validate();

			return "";
		} catch(Exception e) {
			LogUtil.e("Exception:", e);
			return SerializationHelper.<Exception, java.lang.String>serializeThrownException(e);
		}
	}
}
