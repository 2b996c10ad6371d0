/*
 * Checks that launching the activity restores a member already kept in the plugin's membership
 * preferences and that the core tells the server who the current member is. The base class calls
 * seed before building the activity, so the stored member is in place when the core starts.
 */
package galnofen.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import galnofen.android.membership.Members;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalnofenUnityActivityTest extends GalnofenTestBase {

    private String saved;

    /** A member saved by an earlier version of the app. */
    @Override
    protected void seed() throws Exception {
        saved = server.addMember("Ann", "tinyid", "ann-1");
        // The member is stored under cMember as the server's own record of it; commit writes at
        // once, so the value is there before the launch that follows seed.
        RuntimeEnvironment.getApplication().getSharedPreferences("galnofen_plugin_membership", Context.MODE_PRIVATE)
                .edit().putString("cMember", server.getMember(saved).toString()).commit();
    }

    @Test
    public void launchRestoresTheSavedMemberAndAnnouncesIt() throws Exception {
        assertEquals(saved, Members.getCurrent().getMemberId());
        assertEquals("Ann", Members.getCurrent().getProfile().getName());
        assertEquals(saved, server.currentMemberId());
    }
}
