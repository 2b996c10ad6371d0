/*
 * Covers notification paths under Robolectric. Switching a notification type is stored and
 * reported to Unity. A GCM registration gives the server a push token, fuelcloudmessageservice
 * turns a received message into a notification, and tapping it goes through fuelmessageactivity
 * back to the Unity activity with the message data. A local notification stored for dynamics is
 * scheduled as an alarm on pause, and its broadcast posts a notification while the app's process
 * is ranked cached.
 */
package com.solvefen.lib.fuelsdk.fuelmessaging;

import static com.solvefen.lib.fuelsdk.FuelTestSupport.awaitSent;
import static com.solvefen.lib.fuelsdk.FuelTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solvefen.lib.fuelsdk.FuelTestSupport;
import com.solvefen.lib.fuelsdk.fuel;
import com.solvefen.lib.fuelsdk.fuelimpl.fuelstorage;
import com.solvefen.lib.fuelsdk.fuelnotificationtype;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FuelNotificationsTest {
    /** Switching a type on and off is kept and reported to Unity. */
    @Test
    public void enableAndDisableReachUnity() throws Exception {
        FuelTestSupport.startGame();
        // Disabling push reports notificationType 1 to Unity, and local stays enabled, so types
        // are switched one at a time.
        assertTrue(fuel.disableNotification(fuelnotificationtype.push));
        assertEquals(1, awaitSent("fuelSDKNotificationDisabled").getInt("notificationType"));
        assertFalse(fuel.isNotificationEnabled(fuelnotificationtype.push));
        assertTrue(fuel.isNotificationEnabled(fuelnotificationtype.local));
        assertTrue(fuel.enableNotification(fuelnotificationtype.push));
        assertEquals(1, awaitSent("fuelSDKNotificationEnabled").getInt("notificationType"));
        assertTrue(fuel.isNotificationEnabled(fuelnotificationtype.push));
        FuelTestSupport.pauseGame();
    }

    /** The GCM token reaches the stand-in; a cloud message is posted; its tap relaunches the game with the data. */
    @Test
    public void cloudMessageTapHandsItsDataToTheGame() throws Exception {
        Activity game = FuelTestSupport.startGame();
        String userId = fuelstorage.sharedInstance().loadUserDetails().getString("userID");
        // Registration runs in the background, so waitFor polls the server until it holds a token
        // for the stored user.
        fuel.initializeGCM(game, "sender-1");
        FuelTestSupport.waitFor(() -> server.pushToken(userId) != null);
        assertNotNull(server.pushToken(userId));
        // The game is paused before the message arrives, so the tap path below has to bring the
        // Unity activity back.
        FuelTestSupport.pauseGame();

        // The extra besides from and text, challenge, is the data the relaunched game is expected
        // to receive.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(game.getPackageName())
                .putExtra("from", "sender-1").putExtra("text", "A challenge awaits").putExtra("challenge", "c-9");
        game.sendBroadcast(push);
        FuelTestSupport.idle();
        // The receiver hands the message on as a service start, which Robolectric only records, so
        // the service is built and run by hand.
        Intent started = shadowOf(game.getApplication()).getNextStartedService();
        Robolectric.buildService(fuelcloudmessageservice.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("A challenge awaits", shadowOf(notification).getContentText().toString());

        // The notification's content intent. Opening fuelmessageactivity with it must start the
        // Unity activity again.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Activity opened = Robolectric.buildActivity(fuelmessageactivity.class, tap).create().get();
        Intent relaunch = shadowOf(opened).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch is only recorded, not run, so the game's own controller is resumed and the
        // shared onResume is called. That call must send the launch data to Unity as
        // fuelSDKImplicitLaunchRequest.
        FuelTestSupport.controller.resume();
        com.solvefen.lib.fuelsdk.unity.FuelSDKUnitySharedActivity.onResume();
        JSONObject data = awaitSent("fuelSDKImplicitLaunchRequest");
        assertEquals("c-9", data.getString("challenge"));
        FuelTestSupport.pauseGame();
    }

    /** An alarm scheduled on pause fires into fuellocalmessagereceiver and is posted while the game is away. */
    @Test
    public void dueLocalAlarmIsPostedWhenTheGameIsNotInFront() throws Exception {
        Activity game = FuelTestSupport.startGame();
        Map<String, Object> alarm = new HashMap<>();
        // Due one minute from now, so the alarm is still in the future when pauseGame schedules
        // it.
        alarm.put("date", System.currentTimeMillis() + 60000);
        alarm.put("message", "Your energy is full");
        alarm.put("count", 1);
        alarm.put("normalizeDate", false);
        fuelstorage.sharedInstance().storeLocalNotifications("dynamics", "1", Collections.singletonList((Object) alarm));
        // pauseGame is the step expected to schedule the stored notification as an alarm, which
        // the next lines read back.
        FuelTestSupport.pauseGame();

        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        Intent due = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        // The process list ranks the app as cached, so the receiver sees it as not in front and
        // posts the notification.
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(game.getPackageName(), 1, null);
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(away));
        game.sendBroadcast(due);
        FuelTestSupport.idle();
        Notification notification = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Your energy is full", shadowOf(notification).getContentText().toString());
    }
}
