/*
 * Lets a native or Unity host drive a FindCommunityMembersCommand through static calls. Each call
 * takes a long handle, which ObjectManager resolves to the live command. Each method looks up the
 * command, calls one accessor, setter, execute or validate on it, and passes values across as
 * serialized strings. The exceptions are the callback, which crosses as an int, and the invoke-all
 * flag, which crosses as a boolean. Setters return the command that the setter itself returns,
 * serialized, so the host gets back the updated object. Every method except validate logs failures
 * and returns a neutral value instead of throwing.
 */
package galnofen.bridge.membership;

import galnofen.android.CallbackContext;
import galnofen.android.membership.Community;
import galnofen.android.membership.FindCommunityMembersCallback;
import galnofen.android.membership.FindCommunityMembersCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

public class FindCommunityMembersCommandBridge {

	/**
	 * Returns the command's callback serialized to an int, the same form that setCallback accepts.
	 * Returns 0 if the lookup, cast or serialization throws.
	 */
	public static int getCallback___FindCommunityMembersCallback(long handle) {
		try {
			FindCommunityMembersCommand gen = (FindCommunityMembersCommand) ObjectManager.getObject(handle);
			// The assert only checks when JVM assertions are enabled. Otherwise a null lookup
			// result fails on the next call and lands in the catch. The same holds for a handle
			// whose object is not a FindCommunityMembersCommand.
			assert(gen != null);

			FindCommunityMembersCallback p = gen.getCallback();

			return SerializationHelper.<galnofen.android.membership.FindCommunityMembersCallback, java.lang.Integer>serialize(p, int.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return 0;
	}

	/**
	 * Rebuilds a FindCommunityMembersCallbackProxy from the host's int and installs it. The
	 * anonymous TypeToken subclass keeps the full proxy type for SerializationHelper.
	 * Deserializing before the lookup means a bad int leaves the command untouched. Returns null
	 * on failure.
	 */
	public static String setCallback___FindCommunityMembersCommand_FindCommunityMembersCallback(long handle, int p0_callback) {
		try {
			FindCommunityMembersCallbackProxy callback = SerializationHelper.<FindCommunityMembersCallbackProxy, java.lang.Integer>deserialize(p0_callback, new TypeToken<FindCommunityMembersCallbackProxy>() {});

			FindCommunityMembersCommand gen = (FindCommunityMembersCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			FindCommunityMembersCommand ret = gen.setCallback(callback);


			return SerializationHelper.<galnofen.android.membership.FindCommunityMembersCommand, java.lang.String>serialize(ret, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * Returns the serialized callback context, or null if anything throws.
	 */
	public static String getCallbackContext___CallbackContext(long handle) {
		try {
			FindCommunityMembersCommand gen = (FindCommunityMembersCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			CallbackContext p = gen.getCallbackContext();

			return SerializationHelper.<galnofen.android.CallbackContext, java.lang.String>serialize(p, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * Deserializes the context string first, so a malformed string never reaches the setter.
	 * Returns the serialized command, or null.
	 */
	public static String setCallbackContext___FindCommunityMembersCommand_CallbackContext(long handle, String p0_context) {
		try {
			CallbackContext context = SerializationHelper.<CallbackContext, java.lang.String>deserialize(p0_context, new TypeToken<CallbackContext>() {});

			FindCommunityMembersCommand gen = (FindCommunityMembersCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			FindCommunityMembersCommand ret = gen.setCallbackContext(context);


			return SerializationHelper.<galnofen.android.membership.FindCommunityMembersCommand, java.lang.String>serialize(ret, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * Returns the serialized Community that the command targets, or null on failure.
	 */
	public static String getCommunity___Community(long handle) {
		try {
			FindCommunityMembersCommand gen = (FindCommunityMembersCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			Community p = gen.getCommunity();

			return SerializationHelper.<galnofen.android.membership.Community, java.lang.String>serialize(p, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * Returns false on any exception, which the caller cannot tell apart from a real false flag.
	 */
	public static boolean isInvokeAllCallbacks___boolean(long handle) {
		try {
			FindCommunityMembersCommand gen = (FindCommunityMembersCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			boolean ret = gen.isInvokeAllCallbacks();

			return ret;
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return false;
	}

	/**
	 * The boolean crosses the bridge as is, so no deserialization comes before the lookup.
	 */
	public static String setInvokeAllCallbacks___FindCommunityMembersCommand_boolean(long handle, boolean p0_invokeAllCallbacks) {
		try {

			FindCommunityMembersCommand gen = (FindCommunityMembersCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			FindCommunityMembersCommand ret = gen.setInvokeAllCallbacks(p0_invokeAllCallbacks);


			return SerializationHelper.<galnofen.android.membership.FindCommunityMembersCommand, java.lang.String>serialize(ret, java.lang.String.class);
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return null;
	}

	/**
	 * Runs the command. Because this returns nothing, a thrown exception is visible only in the
	 * log.
	 */
	public static void execute___Void(long handle) {
		try {
			FindCommunityMembersCommand gen = (FindCommunityMembersCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			gen.execute();

			return;
		} catch (Exception e){
			LogUtil.e("Exception:", e);
		}
		return;
	}
	/**
	 * Unlike the other methods, this one reports failure to the caller. It returns an empty string
	 * when validate() completes, and otherwise returns the caught exception serialized.
	 */
	public static String validate___void(long handle) {
		try {
			FindCommunityMembersCommand gen = (FindCommunityMembersCommand) ObjectManager.getObject(handle);
			assert(gen != null);

			gen.validate();

			return "";
		} catch(Exception e) {
			LogUtil.e("Exception:", e);
			return SerializationHelper.<Exception, java.lang.String>serializeThrownException(e);
		}
	}
}
