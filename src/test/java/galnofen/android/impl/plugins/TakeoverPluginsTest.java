/*
 * Checks the moreapps and offerwall takeover plugins, each fetched by name from the core's plugin
 * manager. For each one, a request with no feature gets the plugin's name as its feature, is
 * available, and loading it opens the web view activity with HTML listing Ann's installed app and
 * with method invocation turned on. Asking either plugin for the other's feature fails through the
 * request's callback. Turning off offerwall's enabled envar, or leaving no active network, makes a
 * plugin unavailable.
 */
package galnofen.android.impl.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import galnofen.android.GalnofenTestBase;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.ui.GalnofenWebViewActivity;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TakeoverPluginsTest extends GalnofenTestBase {

    /**
     * Shared by every request in the test; each failure overwrites its error and values, so each
     * assertion reads the latest failure.
     */
    private final Reply failed = new Reply();

    @Override
    protected void seed() throws Exception {
        // Star Tapper, installed for Ann, is the app both pages are expected to list.
        server.addInstalledApp(server.addMember("Ann", "tinyid", "ann-1"), "app-1", "Star Tapper");
    }

    /**
     * The callback records only failures into failed, with the event as value 0; setDefaultValues
     * fills in a null feature, as the first loop's assertion shows.
     */
    private TakeoverRequest request(TakeoverPlugin plugin, String feature) {
        return plugin.setDefaultValues(new TakeoverRequest(feature, new TakeoverCallback() {
            @Override
            public void onFailTakeover(TakeoverEvent event, TakeoverException exception) {
                failed.got(exception, event);
            }
        }));
    }

    @Test
    public void eachPluginShowsItsFeaturesPageAndFailsAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"moreapps", "offerwall"}) {
            TakeoverPlugin plugin = (TakeoverPlugin) GalnofenInternal.getInstance().getPluginManager().getPlugin(name);
            TakeoverRequest request = request(plugin, null);
            assertEquals(name, request.getFeature());
            assertTrue(plugin.getAvailability(request).isAvailable());
            plugin.loadTakeover(request);
            // settle waits until the API requests the load sent are answered, so the started
            // activity is recorded before it is read.
            settle();
            Intent shown = shadowOf(app).getNextStartedActivity();
            assertEquals(GalnofenWebViewActivity.class.getName(), shown.getComponent().getClassName());
            assertTrue(shown.getStringExtra(GalnofenWebViewActivity.EXTRA_HTML).contains("<h1>" + name + "</h1><ul><li>Star Tapper</li>"));
            assertTrue(shown.getBooleanExtra(GalnofenWebViewActivity.EXTRA_METHOD_INVOCATION, false));
        }

        TakeoverPlugin moreapps = (TakeoverPlugin) GalnofenInternal.getInstance().getPluginManager().getPlugin("moreapps");
        // moreapps refuses the other feature with the narrower
        // TakeoverFeatureNotSupportedException, while offerwall reports a plain TakeoverException
        // whose event holds one exception.
        moreapps.loadTakeover(request(moreapps, "offerwall"));
        assertEquals(TakeoverFeatureNotSupportedException.class, failed.error.getClass());
        TakeoverPlugin offerwall = (TakeoverPlugin) GalnofenInternal.getInstance().getPluginManager().getPlugin("offerwall");
        offerwall.loadTakeover(request(offerwall, "moreapps"));
        assertEquals(TakeoverException.class, failed.error.getClass());
        assertEquals(1, ((TakeoverEvent) failed.value(0)).getExceptions().size());

        ((BasePlugin) offerwall).getEnvars().put("enabled", false);
        assertFalse(offerwall.getAvailability(request(offerwall, null)).isAvailable());
        // With no active network moreapps becomes unavailable, and loading it anyway still fails
        // through the callback with a plain TakeoverException.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(moreapps.getAvailability(request(moreapps, null)).isAvailable());
        moreapps.loadTakeover(request(moreapps, null));
        assertEquals(TakeoverException.class, failed.error.getClass());
    }
}
