/*
 * Runs LocationTask under Robolectric and counts its finish callbacks. Without location permission
 * the task must still finish once and hold no location. With fine location permission, the first
 * fix sent through the shadow LocationManager finishes the task, and a later fix must not replace
 * the kept one.
 */
package com.pelvirel.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pelvirel.android.util.MEKTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int finishes;
    /**
     * JUnit makes a new instance for each test, so finishes starts at 0 and counts how often the
     * task reports that it finished.
     */
    private final MEKTask.MEKTaskCallback callback = task -> finishes++;

    @Test
    public void withoutPermissionFinishesWithoutFix() {
        LocationTask task = new LocationTask(1, app);
        task.execute(callback);
        // Idling the main looper runs whatever the task posted, before the count and the location
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finishes);
        assertNull(task.getLocation());
    }

    @Test
    public void freshFixIsKept() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        LocationTask task = new LocationTask(1, app);
        task.execute(callback);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finishes);
        // The copy at latitude 20 arrives after the task finished. Even after ten more seconds of
        // looper time, the kept fix must still read latitude 10.
        Location later = new Location(fix);
        later.setLatitude(20);
        shadowOf(manager).simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(10, task.getLocation().getLatitude(), 0.0);
    }
}
