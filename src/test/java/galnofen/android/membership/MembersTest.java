/*
 * Tests the public membership commands against the test server: creating members, find-or-create,
 * keeping and clearing the current member, profile and identity changes, paged member lookup,
 * friends and installed apps. Each command runs asynchronously, and its callback hands the error
 * and any results to a Reply. The test then blocks on that Reply with await before asserting.
 * settle is called after commands whose effects, such as saved preferences, stored communities or
 * follow-up requests, are checked after the callback. The create and asCurrent helpers wrap the
 * two steps most tests repeat.
 */
package galnofen.android.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import galnofen.android.App;
import galnofen.android.GalnofenTestBase;
import galnofen.android.IllegalCommandStateException;
import galnofen.android.impl.modules.MembershipModule;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MembersTest extends GalnofenTestBase {

    /**
     * Creates a member with a "tinyid" identity and returns the first value the create callback
     * passed, which is the new member.
     */
    private Member create(String name, String identityId) throws Exception {
        final Reply r = new Reply();
        Members.create(new Identity(identityId, "tinyid"), new MemberProfile(name))
                .setCallback((m, ctx, ex) -> r.got(ex, m)).execute();
        return await(r).value(0);
    }

    /**
     * Makes the member current and returns the member the callback reported. The settle afterwards
     * lets saved state and server-side current-member changes land before the caller asserts on
     * them.
     */
    private Member asCurrent(Member member) throws Exception {
        final Reply r = new Reply();
        member.asCurrent().setCallback((m, ctx, ex) -> r.got(ex, m)).execute();
        Member current = await(r).value(0);
        settle();
        return current;
    }

    @Test
    public void createMember() throws Exception {
        Member ann = create("Ann", "ann-1");
        // The server keeps the profile name under profile.name in its member JSON.
        assertEquals("Ann", server.getMember(ann.getMemberId()).getJSONObject("profile").getString("name"));

        Reply taken = new Reply();
        // Reusing identity "ann-1" for a second create must fail through the callback's error with
        // IdentityAlreadyTakenException, not by throwing.
        Members.create(new Identity("ann-1", "tinyid"), new MemberProfile("Other"))
                .setCallback((m, ctx, ex) -> taken.got(ex, m)).execute();
        assertTrue(await(taken).error instanceof IdentityAlreadyTakenException);

        // The request count taken here shows that a create with a null profile is rejected
        // locally: after settle, no new request has reached the server.
        int sent = server.requests().size();
        Reply invalid = new Reply();
        Members.create(new Identity("bob-1", "tinyid"), null).setCallback((m, ctx, ex) -> invalid.got(ex, m)).execute();
        assertTrue(await(invalid).error instanceof IllegalCommandStateException);
        settle();
        assertEquals(sent, server.requests().size());
    }

    @Test
    public void findOrCreateMember() throws Exception {
        Reply first = new Reply();
        // The findOrCreate callback adds an isNew flag, stored as value 1. The first call with
        // "ann-1" creates the member (true), and the repeat finds it (false) and returns an equal
        // member.
        Members.findOrCreate(new Identity("ann-1", "tinyid"), new MemberProfile("Ann"))
                .setCallback((m, isNew, ctx, ex) -> first.got(ex, m, isNew)).execute();
        assertEquals(true, await(first).value(1));

        Reply again = new Reply();
        Members.findOrCreate(new Identity("ann-1", "tinyid"), new MemberProfile("Ann"))
                .setCallback((m, isNew, ctx, ex) -> again.got(ex, m, isNew)).execute();
        assertEquals(false, await(again).value(1));
        assertEquals(first.values.get(0), again.values.get(0));
    }

    @Test
    public void currentMemberIsKeptAndCleared() throws Exception {
        Member ann = create("Ann", "ann-1");
        assertEquals(ann, asCurrent(ann));
        assertEquals(ann.getMemberId(), server.currentMemberId());
        assertTrue(Members.getCurrent().isCurrent());

        // Tearing down the activity and building a new one mimics a restart. The current member
        // must come back from the "currentMemberId" preference and from the membership store.
        activity.pause().stop().destroy();
        activity = org.robolectric.Robolectric.buildActivity(galnofen.android.GalnofenUnityActivity.class).setup();
        assertEquals(ann, Members.getCurrent());
        assertEquals(ann.getMemberId(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("galnofen_plugin_membership", Context.MODE_PRIVATE).getString("currentMemberId", null));
        assertEquals(ann, MembershipModule.getModule().getMembershipStore().getMember(ann.getMemberId()));

        Reply unset = new Reply();
        // Unsetting reports a null member to the callback, and after settle both the local current
        // member and the server's current member are gone.
        Members.unsetCurrent().setCallback((m, ctx, ex) -> unset.got(ex, m)).execute();
        assertNull(await(unset).value(0));
        settle();
        assertNull(Members.getCurrent());
        assertNull(server.currentMemberId());
    }

    @Test
    public void aQuickSecondChangeKeepsTheNewMembersCommunities() throws Exception {
        // With one item per page, Ann's two communities take more than one request to fetch.
        server.setPageSize(1);
        Member ann = create("Ann", "ann-1");
        Member bob = create("Bob", "bob-1");
        server.addCommunity("A1", ann.getMemberId());
        server.addCommunity("A2", ann.getMemberId());
        String club = server.addCommunity("Club", bob.getMemberId());
        // Both changes are started without waiting for their callbacks. After settle, Bob's stored
        // communities must hold only Club, and the module's current communities must match them,
        // not Ann's A1 or A2.
        ann.asCurrent().execute();
        bob.asCurrent().execute();
        settle();
        ArrayList<Community> stored = MembershipModule.getModule().getMembershipStore().getMemberCommunities(bob.getMemberId());
        assertEquals(1, stored.size());
        assertEquals(club, stored.get(0).getCommunityId());
        // Compared as sets, so the order the two lists were filled in does not matter.
        assertEquals(new HashSet<Community>(stored), new HashSet<Community>(MembershipModule.getModule().getCurrentMemberCommunities()));
    }

    @Test
    public void profileAndIdentitiesOfTheCurrentMember() throws Exception {
        // updateProfile, linkIdentity and unlinkIdentity take no member argument, so Ann is made
        // current first.
        Member ann = asCurrent(create("Ann", "ann-1"));

        Reply profile = new Reply();
        // These callbacks carry only a context and an error, so the Reply records just the error.
        Members.updateProfile(new MemberProfile("Anna")).setCallback((ctx, ex) -> profile.got(ex)).execute();
        assertNull(await(profile).error);
        assertEquals("Anna", server.getMember(ann.getMemberId()).getJSONObject("profile").getString("name"));
        // The change must show both on the server and on the locally held current member.
        assertEquals("Anna", Members.getCurrent().getProfile().getName());

        Reply link = new Reply();
        Members.linkIdentity(new Identity("ann@fb", "facebook")).setCallback((ctx, ex) -> link.got(ex)).execute();
        assertNull(await(link).error);
        // After linking, the member has two identities: the original "tinyid" one and the
        // "facebook" one.
        assertEquals(2, server.getMember(ann.getMemberId()).getJSONArray("identities").length());

        Reply unlink = new Reply();
        Members.unlinkIdentity(new Identity("ann-1", "tinyid")).setCallback((ctx, ex) -> unlink.got(ex)).execute();
        assertNull(await(unlink).error);
        JSONArray left = server.getMember(ann.getMemberId()).getJSONArray("identities");
        // Unlinking "ann-1" leaves only the facebook identity, at index 0.
        assertEquals("facebook", left.getJSONObject(0).getString("provider"));
        assertEquals(1, left.length());
    }

    @Test
    public void findMembersFollowsPages() throws Exception {
        // At most two members per page, so the five ids below cannot all come back in one page.
        server.setPageSize(2);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            ids.add(server.addMember("M" + i, "tinyid", "m-" + i));
        }
        // Cat is created through the client as well as on the server, and must still be among the
        // found members.
        Member cached = create("Cat", "cat-1");
        ids.add(cached.getMemberId());

        final HashSet<Member> found = new HashSet<Member>();
        final Reply last = new Reply();
        // Each page's callback runs the next command until next is null or an error arrives; only
        // then does it fill last. Members from every page collect in one set.
        FindMembersCallback cb = new FindMembersCallback() {
            @Override
            public void onFindMembers(ArrayList<Member> members, FindMembersCommand next, galnofen.android.CallbackContext ctx, galnofen.android.GalnofenException ex) {
                if (ex != null || next == null) {
                    last.got(ex);
                } else {
                    next.execute();
                }
                if (members != null) {
                    found.addAll(members);
                }
            }
        };
        Members.find().addMemberIds(ids.toArray(new String[0])).setCallback(cb).execute();
        assertNull(await(last).error);
        // Five distinct members across all pages; the HashSet would absorb any member that came
        // back twice.
        assertEquals(5, found.size());
        assertTrue(found.contains(cached));
    }

    @Test
    public void friendsAndInstalledApps() throws Exception {
        Member ann = asCurrent(create("Ann", "ann-1"));
        String bob = server.addMember("Bob", "tinyid", "bob-1");
        String cid = server.addMember("Cid", "tinyid", "cid-1");
        // Bob and Cid exist only on the server, as Ann's friends.
        server.addFriend(ann.getMemberId(), bob);
        server.addFriend(ann.getMemberId(), cid);
        server.addInstalledApp(ann.getMemberId(), "app-1", "Tappers");

        Reply friends = new Reply();
        ann.findFriends().setCallback((list, next, ctx, ex) -> friends.got(ex, list)).execute();
        ArrayList<Member> list = await(friends).value(0);
        assertEquals(2, list.size());

        Reply removed = new Reply();
        // removeFriends acts on the current member, Ann, so her server friend list drops from two
        // to one.
        Members.removeFriends(bob).setCallback((ctx, ex) -> removed.got(ex)).execute();
        assertNull(await(removed).error);
        assertEquals(1, server.friends(ann.getMemberId()).size());

        Reply apps = new Reply();
        ann.findInstalledApps().setCallback((l, next, ctx, ex) -> apps.got(ex, l)).execute();
        ArrayList<App> appList = await(apps).value(0);
        assertEquals(1, appList.size());
        // The single installed app must render a non-empty string.
        assertFalse(appList.get(0).toString().isEmpty());
    }
}
