/*
 * Tests friend-request and community-activity messaging between two server members, Ann and Bob,
 * whom seed creates anew for each test. Messages are sent by the current member, and a member's
 * received requests, acknowledgments and activity are checked only after that member is made
 * current. Helpers look a member up by id, make one current, send a friend request, list received
 * requests and list friend ids, each blocking on a Reply. Receive callbacks are added to the
 * default channel before the switch that should deliver to them.
 */
package galnofen.android.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.GalnofenTestBase;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.CompleteListener;
import galnofen.android.membership.ChangeCurrentMemberCallback;
import galnofen.android.membership.Communities;
import galnofen.android.membership.CommunityProfile;
import galnofen.android.membership.FindFriendsCallback;
import galnofen.android.membership.FindFriendsCommand;
import galnofen.android.membership.FindMembersCallback;
import galnofen.android.membership.FindMembersCommand;
import galnofen.android.membership.Member;
import galnofen.android.membership.impl.CommunityRegulator;
import galnofen.android.messaging.impl.CommunityAddressFactory;
import galnofen.android.messaging.impl.MemberAddressFactory;
import galnofen.android.messaging.impl.MessageAddressData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends GalnofenTestBase {

    private String ann;
    private String bob;

    @Override
    protected void seed() throws Exception {
        ann = server.addMember("Ann", "tinyid", "ann-1");
        bob = server.addMember("Bob", "tinyid", "bob-1");
    }

    /**
     * Looks up one member by id and returns the first member of the result; this expects the id to
     * exist.
     */
    private Member member(String id) throws Exception {
        final Reply reply = new Reply();
        galnofen.android.membership.Members.find().addMemberIds(id).setCallback(new FindMembersCallback() {
            @Override
            public void onFindMembers(ArrayList<Member> members, FindMembersCommand next, CallbackContext ctx, GalnofenException e) {
                reply.got(e, members.get(0));
            }
        }).execute();
        return await(reply).value(0);
    }

    /**
     * Waits for the change callback, then settles so messages tied to the new current member are
     * handled before the caller continues.
     */
    private void becomeCurrent(Member member) throws Exception {
        final Reply reply = new Reply();
        member.asCurrent().setCallback(new ChangeCurrentMemberCallback() {
            @Override
            public void onChangeCurrentMember(Member m, CallbackContext ctx, GalnofenException e) {
                reply.got(e, m);
            }
        }).execute();
        await(reply);
        settle();
    }

    /** Ann (current) sends Bob a friend request; what the send callback got. */
    private Reply sendRequest(Member to) throws Exception {
        final Reply reply = new Reply();
        FriendRequestMessage message = FriendRequestMessages.send(new MemberTarget(to)).setText("text", "Be my friend")
                .setCallback(new SendFriendRequestMessageCallback() {
                    @Override
                    public void onSendFriendRequestMessage(FriendRequestMessage m, FriendRequestMessage related, CallbackContext ctx, GalnofenException e) {
                        reply.got(e, m);
                    }
                }).execute();
        // The message returned by execute is appended after the callback's values. So value 0 is
        // the message the callback got and value 1 is execute's return; with no current member,
        // the tests expect value 1 to be null.
        await(reply).values.add(message);
        return reply;
    }

    private ArrayList<FriendRequestMessage> findRequests() throws Exception {
        final Reply reply = new Reply();
        FriendRequestMessages.find().setCallback(new FindFriendRequestMessagesCallback() {
            @Override
            public void onFindFriendRequestMessage(ArrayList<FriendRequestMessage> messages, CallbackContext ctx, GalnofenException e) {
                reply.got(e, messages);
            }
        }).execute();
        // Fails the test on any error, so callers only see the list.
        assertNull(await(reply).error);
        return reply.value(0);
    }

    private ArrayList<String> friendsOf(Member member) throws Exception {
        final Reply reply = new Reply();
        member.findFriends().setCallback(new FindFriendsCallback() {
            @Override
            public void onFindFriends(ArrayList<Member> friends, FindFriendsCommand next, CallbackContext ctx, GalnofenException e) {
                // Reduces each friend to its member id, keeping the order the callback gave.
                ArrayList<String> ids = new ArrayList<String>();
                for (Member friend : friends) {
                    ids.add(friend.getMemberId());
                }
                reply.got(e, ids);
            }
        }).execute();
        return await(reply).value(0);
    }

    @Test
    public void sendFriendRequestReportsTheMessageSentToTheTarget() throws Exception {
        Member a = member(ann);
        becomeCurrent(a);
        Reply sent = sendRequest(member(bob));
        assertNull(sent.error);
        FriendRequestMessage message = sent.value(0);
        // The message execute returned must equal the one the callback reported.
        assertEquals(sent.value(1), message);
        assertEquals(bob, ((MemberTarget) message.getTarget()).getMember().getMemberId());
        assertEquals(ann, ((MemberSource) message.getSource()).getMember().getMemberId());
    }

    @Test
    public void sendWithoutCurrentMemberReportsTheError() throws Exception {
        // No member is made current here, so the send must fail with a MessageException, and no
        // "messagingSendMessage" request may reach the server.
        Reply sent = sendRequest(member(bob));
        assertTrue(sent.error instanceof MessageException);
        assertNull(sent.value(1));
        assertTrue(!server.requests().contains("messagingSendMessage"));
    }

    @Test
    public void targetGetsTheRequestWhenItBecomesCurrent() throws Exception {
        becomeCurrent(member(ann));
        Member b = member(bob);
        sendRequest(b);
        // While Ann is current, her own list shows no requests; Bob's request only shows once he
        // is current.
        assertTrue(findRequests().isEmpty());
        becomeCurrent(b);
        ArrayList<FriendRequestMessage> found = findRequests();
        assertEquals(1, found.size());
        assertEquals(ann, ((MemberSource) found.get(0).getSource()).getMember().getMemberId());
        assertEquals("Be my friend", found.get(0).getText("text"));
    }

    @Test
    public void acceptedRequestReachesTheSenderAndMakesThemFriends() throws Exception {
        Member a = member(ann);
        Member b = member(bob);
        becomeCurrent(a);
        sendRequest(b);
        becomeCurrent(b);
        final Reply answered = new Reply();
        // Bob answers the first request he received with "accepted".
        findRequests().get(0).sendAcknowledgment("accepted").setCallback(new SendFriendRequestAcknowledgmentCallback() {
            @Override
            public void onSendFriendRequestAcknowledgment(FriendRequestAcknowledgment ack, FriendRequestAcknowledgment related, CallbackContext ctx, GalnofenException e) {
                answered.got(e, ack);
            }
        }).execute();
        assertEquals("accepted", await(answered).<FriendRequestAcknowledgment>value(0).getStatus());

        final Reply received = new Reply();
        // Registered before Ann becomes current again, so the acknowledgment delivered on that
        // switch is captured.
        GalnofenInternal.getInstance().getCallbackCenter().addCallbackToDefaultChannel(new ReceiveFriendRequestAcknowledgmentCallback() {
            @Override
            public void onReceiveFriendRequestAcknowledgment(FriendRequestAcknowledgment ack) {
                received.got(null, ack);
            }
        });
        becomeCurrent(a);
        FriendRequestAcknowledgment ack = await(received).value(0);
        assertEquals("accepted", ack.getStatus());
        assertEquals(bob, ((MemberTarget) ack.getMessage().getTarget()).getMember().getMemberId());
        // The accepted request leaves each of them as the other's first friend.
        assertEquals(bob, friendsOf(a).get(0));
        assertEquals(ann, friendsOf(b).get(0));
    }

    @Test
    public void communityChangeBringsActivityThatIsAcknowledgedAsRead() throws Exception {
        Member b = member(bob);
        becomeCurrent(member(ann));
        final Reply created = new Reply();
        // Ann creates "Club", passing Bob to the create command.
        Communities.create(new CommunityProfile("Club"), b).setCallback(new galnofen.android.membership.CreateCommunityCallback() {
            @Override
            public void onCreateCommunity(galnofen.android.membership.Community c, CallbackContext ctx, GalnofenException e) {
                created.got(e, c);
            }
        }).execute();
        galnofen.android.membership.Community club = await(created).value(0);

        final Reply received = new Reply();
        GalnofenInternal.getInstance().getCallbackCenter().addCallbackToDefaultChannel(new ReceiveCommunityActivityMessageCallback() {
            @Override
            public void onReceiveCommunityActivityMessage(CommunityActivityMessage message) {
                received.got(null, message);
            }
        });
        // Bob becoming current delivers the community activity message, with text "created" and no
        // acknowledgment yet.
        becomeCurrent(b);
        CommunityActivityMessage activity = await(received).value(0);
        assertEquals(club.getCommunityId(), ((CommunityTarget) activity.getTarget()).getCommunity().getCommunityId());
        assertEquals("created", activity.getText("activity"));
        assertNull(activity.getAcknowledgment());

        final Reply read = new Reply();
        activity.sendAcknowledgment().setCallback(new SendCommunityActivityAcknowledgmentCallback() {
            @Override
            public void onSendCommunityActivityAcknowledgment(CommunityActivityAcknowledgment ack, CommunityActivityAcknowledgment related, CallbackContext ctx, GalnofenException e) {
                read.got(e, ack);
            }
        }).execute();
        assertNull(await(read).error);
        // After the acknowledgment is sent, the same message object reports status "read".
        assertEquals("read", activity.getAcknowledgment().getStatus());
    }

    @Test
    public void addressResolutionAnswersKnownPartiesAndReportsUnknownOnes() throws Exception {
        MembershipModule module = MembershipModule.getModule();
        // The factories are built directly. The community factory gets a new CommunityRegulator
        // over the shared object cache, API manager and membership store.
        MemberAddressFactory members = new MemberAddressFactory(module.getMemberRegulator());
        CommunityAddressFactory communities = new CommunityAddressFactory(new CommunityRegulator(GalnofenInternal.getInstance().getObjectCache(),
                GalnofenInternal.getInstance().getApiManager(), module.getMembershipStore()));
        final Reply known = new Reply();
        final Reply unknown = new Reply();
        final Reply noCommunity = new Reply();
        // Bob exists, so his id resolves to a target. "nobody" and "none" do not, so their
        // listeners get a MessageException as value 1.
        members.createTargetMessageAddress(new MessageAddressData(new JSONObject().put("memberId", bob)), listener(known));
        members.createSourceMessageAddress(new MessageAddressData(new JSONObject().put("memberId", "nobody")), listener(unknown));
        communities.createTargetMessageAddress(new MessageAddressData(new JSONObject().put("communityId", "none")), listener(noCommunity));
        assertEquals(bob, await(known).<MemberTarget>value(0).getMember().getMemberId());
        assertTrue(await(unknown).values.get(1) instanceof MessageException);
        assertTrue(await(noCommunity).values.get(1) instanceof MessageException);
    }

    /**
     * Adapts a CompleteListener to a Reply: the result is stored as value 0 and the error as value
     * 1, and the Reply's own error stays null.
     */
    private static <T> CompleteListener<T, Exception> listener(final Reply reply) {
        return new CompleteListener<T, Exception>() {
            @Override
            public void onComplete(T result, Exception error) {
                reply.got(null, result, error);
            }
        };
    }
}
