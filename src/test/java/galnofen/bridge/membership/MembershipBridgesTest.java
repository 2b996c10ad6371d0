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

	private long identity(String identityId, String provider) throws Exception {
		return new JSONObject(IdentityBridge.Identity____String_String(identityId, provider)).getLong("result");
	}

	@Test
	public void valuesCrossAsHandlesAndJson() throws Exception {
		long profile = MemberProfileBridge.MemberProfile____String("Ann");
		MemberProfileBridge.setAge___void_int(profile, 30);
		MemberProfileBridge.setGender___void_MemberProfile_Gender(profile, 1);
		MemberProfileBridge.setPictUrl___void_Uri(profile, "http://pict.example/ann.png");
		assertEquals("Ann", MemberProfileBridge.getName___String(profile));
		assertEquals(30, MemberProfileBridge.getAge___int(profile));
		assertEquals(1, MemberProfileBridge.getGender___MemberProfile_Gender(profile));
		assertEquals("http://pict.example/ann.png", MemberProfileBridge.getPictUrl___Uri(profile));
		assertEquals("Ann", new JSONObject(MemberProfileBridge.toJson___JSONObject(profile)).getJSONObject("result").getString("name"));

		long identity = identity("id-1", "facebook");
		assertEquals("id-1", IdentityBridge.getIdentityId___String(identity));
		assertEquals("facebook", IdentityBridge.getProvider___String(identity));
		JSONArray parsed = new JSONObject(IdentityBridge.parse___ArrayList_JSONObject(
				"{\"identities\":[{\"provider\":\"tinyid\",\"id\":\"t-1\"}]}")).getJSONArray("result");
		assertEquals("t-1", IdentityBridge.getIdentityId___String(parsed.getLong(0)));
	}

	@Test
	public void createMemberReportsTheMemberHandleToItsCallbackId() throws Exception {
		register(CreateMemberCallbackProxy.class);
		long profile = MemberProfileBridge.MemberProfile____String("Ann");
		long command = handle(MembersBridge.create___CreateMemberCommand_Identity_MemberProfile(identity("ann-1", "tinyid"), profile));
		CreateMemberCommandBridge.setCallback___CreateMemberCommand_CreateMemberCallback(command, 7);
		assertEquals(7, CreateMemberCommandBridge.getCallback___CreateMemberCallback(command));
		CreateMemberCommandBridge.execute___Void(command);

		List<Object> call = awaitCall("onCreateMember");
		assertEquals(7, call.get(2));
		assertNull(call.get(5));
		assertEquals("Ann", MemberProfileBridge.getName___String(handle(MemberBridge.getProfile___MemberProfile(handle(call.get(3))))));

		long noIdentity = handle(MembersBridge.create___CreateMemberCommand_Identity_MemberProfile(0, profile));
		assertTrue(new JSONObject(CreateMemberCommandBridge.validate___void(noIdentity)).getJSONObject("exception").has("class"));
	}

	@Test
	public void currentMemberAndLinkedIdentity() throws Exception {
		seedCurrentMember("Ann", "tinyid", "ann-1");
		register(CreateMemberCallbackProxy.class);
		register(ChangeCurrentMemberCallbackProxy.class);
		register(LinkIdentityCallbackProxy.class);
		long create = handle(MembersBridge.create___CreateMemberCommand_Identity_MemberProfile(identity("cy-1", "tinyid"),
				MemberProfileBridge.MemberProfile____String("Cy")));
		CreateMemberCommandBridge.setCallback___CreateMemberCommand_CreateMemberCallback(create, 1);
		CreateMemberCommandBridge.execute___Void(create);
		long cy = handle(awaitCall("onCreateMember").get(3));
		assertFalse(MemberBridge.isCurrent___boolean(cy));

		long asCurrent = handle(MemberBridge.asCurrent___SetCurrentMemberCommand(cy));
		SetCurrentMemberCommandBridge.setCallback___SetCurrentMemberCommand_ChangeCurrentMemberCallback(asCurrent, 2);
		SetCurrentMemberCommandBridge.execute___Void(asCurrent);
		assertEquals(cy, handle(awaitCall("onChangeCurrentMember").get(3)));
		assertTrue(MemberBridge.isCurrent___boolean(cy));
		assertEquals(cy, handle(MembersBridge.getCurrent___Member()));

		long link = handle(MembersBridge.linkIdentity___LinkIdentityCommand_Identity(identity("cy@fb", "facebook")));
		LinkIdentityCommandBridge.setCallback___LinkIdentityCommand_LinkIdentityCallback(link, 3);
		LinkIdentityCommandBridge.execute___Void(link);
		List<Object> linked = awaitCall("onLinkIdentity");
		assertEquals(3, linked.get(2));
		assertNull(linked.get(4));
	}
}
