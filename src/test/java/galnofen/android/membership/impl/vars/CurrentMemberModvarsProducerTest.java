/*
 * Checks that the "member" and "memberCommunity" modvars reflect the current member restored from
 * the saved "cMember" preference and that member's server communities. It also checks that the
 * member values become null once the current member is unset. seed stores Ann's full server JSON
 * as that preference and creates one community owned by her.
 */
package galnofen.android.membership.impl.vars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import galnofen.android.GalnofenTestBase;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.vars.ModvarsManager;
import galnofen.android.membership.Members;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrentMemberModvarsProducerTest extends GalnofenTestBase {

    /**
     * Server ids of the saved member and of its one community, used by the assertions.
     */
    private String saved;
    private String community;

    /** A member saved by an earlier start, with one community on the server. */
    @Override
    protected void seed() throws Exception {
        saved = server.addMember("Ann", "tinyid", "ann-1");
        community = server.addCommunity("Tappers", saved);
        // commit writes the preference synchronously, so it is stored before the saved member is
        // restored.
        RuntimeEnvironment.getApplication().getSharedPreferences("galnofen_plugin_membership", Context.MODE_PRIVATE)
                .edit().putString("cMember", server.getMember(saved).toString()).commit();
    }

    @Test
    public void memberAndMemberCommunityProduceTheCurrentMemberAndItsCommunities() throws Exception {
        ModvarsManager modvars = GalnofenInternal.getInstance().getModvarsManager();
        assertEquals(saved, modvars.get("member").getValues().getString("id"));
        // The ids array holds exactly the one community created in seed.
        assertEquals("[\"" + community + "\"]", modvars.get("memberCommunity").getValues().getJSONArray("ids").toString());

        // settle lets the unset reach the producer before the member values are read as null.
        Members.unsetCurrent().execute();
        settle();
        assertNull(modvars.get("member").getValues());
    }
}
