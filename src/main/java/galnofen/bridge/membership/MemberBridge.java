/*
 * Lets the host call a Member that ObjectManager holds under a handle. asCurrent and the three
 * find methods each return a command, while getMemberId, getProfile and isCurrent read its state.
 * Each command or profile result passes through SerializationHelper.serialize with String.class
 * and is returned as a string. No method here creates or releases a Member, so the handle must
 * already be registered. Any exception is logged and yields null, or false for isCurrent.
 */
package galnofen.bridge.membership;

import galnofen.android.membership.Member;
import galnofen.android.membership.MemberProfile;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;

public class MemberBridge {
	@SuppressWarnings({ "unchecked" })
public static String asCurrent___SetCurrentMemberCommand(final long self) {
		String ret = null;
		try {
			final Member selfObj = (Member) ObjectManager.getObject(self);
			assert selfObj != null;
			// asCurrent is called and its command serialized in one step. The command is returned
			// to the host and is not executed here.
			ret = SerializationHelper.serialize(selfObj.asCurrent(), String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String findCommunities___FindMemberCommunitiesCommand(final long self) {
		String ret = null;
		try {
			final Member selfObj = (Member) ObjectManager.getObject(self);
			assert selfObj != null;
			// Like asCurrent, findCommunities only builds the command. Nothing in this method runs
			// it.
			ret = SerializationHelper.serialize(selfObj.findCommunities(), String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String findFriends___FindFriendsCommand(final long self) {
		String ret = null;
		try {
			final Member selfObj = (Member) ObjectManager.getObject(self);
			assert selfObj != null;
			ret = SerializationHelper.serialize(selfObj.findFriends(), String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String findInstalledApps___FindInstalledAppsCommand(final long self) {
		String ret = null;
		try {
			final Member selfObj = (Member) ObjectManager.getObject(self);
			assert selfObj != null;
			ret = SerializationHelper.serialize(selfObj.findInstalledApps(), String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String getMemberId___String(final long self) {
		String ret = null;
		try {
			final Member selfObj = (Member) ObjectManager.getObject(self);
			assert selfObj != null;
			// The id is already a String and is returned without serialization.
			ret = selfObj.getMemberId();
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static String getProfile___MemberProfile(final long self) {
		String ret = null;
		try {
			final Member selfObj = (Member) ObjectManager.getObject(self);
			assert selfObj != null;
			final MemberProfile retValue = selfObj.getProfile();
			// The profile object is serialized to a string rather than retained as a handle by
			// this method.
			ret = SerializationHelper.serialize(retValue, String.class);
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
	@SuppressWarnings({ "unchecked" })
public static boolean isCurrent___boolean(final long self) {
		// The default false is also what the host receives when the lookup or isCurrent throws.
		boolean ret = false;
		try {
			final Member selfObj = (Member) ObjectManager.getObject(self);
			assert selfObj != null;
			final boolean retValue = selfObj.isCurrent();
			ret = retValue;
		} catch (final Exception e) {
			LogUtil.e("Exception:", e);
		}
		return ret;
	}
	
}
