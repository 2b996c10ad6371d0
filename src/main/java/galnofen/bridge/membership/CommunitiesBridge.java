/*
 * Converts host arguments (ObjectManager handles and JSON arrays) into SDK values, calls
 * Communities, and returns the resulting command as a handle in text. Any exception is logged and
 * the method returns null.
 */
package galnofen.bridge.membership;

import galnofen.android.membership.Communities;
import galnofen.android.membership.CommunityProfile;
import galnofen.android.membership.Member;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import com.google.gson.reflect.TypeToken;

/**
 * Static wrappers around Communities. Arrays arrive as JSON arrays (of member handles, of community
 * ids); the commands go back serialized, not executed.
 */
public class CommunitiesBridge {

	/**
	 * For example, members "[3,4]" becomes a Member[] of the objects held under handles 3 and 4.
	 * An unknown handle gives a null element rather than an error.
	 */
	public static String create___CreateCommunityCommand_CommunityProfile_Member(long communityProfile, String members) {
		String result = null;
		try {
			Member[] members_ = SerializationHelper.deserialize(members, new TypeToken<Member[]>(){});
			CommunityProfile communityProfile_ = (CommunityProfile)ObjectManager.getObject(communityProfile);
			result = SerializationHelper.serialize(Communities.create(communityProfile_, members_), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	/**
	 * For example, "[\"a\",\"b\"]" becomes {"a","b"}. A null string passes a null array to
	 * Communities.find.
	 */
	public static String find___FindCommunitiesCommand_String(String communityIds) {
		String result = null;
		try {
			String[] communityIds_ = SerializationHelper.deserialize(communityIds, new TypeToken<String[]>(){});
			result = SerializationHelper.serialize(Communities.find(communityIds_), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}
}
