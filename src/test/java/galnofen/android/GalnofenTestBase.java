package galnofen.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.GalnofenApiServer;

/**
 * Starts the stand-in API server, points galnofen.api.url at it and launches the game's Galnofen
 * activity (which starts the core), as the phone would.
 */
public abstract class GalnofenTestBase {

    protected GalnofenApiServer server;
    protected ActivityController<GalnofenUnityActivity> activity;

    @Before
    public void startServer() throws Exception {
        server = GalnofenApiServer.start();
        System.setProperty("galnofen.api.url", server.url());
        seed();
        activity = Robolectric.buildActivity(GalnofenUnityActivity.class).setup();
        settle();
    }

    /** State to put in place before the launch. */
    protected void seed() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("galnofen.api.url");
    }

    /** Runs the main looper until the API requests sent so far are answered. */
    protected void settle() throws InterruptedException {
        int seen = -1;
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            int now = server.requests().size();
            quiet = now == seen && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            seen = now;
        }
    }

    /** What one callback call brought: its values in order (the context left out) and its error. */
    public static class Reply {
        public final List<Object> values = new ArrayList<Object>();
        public GalnofenException error;
        public int calls;

        public void got(GalnofenException error, Object... values) {
            this.calls++;
            this.error = error;
            this.values.clear();
            for (Object v : values) {
                this.values.add(v);
            }
        }

        @SuppressWarnings("unchecked")
        public <T> T value(int i) {
            return (T) values.get(i);
        }
    }

    protected Reply await(Reply reply) throws InterruptedException {
        for (int i = 0; i < 500 && reply.calls == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback", reply.calls > 0);
        return reply;
    }
}
