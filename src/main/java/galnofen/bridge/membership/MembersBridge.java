/*
 * Turns host handles into Identity and MemberProfile objects, calls Members, and returns the
 * resulting object as a handle in text. Exceptions are logged and give null, as does a null
 * result.
 */
package galnofen.bridge.membership;

import galnofen.android.membership.Identity;
import galnofen.android.membership.MemberProfile;
import galnofen.android.membership.Members;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;

/**
 * Static wrappers around Members. Identity and profile arrive as handles; the commands go back
 * serialized, not executed.
 */
public class MembersBridge {

	/**
	 * Both arguments are handles; an unknown handle passes null on to Members.create.
	 */
	public static String create___CreateMemberCommand_Identity_MemberProfile(long identity, long profile) {
		String result = null;
		try {
			Identity identity_ = (Identity)ObjectManager.getObject(identity);
			MemberProfile profile_ = (MemberProfile)ObjectManager.getObject(profile);
			result = SerializationHelper.serialize(Members.create(identity_, profile_), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	/**
	 * When Members.getCurrent() returns null, serialize returns null, so the host cannot tell no
	 * current member from a failure.
	 */
	public static String getCurrent___Member() {
		String result = null;
		try {
			result = SerializationHelper.serialize(Members.getCurrent(), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}

	/**
	 * Like create, the link command is only built; the host runs it through its own bridge.
	 */
	public static String linkIdentity___LinkIdentityCommand_Identity(long identity) {
		String result = null;
		try {
			Identity identity_ = (Identity)ObjectManager.getObject(identity);
			result = SerializationHelper.serialize(Members.linkIdentity(identity_), String.class);
		} catch (Exception ex) {
			LogUtil.e("Exception:", ex);
		}
		return result;
	}
}
