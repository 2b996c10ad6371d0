/*
 * Checks that sending a friend request through the Unity-facing bridges reaches the member's
 * callback and the server. The test registers the callback proxies, then creates member Bob
 * through a command with a callback and waits for that callback. It then sends a friend request to
 * Bob's handle and matches the message handle returned by execute against the one passed to the
 * callback. Ann, saved by seed, is the current member throughout.
 */
package galnofen.bridge.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import galnofen.bridge.UnityTestBase;
import galnofen.bridge.membership.CreateMemberCallbackProxy;
import galnofen.bridge.membership.CreateMemberCommandBridge;
import galnofen.bridge.membership.IdentityBridge;
import galnofen.bridge.membership.MemberProfileBridge;
import galnofen.bridge.membership.MembersBridge;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestBridgesTest extends UnityTestBase {

	/** Ann is the current member, saved by an earlier run. */
	@Override
	protected void seed() throws Exception {
		seedCurrentMember("Ann", "tinyid", "ann-1");
	}

	@Test
	public void aFriendRequestToAMemberHandleReportsTheSentMessage() throws Exception {
		register(CreateMemberCallbackProxy.class);
		register(SendFriendRequestMessageCallbackProxy.class);
		// The bridge answers with JSON, and the new identity's handle is its "result" number.
		long identity = new JSONObject(IdentityBridge.Identity____String_String("bob-1", "tinyid")).getLong("result");
		long create = handle(MembersBridge.create___CreateMemberCommand_Identity_MemberProfile(identity,
				MemberProfileBridge.MemberProfile____String("Bob")));
		// Callback id 1 ties the creation to the registered CreateMemberCallbackProxy; index 3 of
		// the awaited call below holds the created member.
		CreateMemberCommandBridge.setCallback___CreateMemberCommand_CreateMemberCallback(create, 1);
		CreateMemberCommandBridge.execute___Void(create);
		long bob = handle(awaitCall("onCreateMember").get(3));

		long send = handle(FriendRequestMessagesBridge.send___SendFriendRequestCommand_Member(bob));
		// Callback id 11 is what the callback must echo back in index 2 of its arguments.
		SendFriendRequestCommandBridge.setCallback___SendFriendRequestCommand_SendFriendRequestMessageCallback(send, 11);
		long message = handle(SendFriendRequestCommandBridge.execute___FriendRequestMessage(send));

		List<Object> call = awaitCall("onSendFriendRequestMessage");
		assertEquals(11, call.get(2));
		// execute returns the message directly, and the callback must carry that same message
		// handle.
		assertEquals(message, handle(call.get(3)));
		// The argument slot at index 6 stays null when the send goes through.
		assertNull(call.get(6));
		// The send must reach the server as a messagingSendMessage request, not just finish on the
		// phone.
		assertTrue(server.requests().contains("messagingSendMessage"));
	}
}
