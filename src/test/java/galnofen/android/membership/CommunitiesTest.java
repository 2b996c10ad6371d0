/*
 * Drives the community calls against the server, with Ann as the current member and Bob and Cid as
 * others. Each call is built, given a callback that records into a Reply, executed and awaited,
 * and its values are read in the order the callback passes them. One test takes a community from
 * creation through finding, adding and removing members, profile and manager changes, leaving and
 * removal, checking both the replies and the server's state. The other checks that, with no
 * network, finds answer from the local store without new requests.
 */
package galnofen.android.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommunitiesTest extends GalnofenTestBase {

    /**
     * Set by members() from one find reply, matched by id, so the order of the returned list does
     * not matter.
     */
    private Member ann;
    private Member bob;
    private Member cid;

    /** Ann is the current member; Bob and Cid are known to the server. */
    private void members() throws Exception {
        String annId = server.addMember("Ann", "tinyid", "ann-1");
        String bobId = server.addMember("Bob", "tinyid", "bob-1");
        String cidId = server.addMember("Cid", "tinyid", "cid-1");
        Reply found = new Reply();
        Members.find().addMemberIds(annId, bobId, cidId).setCallback((list, next, ctx, ex) -> found.got(ex, list)).execute();
        ArrayList<Member> list = await(found).value(0);
        for (Member m : list) {
            // Each ternary keeps the field's earlier value unless this entry's id matches, so
            // after the loop each field holds its member, or null if the find did not return it.
            ann = m.getMemberId().equals(annId) ? m : ann;
            bob = m.getMemberId().equals(bobId) ? m : bob;
            cid = m.getMemberId().equals(cidId) ? m : cid;
        }
        Reply current = new Reply();
        // Making Ann current is what makes her the manager of the communities created later;
        // settle then lets the requests that follow finish.
        ann.asCurrent().setCallback((m, ctx, ex) -> current.got(ex, m)).execute();
        await(current);
        settle();
    }

    /**
     * Returns the created community from value 0 of the reply; its members are the current member
     * plus those passed in with.
     */
    private Community create(String name, Member... with) throws Exception {
        Reply created = new Reply();
        Communities.create(new CommunityProfile(name), with).setCallback((c, ctx, ex) -> created.got(ex, c)).execute();
        return await(created).value(0);
    }

    @Test
    public void communityLifecycle() throws Exception {
        members();
        CallbackContext mark = new CallbackContext();
        Reply none = new Reply();
        // Before any community exists Cid's find gives an empty list and no error, and the context
        // set on the call comes back as ctx, which the Reply stores as value 1.
        cid.findCommunities().setCallbackContext(mark).setCallback((list, next, ctx, ex) -> none.got(ex, list, ctx)).execute();
        assertNull(await(none).error);
        assertTrue(((ArrayList<?>) none.value(0)).isEmpty());
        assertSame(mark, none.value(1));
        Community club = create("Club", bob);
        String id = club.getCommunityId();
        assertEquals(ann.getMemberId(), club.getManagerId());

        Reply find = new Reply();
        Communities.find(id).setCallback((list, next, ctx, ex) -> find.got(ex, list)).execute();
        assertEquals(1, ((ArrayList<?>) await(find).value(0)).size());
        Reply one = new Reply();
        Communities.findOne(id).setCallback((c, ctx, ex) -> one.got(ex, c)).execute();
        assertEquals(club, await(one).value(0));
        Reply mine = new Reply();
        ann.findCommunities().setCallback((list, next, ctx, ex) -> mine.got(ex, list)).execute();
        assertTrue(((ArrayList<?>) await(mine).value(0)).contains(club));
        Reply bobs = new Reply();
        bob.findCommunities().setCallback((list, next, ctx, ex) -> bobs.got(ex, list)).execute();
        assertTrue(((ArrayList<?>) await(bobs).value(0)).contains(club));

        Reply add = new Reply();
        club.addMembers(cid).setCallback((ctx, ex) -> add.got(ex)).execute();
        assertNull(await(add).error);
        Reply inClub = new Reply();
        club.findMembers().setCallback((list, next, ctx, ex) -> inClub.got(ex, list)).execute();
        // Ann and Bob from creation plus the added Cid make three.
        assertEquals(3, ((ArrayList<?>) await(inClub).value(0)).size());
        Reply removeMembers = new Reply();
        club.removeMembers(cid).setCallback((ctx, ex) -> removeMembers.got(ex)).execute();
        assertNull(await(removeMembers).error);
        // Removing Cid leaves the server with the two members from creation.
        assertEquals(2, server.communityMembers(id).size());

        Reply managerLeaves = new Reply();
        club.leave().setCallback((ctx, ex) -> managerLeaves.got(ex)).execute();
        // The manager is refused with CommunityLeaveDeniedException; once changeManager hands the
        // role to Bob, the same leave succeeds and the server keeps only Bob.
        assertTrue(await(managerLeaves).error instanceof CommunityLeaveDeniedException);

        Reply profile = new Reply();
        club.updateProfile(new CommunityProfile("Club 2")).setCallback((c, ctx, ex) -> profile.got(ex, c)).execute();
        // The updated community comes back in the reply and is read from there, not from club.
        assertEquals("Club 2", ((Community) await(profile).value(0)).getProfile().getName());
        Reply manager = new Reply();
        club.changeManager(bob).setCallback((c, ctx, ex) -> manager.got(ex, c)).execute();
        assertEquals(bob.getMemberId(), ((Community) await(manager).value(0)).getManagerId());
        Reply leave = new Reply();
        club.leave().setCallback((ctx, ex) -> leave.got(ex)).execute();
        assertNull(await(leave).error);
        assertEquals(1, server.communityMembers(id).size());

        Community other = create("Other", bob);
        Reply remove = new Reply();
        other.remove().setCallback((ctx, ex) -> remove.got(ex)).execute();
        assertNull(await(remove).error);
        // remove deletes the community on the server, so getCommunity then gives null for its id.
        assertNull(server.getCommunity(other.getCommunityId()));
    }

    @Test
    public void offlineFindsAnswerFromTheStore() throws Exception {
        members();
        Community club = create("Club", bob);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline; sent records the request
        // count so the last assertion proves both finds sent nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        int sent = server.requests().size();

        Reply find = new Reply();
        Communities.find(club.getCommunityId()).setCallback((list, next, ctx, ex) -> find.got(ex, list)).execute();
        // The community created while online still comes back, both by id and in Ann's list, from
        // what the store kept.
        assertEquals(club, ((ArrayList<?>) await(find).value(0)).get(0));
        Reply mine = new Reply();
        ann.findCommunities().setCallback((list, next, ctx, ex) -> mine.got(ex, list)).execute();
        assertTrue(((ArrayList<?>) await(mine).value(0)).contains(club));
        assertEquals(sent, server.requests().size());
    }
}
