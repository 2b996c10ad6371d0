/*
 * Bridges MemberProfile to the host. It offers a constructor that retains a new profile and
 * returns its raw handle, getters and void setters for age, gender, name, picture URL and status,
 * and toJson. Ints and strings pass through unchanged. The Gender enum is converted to and from an
 * int, and the picture Uri to and from a string, by SerializationHelper. The setters return
 * nothing, so a failed set is visible only in the log. toJson is the only method here that returns
 * a serialized exception on failure.
 */
package galnofen.bridge.membership;

import android.net.Uri;

import galnofen.android.membership.MemberProfile;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class MemberProfileBridge {
	@SuppressWarnings({ })
public static long MemberProfile____String(final String memberId) {
		long ret = 0;
		try {
			final MemberProfile retValue = new MemberProfile(memberId);
			final long returnValue = ObjectManager.retainObject(retValue);
			ret = returnValue;
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static int getAge___int(final long self) {
		// The result is also 0 when the lookup or getAge throws.
		int ret = 0;
		try {
			final MemberProfile selfObj = (MemberProfile) ObjectManager.getObject(self);
			assert selfObj != null;
			final int retValue = selfObj.getAge();
			ret = retValue;
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static int getGender___MemberProfile_Gender(final long self) {
		int ret = 0;
		try {
			final MemberProfile selfObj = (MemberProfile) ObjectManager.getObject(self);
			assert selfObj != null;
			final MemberProfile.Gender retValue = selfObj.getGender();
			// The Gender enum leaves as an int through serialize with int.class. setGender maps
			// such an int back with deserialize.
			ret = SerializationHelper.serialize(retValue, int.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String getName___String(final long self) {
		String ret = null;
		try {
			final MemberProfile selfObj = (MemberProfile) ObjectManager.getObject(self);
			assert selfObj != null;
			final String retValue = selfObj.getName();
			ret = retValue;
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String getPictUrl___Uri(final long self) {
		String ret = null;
		try {
			final MemberProfile selfObj = (MemberProfile) ObjectManager.getObject(self);
			assert selfObj != null;
			final Uri retValue = selfObj.getPictUrl();
			// The Uri becomes a string through serialize. setPictUrl accepts a string and
			// deserializes it back into a Uri.
			ret = SerializationHelper.serialize(retValue, String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String getStatus___String(final long self) {
		String ret = null;
		try {
			final MemberProfile selfObj = (MemberProfile) ObjectManager.getObject(self);
			assert selfObj != null;
			final String retValue = selfObj.getStatus();
			ret = retValue;
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static void setAge___void_int(final long self, final int iAge) {
		try {
			final MemberProfile selfObj = (MemberProfile) ObjectManager.getObject(self);
			assert selfObj != null;
			// No range check happens here, and the int goes straight to setAge.
			selfObj.setAge(iAge);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
	}
	
	@SuppressWarnings({ "unchecked" })
public static void setGender___void_MemberProfile_Gender(final long self, final int iGender) {
		try {
			final TypeToken<MemberProfile.Gender> iGenderType = new TypeToken<MemberProfile.Gender>() {};
			// The int is deserialized before the profile is looked up. If that throws, setGender
			// is never reached and the gender stays as it was.
			final MemberProfile.Gender iGenderObj = SerializationHelper.deserialize(iGender, iGenderType);
			final MemberProfile selfObj = (MemberProfile) ObjectManager.getObject(self);
			assert selfObj != null;
			selfObj.setGender(iGenderObj);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
	}
	
	@SuppressWarnings({ "unchecked" })
public static void setName___void_String(final long self, final String iName) {
		try {
			final MemberProfile selfObj = (MemberProfile) ObjectManager.getObject(self);
			assert selfObj != null;
			selfObj.setName(iName);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
	}
	
	@SuppressWarnings({ "unchecked" })
public static void setPictUrl___void_Uri(final long self, final String iPictUrl) {
		try {
			final TypeToken<Uri> iPictUrlType = new TypeToken<Uri>() {};
			// The string is converted to a Uri first. If that conversion throws, the profile's
			// picture URL is left unchanged.
			final Uri iPictUrlObj = SerializationHelper.deserialize(iPictUrl, iPictUrlType);
			final MemberProfile selfObj = (MemberProfile) ObjectManager.getObject(self);
			assert selfObj != null;
			selfObj.setPictUrl(iPictUrlObj);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
	}
	
	@SuppressWarnings({ "unchecked" })
public static void setStatus___void_String(final long self, final String iStatus) {
		try {
			final MemberProfile selfObj = (MemberProfile) ObjectManager.getObject(self);
			assert selfObj != null;
			selfObj.setStatus(iStatus);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
	}
	
	@SuppressWarnings({ "unchecked" })
public static String toJson___JSONObject(final long self) {
		String ret = null;
		try {
			final MemberProfile selfObj = (MemberProfile) ObjectManager.getObject(self);
			assert selfObj != null;
			final JSONObject retValue = selfObj.toJson();
			// Unlike IdentityBridge.toJson, the JSONObject is wrapped with
			// serializeAsBridgeResult, and any failure comes back as a serialized exception rather
			// than null.
			ret = SerializationHelper.serializeAsBridgeResult(retValue);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
			ret = SerializationHelper.serializeThrownException(e);
		}
		return ret;
	}
	
}
