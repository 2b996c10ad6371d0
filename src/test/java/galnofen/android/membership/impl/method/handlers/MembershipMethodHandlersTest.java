/*
 * Drives the membership methods a web page calls through the JavaScript interface "galnofen" of
 * GalnofenWebViewActivity. Each answer is read back as the last script the shadow WebView
 * evaluated, in the form galnofenCallback(callbackId, array). In that array, index 0 holds the
 * result and index 2 holds the error, or null. The invokes run in order, so later calls can reuse
 * Ann's member JSON from an earlier answer, and a "sub" subscription receives the current-member
 * change.
 */
package galnofen.android.membership.impl.method.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import galnofen.android.GalnofenTestBase;
import galnofen.android.impl.ui.GalnofenWebViewActivity;
import galnofen.android.membership.Members;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MembershipMethodHandlersTest extends GalnofenTestBase {

    /**
     * The page's interface object and the WebView's shadow, both set from the built activity
     * before the first invoke.
     */
    private GalnofenWebViewActivity.MethodInvocation page;
    private ShadowWebView webView;

    /** The results the page's callback gets for one invoke, after checking the callback id it names. */
    private JSONArray invoke(String method, String params, String callbackId) throws Exception {
        page.invoke(method, params);
        settle();
        String script = webView.getLastEvaluatedJavascript();
        // The callback id appears as JSON: a string id as "c1" with its quotes, a number bare, and
        // a missing id as null.
        String head = "galnofenCallback(" + callbackId + ", ";
        assertTrue(script, script.startsWith(head));
        // Dropping the head and the closing parenthesis leaves only the JSON array text.
        return new JSONArray(script.substring(head.length(), script.length() - 1));
    }

    @Test
    public void aPagesInvokesReachTheirHandlersAndAreAnswered() throws Exception {
        server.addInstalledApp(server.addMember("Ann", "tinyid", "ann-1"), "app-1", "Star Tapper");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalnofenWebViewActivity.class)
                .putExtra(GalnofenWebViewActivity.EXTRA_HTML, "<html></html>").putExtra(GalnofenWebViewActivity.EXTRA_METHOD_INVOCATION, true);
        GalnofenWebViewActivity activity = Robolectric.buildActivity(GalnofenWebViewActivity.class, intent).setup().get();
        // The activity's WebView is the first child of its content view.
        webView = shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        page = (GalnofenWebViewActivity.MethodInvocation) webView.getJavascriptInterface("galnofen");

        // No member is current yet, so the result at index 0 is null.
        assertTrue(invoke("membershipGetCurrentMember", "{\"callbackId\":\"c1\"}", "\"c1\"").isNull(0));
        JSONArray bo = invoke("membershipCreateMember", "{\"name\":\"Bo\",\"identity\":{\"provider\":\"tinyid\",\"id\":\"bo-1\"},\"callbackId\":2}", "2");
        assertEquals("Bo", bo.getJSONObject(0).getJSONObject("profile").getString("name"));
        // A null at index 2 means the create reported no error.
        assertTrue(bo.isNull(2));
        // Without "name", findOrCreate answers with an error object at index 2. Since no
        // callbackId was given, the answer is addressed to null.
        JSONArray missing = invoke("membershipFindOrCreateMember", "{\"identity\":{\"provider\":\"tinyid\",\"id\":\"bo-2\"}}", "null");
        assertEquals("{\"name\":\"GalnofenException\",\"msg\":\"Key 'name' is missing\"}", missing.get(2).toString());
        JSONObject ann = invoke("membershipFindOrCreateMember", "{\"name\":\"Ann\",\"identity\":{\"provider\":\"tinyid\",\"id\":\"ann-1\"}}", "null").getJSONObject(0);
        assertEquals("Ann", ann.getJSONObject("profile").getString("name"));

        // Subscribes to current-member changes under "sub". The setCurrentMember below has no
        // callbackId, so the last script it leaves is the "sub" notification carrying Ann.
        page.invoke("memberCurrentMemberChange", "{\"callbackId\":\"sub\"}");
        assertEquals(ann.getString("id"), invoke("membershipSetCurrentMember", "{\"member\":" + ann + "}", "\"sub\"").getJSONObject(0).getString("id"));
        assertEquals("Ann", Members.getCurrent().getProfile().getName());
        JSONArray apps = invoke("membershipFindInstalledApps", "{\"member\":" + ann + ",\"callbackId\":\"c4\"}", "\"c4\"").getJSONArray(0);
        // Each installed app arrives as a JSON string inside the array and is parsed again.
        assertEquals("Star Tapper", new JSONObject(apps.getString(0)).getString("name"));

        // An unknown method evaluates no new script, so the last one is still the answer to "c4".
        page.invoke("noSuchMethod", "{\"callbackId\":\"c5\"}");
        settle();
        assertTrue(webView.getLastEvaluatedJavascript().startsWith("galnofenCallback(\"c4\""));
    }
}
