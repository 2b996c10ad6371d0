/*
 * Checks that starting the core makes Tune.TOLD, which records each tracking call as text in
 * order, show init with the advertiser and key first, then the stored install id as user id and an
 * existing user. It also checks that a session is measured once at launch and once more on each
 * resume.
 */
package galnofen.android.impl.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tune.Tune;

import java.util.Collections;

import galnofen.android.GalnofenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobileapptrackingPluginTest extends GalnofenTestBase {

    /** An install that an earlier start of the app made. */
    @Override
    protected void seed() {
        // TOLD is read through the class, so it is cleared before the launch to drop calls an
        // earlier test left in it.
        Tune.TOLD.clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("galnofen_device", Context.MODE_PRIVATE)
                .edit().putString("installId", "install-1").commit();
    }

    @Test
    public void startTellsTuneTheSettingsAndTheInstallAndEachResumeMeasuresASession() {
        assertEquals("init(lorvalor-advertiser, lorvalor-app-key)", Tune.TOLD.get(0));
        assertTrue(Tune.TOLD.contains("setUserId(install-1)"));
        assertTrue(Tune.TOLD.contains("setExistingUser(true)"));
        assertEquals(1, Collections.frequency(Tune.TOLD, "measureSession()"));

        // Pausing and resuming runs one more resume, taking the measureSession count from 1 to 2.
        activity.pause().resume();
        assertEquals(2, Collections.frequency(Tune.TOLD, "measureSession()"));
    }
}
