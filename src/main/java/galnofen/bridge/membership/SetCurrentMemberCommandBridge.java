/*
 * Drives a SetCurrentMemberCommand held under a handle. execute and setCallback report failures
 * only to the log, and setCallback then returns null; validate returns "" on success and exception
 * JSON otherwise.
 */
package galnofen.bridge.membership;

import galnofen.android.membership.SetCurrentMemberCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

/**
 * Static wrappers around a SetCurrentMemberCommand looked up by handle. No exception escapes, and
 * failures show only as null.
 */
public class SetCurrentMemberCommandBridge {

	/**
	 * Any failure, including an unknown handle, is only logged.
	 */
	public static void execute___Void(long handle) {
		try {
			SetCurrentMemberCommand obj = (SetCurrentMemberCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			obj.execute();
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
	}

	/**
	 * A nonzero proxy id becomes a ChangeCurrentMemberCallbackProxy that later reports to the host
	 * under that id; 0 attaches null.
	 */
	public static String setCallback___SetCurrentMemberCommand_ChangeCurrentMemberCallback(long handle, int proxy) {
		String result = null;
		try {
			ChangeCurrentMemberCallbackProxy proxy_ = SerializationHelper.deserialize(
				proxy,
				new TypeToken<ChangeCurrentMemberCallbackProxy>(){});
			SetCurrentMemberCommand obj = (SetCurrentMemberCommand)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.setCallback(proxy_), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	/**
	 * The empty string is the success marker, and a thrown validation error is returned as
	 * {"exception":{..}}.
	 */
	public static String validate___void(long handle) {
		String result = null;
		try {
			SetCurrentMemberCommand obj = (SetCurrentMemberCommand)ObjectManager.getObject(handle);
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
