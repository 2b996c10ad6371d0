/*
 * Each wrapper looks up a Community by handle, calls one getter or command factory, and returns a
 * string: a handle in text for SDK objects, the raw id for getCommunityId. Any failure is logged
 * and returns null.
 */
package galnofen.bridge.membership;

import galnofen.android.membership.Community;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;

/**
 * Wrappers for Community. Each method takes the ObjectManager handle of a Community.
 */
public class CommunityBridge {

	/**
	 * The returned command is retained by ObjectManager, so the host gets its handle as text, e.g.
	 * "9".
	 */
	public static String findMembers___FindCommunityMembersCommand(long handle) {
		String result = null;
		try {
			Community obj = (Community)ObjectManager.getObject(handle);
			// Java checks asserts only when they are enabled; otherwise a null object fails at the
			// next call, and the catch turns that into a null result.
			assert(obj != null);
			result = SerializationHelper.serialize(obj.findMembers(), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String getCommunityId___String(long handle) {
		String result = null;
		try {
			Community obj = (Community)ObjectManager.getObject(handle);
			assert(obj != null);
			// The id is returned as it is, not run through SerializationHelper.
			result = obj.getCommunityId();
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	/**
	 * The profile crosses as a handle that the host can pass back to other bridges.
	 */
	public static String getProfile___CommunityProfile(long handle) {
		String result = null;
		try {
			Community obj = (Community)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.getProfile(), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	/**
	 * The command is only created here; running it is a separate call on its own bridge.
	 */
	public static String leave___LeaveCommunityCommand(long handle) {
		String result = null;
		try {
			Community obj = (Community)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.leave(), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}
}
