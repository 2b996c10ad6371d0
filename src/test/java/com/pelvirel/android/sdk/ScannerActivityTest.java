/*
 * Runs ScannerActivity end to end against a local LegacyScannerServer that holds one code, reached
 * through the pelvirel.scanner.url system property with the dev server type. Each test opens the
 * screen as Unity does and passes either a direct code extra or a decoded QR result. It then waits
 * until the screen finishes and reads the last message sent to Unity.
 */
package com.pelvirel.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LegacyScannerServer;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {
    private LegacyScannerServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = LegacyScannerServer.start();
        // The server knows only AB12CD34EF, with reward id r7, reward text 100 gems and sku
        // gems_100, and the first test expects all three back.
        server.addCode("AB12CD34EF", "r7", "100 gems", "gems_100");
        System.setProperty("pelvirel.scanner.url", server.url());
        game = Robolectric.setupActivity(Activity.class);
        ScannerActivity.setUnityCallback("ScanObject", "OnScanResult");
        ScannerActivity.setServerType(ScannerActivity.SERVER_TYPE_DEV);
    }

    @After
    public void tearDown() {
        // System properties outlive a test, so the URL is cleared together with stopping the
        // server.
        System.clearProperty("pelvirel.scanner.url");
        server.stop();
    }

    /** Opens the screen as Unity does and returns the JSON that Unity receives once the screen is done. */
    private JSONObject scan(Intent extras, String qrText) throws Exception {
        // Messages from before this call are skipped by index, so the first new one must be the
        // willShowScanner event.
        int before = UnityPlayer.SENT.size();
        ScannerActivity.startActivityFromActivityIntent(game, 0, extras);
        assertEquals("willShowScanner", new JSONObject(UnityPlayer.SENT.get(before)[2]).getString("event"));
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        if (qrText != null) {
            assertTrue(scanner.decoded(new Result(qrText, null, null, BarcodeFormat.QR_CODE)));
        }
        // Work off the main thread has to finish, so the loop idles the main looper and sleeps 10
        // ms up to 500 times, about five seconds, until the screen is finishing.
        for (int i = 0; i < 500 && !scanner.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String[] sent = UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1);
        assertEquals("ScanObject", sent[0]);
        assertEquals("OnScanResult", sent[1]);
        return new JSONObject(sent[2]);
    }

    @Test
    public void directCodeWithLocationIsValidated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // The direct code is a full URL whose path, AB12-CD34-EF56, is longer than the stored
        // code. The result must still report raw_code AB12CD34EF, the code that the server
        // validates.
        Intent extras = new Intent().putExtra(ScannerActivity.INTENT_EXTRA_KEY_DIRECTCODE, "https://pco.example/AB12-CD34-EF56");
        JSONObject result = scan(extras, null);
        assertEquals("succeeded", result.getString("result"));
        assertEquals("direct", result.getString("type"));
        assertEquals("AB12CD34EF", result.getString("raw_code"));
        assertEquals("100 gems", result.getString("validation_reward"));
        assertEquals("r7", result.getString("validation_rewardid"));
        assertEquals("gems_100", result.getString("validation_sku"));
        // The GPS fix was simulated before the screen opened, and its latitude 35.5 must appear in
        // the result.
        assertEquals(35.5, result.getDouble("location_latitude"), 0.0);
    }

    @Test
    public void scannedUnknownCodeIsServerFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // No direct code is passed, so the screen scans with the camera, whose permission is
        // granted. ZZ99 is unknown to the server, and the scan ends with ERROR_CODE_SERVER_ERROR.
        JSONObject result = scan(null, "https://pco.example/ZZ99");
        assertEquals("failed", result.getString("result"));
        assertEquals(ScannerActivity.ERROR_CODE_SERVER_ERROR, result.getInt("error_code"));
    }

    @Test
    public void noNetworkFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network means there is no connection. The code is then rejected with
        // ERROR_CODE_NETWORK_ERROR, even though the server holds it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent extras = new Intent().putExtra(ScannerActivity.INTENT_EXTRA_KEY_DIRECTCODE, "AB12CD34EF");
        JSONObject result = scan(extras, null);
        assertEquals(ScannerActivity.ERROR_CODE_NETWORK_ERROR, result.getInt("error_code"));
    }
}
