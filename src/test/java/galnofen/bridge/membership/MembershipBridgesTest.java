/*
 * Exercises the membership bridge classes as C# would call them. Objects cross as long handles,
 * some calls answer with JSON holding a "result" or "exception" field, and lists arrive as JSON
 * arrays of handles. Commands get integer callback ids, and each test registers the UnityProxy of
 * every callback proxy it expects. awaitCall then takes the recorded call, whose element 0 is the
 * method name: element 2 is the callback id, element 3 the result handle as a string, and a later
 * element the exception JSON or null. seed makes Ann the saved current member.
 */
package galnofen.bridge.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import galnofen.android.membership.IdentityAlreadyTakenException;
import galnofen.bridge.UnityTestBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each job as Unity's C# runs it: static bridge calls with handles, values and callback ids, the
 * results arriving at the registered UnityProxy objects.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipBridgesTest extends UnityTestBase {

	private String ann;

	/** Ann is the current member, saved by an earlier run. */
	@Override
	protected void seed() throws Exception {
		ann = seedCurrentMember("Ann", "tinyid", "ann-1");
	}

	/**
	 * Follows the member's profile handle to read the profile's name.
	 */
	private static String name(long member) {
		return MemberProfileBridge.getName___String(handle(MemberBridge.getProfile___MemberProfile(member)));
	}

	private long identity(String identityId, String provider) throws Exception {
		// The identity constructor answers with JSON whose "result" is the new handle.
		return new JSONObject(IdentityBridge.Identity____String_String(identityId, provider)).getLong("result");
	}

	@Test
	public void valuesCrossAsHandlesAndJson() throws Exception {
		long profile = MemberProfileBridge.MemberProfile____String("Ann");
		MemberProfileBridge.setAge___void_int(profile, 30);
		// Gender crosses as an int and comes back as the same int.
		MemberProfileBridge.setGender___void_MemberProfile_Gender(profile, 1);
		MemberProfileBridge.setPictUrl___void_Uri(profile, "http://pict.example/ann.png");
		assertEquals("Ann", MemberProfileBridge.getName___String(profile));
		assertEquals(30, MemberProfileBridge.getAge___int(profile));
		assertEquals(1, MemberProfileBridge.getGender___MemberProfile_Gender(profile));
		assertEquals("http://pict.example/ann.png", MemberProfileBridge.getPictUrl___Uri(profile));
		// toJson wraps the profile's JSON under "result".
		assertEquals("Ann", new JSONObject(MemberProfileBridge.toJson___JSONObject(profile)).getJSONObject("result").getString("name"));

		long identity = identity("id-1", "facebook");
		assertEquals("id-1", IdentityBridge.getIdentityId___String(identity));
		assertEquals("facebook", IdentityBridge.getProvider___String(identity));
		// parse answers with an array of identity handles, one for each entry in "identities".
		JSONArray parsed = new JSONObject(IdentityBridge.parse___ArrayList_JSONObject(
				"{\"identities\":[{\"provider\":\"tinyid\",\"id\":\"t-1\"}]}")).getJSONArray("result");
		assertEquals("t-1", IdentityBridge.getIdentityId___String(parsed.getLong(0)));
	}

	@Test
	public void createMemberReportsTheMemberHandleToItsCallbackId() throws Exception {
		register(CreateMemberCallbackProxy.class);
		long profile = MemberProfileBridge.MemberProfile____String("Ann");
		long command = handle(MembersBridge.create___CreateMemberCommand_Identity_MemberProfile(identity("ann-2", "tinyid"), profile));
		// The callback id is stored on the command and can be read back as 7.
		CreateMemberCommandBridge.setCallback___CreateMemberCommand_CreateMemberCallback(command, 7);
		assertEquals(7, CreateMemberCommandBridge.getCallback___CreateMemberCallback(command));
		CreateMemberCommandBridge.execute___Void(command);

		List<Object> call = awaitCall("onCreateMember");
		// Element 2 carries callback id 7, and a null element 5 means no exception.
		assertEquals(7, call.get(2));
		assertNull(call.get(5));
		assertEquals("Ann", name(handle(call.get(3))));

		// With 0 as the identity handle, validate answers with an exception JSON that names a
		// class.
		long noIdentity = handle(MembersBridge.create___CreateMemberCommand_Identity_MemberProfile(0, profile));
		assertTrue(new JSONObject(CreateMemberCommandBridge.validate___void(noIdentity)).getJSONObject("exception").has("class"));
	}

	@Test
	public void currentMemberAndLinkedIdentity() throws Exception {
		register(CreateMemberCallbackProxy.class);
		register(ChangeCurrentMemberCallbackProxy.class);
		register(LinkIdentityCallbackProxy.class);
		long create = handle(MembersBridge.create___CreateMemberCommand_Identity_MemberProfile(identity("cy-1", "tinyid"),
				MemberProfileBridge.MemberProfile____String("Cy")));
		CreateMemberCommandBridge.setCallback___CreateMemberCommand_CreateMemberCallback(create, 1);
		CreateMemberCommandBridge.execute___Void(create);
		long cy = handle(awaitCall("onCreateMember").get(3));
		// A member just created is not current until asCurrent runs.
		assertFalse(MemberBridge.isCurrent___boolean(cy));

		long asCurrent = handle(MemberBridge.asCurrent___SetCurrentMemberCommand(cy));
		SetCurrentMemberCommandBridge.setCallback___SetCurrentMemberCommand_ChangeCurrentMemberCallback(asCurrent, 2);
		SetCurrentMemberCommandBridge.execute___Void(asCurrent);
		// The change callback reports the same handle value that was passed in for Cy.
		assertEquals(cy, handle(awaitCall("onChangeCurrentMember").get(3)));
		assertTrue(MemberBridge.isCurrent___boolean(cy));
		assertEquals(cy, handle(MembersBridge.getCurrent___Member()));

		// linkIdentity applies to the current member, now Cy, and element 4 is null when linking
		// succeeds.
		long link = handle(MembersBridge.linkIdentity___LinkIdentityCommand_Identity(identity("cy@fb", "facebook")));
		LinkIdentityCommandBridge.setCallback___LinkIdentityCommand_LinkIdentityCallback(link, 3);
		LinkIdentityCommandBridge.execute___Void(link);
		List<Object> linked = awaitCall("onLinkIdentity");
		assertEquals(3, linked.get(2));
		assertNull(linked.get(4));
	}

	@Test
	public void friendsAndAppsArriveAsHandlesWithTheNextPage() throws Exception {
		server.addFriend(ann, server.addMember("Bob", "tinyid", "bob-1"));
		server.addFriend(ann, server.addMember("Cy", "tinyid", "cy-1"));
		server.addInstalledApp(ann, "app-1", "Tappers");
		// With one item per page, each friends callback carries one member, and element 4 is the
		// next page's command handle.
		server.setPageSize(1);
		register(FindFriendsCallbackProxy.class);
		register(FindInstalledAppsCallbackProxy.class);
		long me = handle(MembersBridge.getCurrent___Member());

		long friends = handle(MemberBridge.findFriends___FindFriendsCommand(me));
		FindFriendsCommandBridge.setCallback___FindFriendsCommand_FindFriendsCallback(friends, 4);
		FindFriendsCommandBridge.execute___Void(friends);
		List<Object> page = awaitCall("onFindFriends");
		assertEquals("Bob", name(new JSONArray((String) page.get(3)).getLong(0)));
		// Executing the next-page handle brings Cy under the same callback id, and element 4 is
		// now null because no page follows.
		FindFriendsCommandBridge.execute___Void(handle(page.get(4)));
		page = awaitCall("onFindFriends");
		assertEquals(4, page.get(2));
		assertEquals("Cy", name(new JSONArray((String) page.get(3)).getLong(0)));
		assertNull(page.get(4));

		long apps = handle(MemberBridge.findInstalledApps___FindInstalledAppsCommand(me));
		FindInstalledAppsCommandBridge.setCallback___FindInstalledAppsCommand_FindInstalledAppsCallback(apps, 5);
		FindInstalledAppsCommandBridge.execute___Void(apps);
		assertEquals(1, new JSONArray((String) awaitCall("onFindInstalledApps").get(3)).length());
	}

	@Test
	public void communitiesCreateFindListAndLeave() throws Exception {
		String bob = server.addMember("Bob", "tinyid", "bob-1");
		String club = server.addCommunity("Club", bob);
		server.addCommunityMember(club, ann);
		register(CreateCommunityCallbackProxy.class);
		register(FindCommunitiesCallbackProxy.class);
		register(FindCommunityMembersCallbackProxy.class);
		register(FindMemberCommunitiesCallbackProxy.class);
		register(LeaveCommunityCallbackProxy.class);
		long me = handle(MembersBridge.getCurrent___Member());

		long create = handle(CommunitiesBridge.create___CreateCommunityCommand_CommunityProfile_Member(
				CommunityProfileBridge.CommunityProfile____String("Team"), "[" + me + "]"));
		CreateCommunityCommandBridge.setCallback___CreateCommunityCommand_CreateCommunityCallback(create, 1);
		CreateCommunityCommandBridge.execute___Void(create);
		long team = handle(awaitCall("onCreateCommunity").get(3));
		assertEquals("Team", CommunityProfileBridge.getName___String(handle(CommunityBridge.getProfile___CommunityProfile(team))));

		// find takes a JSON array of community ids.
		long find = handle(CommunitiesBridge.find___FindCommunitiesCommand_String("[\"" + club + "\"]"));
		FindCommunitiesCommandBridge.setCallback___FindCommunitiesCommand_FindCommunitiesCallback(find, 2);
		FindCommunitiesCommandBridge.execute___Void(find);
		long found = new JSONArray((String) awaitCall("onFindCommunities").get(3)).getLong(0);
		assertEquals(club, CommunityBridge.getCommunityId___String(found));

		long members = handle(CommunityBridge.findMembers___FindCommunityMembersCommand(found));
		FindCommunityMembersCommandBridge.setCallback___FindCommunityMembersCommand_FindCommunityMembersCallback(members, 3);
		FindCommunityMembersCommandBridge.execute___Void(members);
		// Club has Bob, its owner, and Ann, added by addCommunityMember.
		assertEquals(2, new JSONArray((String) awaitCall("onFindCommunityMembers").get(3)).length());

		long mine = handle(MemberBridge.findCommunities___FindMemberCommunitiesCommand(me));
		FindMemberCommunitiesCommandBridge.setCallback___FindMemberCommunitiesCommand_FindMemberCommunitiesCallback(mine, 4);
		FindMemberCommunitiesCommandBridge.execute___Void(mine);
		// Ann belongs to Club and to the new Team.
		assertEquals(2, new JSONArray((String) awaitCall("onFindMemberCommunities").get(3)).length());

		long leave = handle(CommunityBridge.leave___LeaveCommunityCommand(found));
		LeaveCommunityCommandBridge.setCallback___LeaveCommunityCommand_LeaveCommunityCallback(leave, 5);
		LeaveCommunityCommandBridge.execute___Void(leave);
		assertNull(awaitCall("onLeaveCommunity").get(4));
		// A null element 4 means leaving succeeded, and the server no longer lists Ann in Club.
		assertFalse(server.communityMembers(club).contains(ann));
	}

	@Test
	public void aServerErrorReachesTheProxyAsExceptionJsonWithItsClass() throws Exception {
		register(CreateMemberCallbackProxy.class);
		// "ann-1" is already held by the seeded Ann, so the server rejects the create. Element 3
		// is null, and element 5 carries the exception JSON with IdentityAlreadyTakenException's
		// class name.
		long command = handle(MembersBridge.create___CreateMemberCommand_Identity_MemberProfile(identity("ann-1", "tinyid"),
				MemberProfileBridge.MemberProfile____String("Ann again")));
		CreateMemberCommandBridge.setCallback___CreateMemberCommand_CreateMemberCallback(command, 9);
		CreateMemberCommandBridge.execute___Void(command);
		List<Object> call = awaitCall("onCreateMember");
		assertNull(call.get(3));
		assertEquals(IdentityAlreadyTakenException.class.getName(), new JSONObject((String) call.get(5)).getString("class"));
	}
}
