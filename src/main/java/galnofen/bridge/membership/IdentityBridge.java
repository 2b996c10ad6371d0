/*
 * Wraps Identity construction, parsing and accessors as static calls that take and return strings,
 * ints and long handles. The three constructors build an Identity, register it with
 * ObjectManager.retainObject and hand back that handle through serializeAsBridgeResult. The
 * accessors take the handle as self and fetch the object again with ObjectManager.getObject, so a
 * handle from a constructor or from parse must exist before they are called. The constructors and
 * parse return serializeThrownException text on failure, while getIdentityId, getProvider and
 * toJson only log and return null.
 */
package galnofen.bridge.membership;

import java.util.ArrayList;

import galnofen.android.membership.Identity;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class IdentityBridge {
	@SuppressWarnings({ "unchecked" })
public static String Identity____JSONObject(final String json) {
		String ret = null;
		try {
			final TypeToken<JSONObject> returnType = new TypeToken<JSONObject>() {};
			final JSONObject jsonObject = SerializationHelper.deserialize(json, returnType);
			final Identity retValue = new Identity(jsonObject);
			final long returnValue = ObjectManager.retainObject(retValue);
			ret = SerializationHelper.serializeAsBridgeResult(returnValue);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
			ret = SerializationHelper.serializeThrownException(e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String Identity____String_Identity_Provider(final String identityId, final int iProvider) {
		String ret = null;
		try {
			final TypeToken<Identity.Provider> returnType = new TypeToken<Identity.Provider>() {};
			final Identity.Provider provider = SerializationHelper.deserialize(iProvider, returnType);
			final Identity retValue = new Identity(identityId, provider);
			final long returnValue = ObjectManager.retainObject(retValue);
			ret = SerializationHelper.serializeAsBridgeResult(returnValue);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
			ret = SerializationHelper.serializeThrownException(e);
		}
		return ret;
	}
	
	@SuppressWarnings({ })
public static String Identity____String_String(final String identityId, final String provider) {
		String ret = null;
		try {
			final Identity retValue = new Identity(identityId, provider);
			final long returnValue = ObjectManager.retainObject(retValue);
			ret = SerializationHelper.serializeAsBridgeResult(returnValue);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
			ret = SerializationHelper.serializeThrownException(e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String getIdentityId___String(final long self) {
		String ret = null;
		try {
			final Identity selfObj = (Identity) ObjectManager.getObject(self);
			// The assert is checked only when the JVM runs with assertions enabled. An
			// AssertionError is not an Exception, so the catch below does not handle it.
			assert selfObj != null;
			ret = selfObj.getIdentityId();
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		// Stays null when the lookup, the cast or the getter throws, because this path logs
		// without serializing the exception.
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String getProvider___String(final long self) {
		String ret = null;
		try {
			final Identity selfObj = (Identity) ObjectManager.getObject(self);
			assert selfObj != null;
			ret = selfObj.getProvider();
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String parse___ArrayList_JSONObject(final String json) {
		String ret = null;
		try {
			final TypeToken<JSONObject> returnType = new TypeToken<JSONObject>() {};
			final JSONObject jsonObject = SerializationHelper.deserialize(json, returnType);
			// Each identity in the list is retained and crosses as its handle.
			final ArrayList<Identity> retValue = Identity.parse(jsonObject);
			ret = SerializationHelper.serializeAsBridgeResult(retValue);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
			ret = SerializationHelper.serializeThrownException(e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String toJson___JSONObject(final long self) {
		String ret = null;
		try {
			final Identity selfObj = (Identity) ObjectManager.getObject(self);
			assert selfObj != null;
			final JSONObject retValue = selfObj.toJson();
			// This uses serialize with String.class rather than serializeAsBridgeResult, and a
			// failure yields null rather than a serialized exception.
			ret = SerializationHelper.serialize(retValue, String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
}
