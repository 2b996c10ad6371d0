/*
 * Exposes a CommunityProfile to the host side by handle. The constructor wrapper registers a new
 * profile with ObjectManager and returns the long it yields. Each other method looks the profile
 * up by that long and reads or writes one field. The picture Uri and the JSON form cross as
 * strings through SerializationHelper. Errors are logged and swallowed, so callers get 0 or null,
 * except toJson, which returns the serialized exception.
 */
package galnofen.bridge.membership;

import android.net.Uri;

import galnofen.android.membership.CommunityProfile;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

public class CommunityProfileBridge {

	/**
	 * Returns 0 when constructing or registering the profile throws, so a zero handle tells the
	 * caller that creation failed.
	 */
	public static long CommunityProfile____String(String record) {
		long result = 0;	
		try {
			result = ObjectManager.retainObject(new CommunityProfile(record));
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String getName___String(long handle) {
		String result = null;
		try {
			CommunityProfile obj = (CommunityProfile)ObjectManager.getObject(handle);
			// The assert only checks when assertions are enabled; otherwise, if getObject yields
			// null, the next line throws a NullPointerException and the catch leaves the result
			// null.
			assert(obj != null);
			result = obj.getName();
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String getPictUrl___Uri(long handle) {
		String result = null;
		try {
			CommunityProfile obj = (CommunityProfile)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serialize(obj.getPictUrl(), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static String getSummary___String(long handle) {
		String result = null;
		try {
			CommunityProfile obj = (CommunityProfile)ObjectManager.getObject(handle);
			assert(obj != null);
			result = obj.getSummary();
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	public static void setName___void_String(long handle, String name) {
		try {
			CommunityProfile obj = (CommunityProfile)ObjectManager.getObject(handle);
			assert(obj != null);
			obj.setName(name);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
	}

	public static void setPictUrl___void_Uri(long handle, String pictUrl) {
		try {
			// The string is deserialized before the lookup, so a malformed value fails here and
			// the profile keeps its previous picture.
			Uri castedValue = SerializationHelper.deserialize(
				pictUrl,
				new TypeToken<Uri>(){});
			CommunityProfile obj = (CommunityProfile)ObjectManager.getObject(handle);
			assert(obj != null);
			obj.setPictUrl(castedValue);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
	}

	public static void setSummary___void_String(long handle, String summary) {
		try {
			CommunityProfile obj = (CommunityProfile)ObjectManager.getObject(handle);
			assert(obj != null);
			obj.setSummary(summary);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
	}

	public static String toJson___JSONObject(long handle) {
		String result = null;
		try {
			CommunityProfile obj = (CommunityProfile)ObjectManager.getObject(handle);
			assert(obj != null);
			result = SerializationHelper.serializeAsBridgeResult(obj.toJson());
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
			// Unlike the getters, a failure here still produces a string: the caught exception
			// serialized, so the caller can learn why toJson failed.
			result = SerializationHelper.serializeThrownException(ex);
		}
		return result;
	}
}
