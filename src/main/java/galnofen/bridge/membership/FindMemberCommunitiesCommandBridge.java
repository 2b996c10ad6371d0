/*
 * Drives a FindMemberCommunitiesCommand held by the host under a handle. execute and setCallback
 * only log their failures, and setCallback then returns null. validate is different: it returns
 * its failure as exception JSON, so "" is its only success value.
 */
package galnofen.bridge.membership;

import galnofen.android.membership.FindMemberCommunitiesCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

/**
 * Static wrappers around a FindMemberCommunitiesCommand looked up by handle. No exception escapes, and
 * failures show only as null.
 */
public class FindMemberCommunitiesCommandBridge {

	/**
	 * Nothing is returned, so the host cannot see a failed lookup or execute.
	 */
	public static void execute___Void(long handle) {
		try {
			FindMemberCommunitiesCommand obj = (FindMemberCommunitiesCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			obj.execute();
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
	}

	/**
	 * proxy is the host's callback id: 0 attaches a null callback, and any other id builds a proxy
	 * carrying it. If setCallback returns this same command, ObjectManager gives back the same
	 * handle.
	 */
	public static String setCallback___FindMemberCommunitiesCommand_FindMemberCommunitiesCallback(long handle, int proxy) {
		String result = null;
		try {
			FindMemberCommunitiesCallbackProxy proxy_ = SerializationHelper.deserialize(
				proxy,
				new TypeToken<FindMemberCommunitiesCallbackProxy>(){});
			FindMemberCommunitiesCommand obj = (FindMemberCommunitiesCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.setCallback(proxy_), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	/**
	 * Returns "" when the command is valid, otherwise {"exception":{"class":..,"message":..}}, so
	 * the host can raise a matching error.
	 */
	public static String validate___void(long handle) {
		String result = null;
		try {
			FindMemberCommunitiesCommand obj = (FindMemberCommunitiesCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			obj.validate();
			result = "";
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
			result = SerializationHelper.serializeThrownException(ex);
		}
		return result;
	}
}
