/*
 * Tests the lock-screen player. Once a track is playing with the feature on, a screen-on broadcast
 * opens LockScreenPlayingActivity, which shows the clock, the date and the track and sends each
 * button to the playback service as an action. Its settings button hands off to HomeActivity with
 * ACTION_HELP, and closing its drawer finishes it. The second test shows that turning the feature
 * off by the switch broadcast, or dismissing the playback notification, keeps screen-on from
 * opening it. The playing helper starts playback and drains earlier activity starts so each test
 * reads only new ones.
 */
package com.lanlevan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lanlevan.AppApplication;
import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.musicstreaming.lanlevan.R;
import com.util.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockScreenPlayingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenOnOpensThePlayerWithClockTrackAndButtons() throws Exception {
        ActivityController<HomeActivity> home = playing();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The recorded start names LockScreenPlayingActivity, and that same intent is used to
        // build the activity.
        assertEquals(LockScreenPlayingActivity.class.getName(), opened.getComponent().getClassName());

        LockScreenPlayingActivity lock = Robolectric.buildActivity(LockScreenPlayingActivity.class, opened).setup().get();
        Date now = new Date(System.currentTimeMillis());
        // The time uses 24-hour HH:mm.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.US).format(now), text(lock, R.id.time));
        // The date is the weekday, a comma with no space, the full month name, the two-digit day
        // and a trailing space, all with US names.
        assertEquals(new SimpleDateFormat("EEEE,MMMM dd ", Locale.US).format(now), text(lock, R.id.date));
        // Song 0 and Singer 0 come from the single local track given to playTracks.
        assertEquals("Song 0", text(lock, R.id.song_name));
        assertEquals("Singer 0", text(lock, R.id.artist));
        for (int id : new int[]{R.id.prev, R.id.play, R.id.next})
            lock.findViewById(id).performClick();
        for (String action : new String[]{"PREVIOUS_TRACK", "TOGGLE_PLAYBACK", "NEXT_TRACK"})
            assertEquals("com.lanlevan.musicplayer.action." + action, shadowOf(app).getNextStartedService().getAction());

        lock.findViewById(R.id.setting).performClick();
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("ACTION_HELP", help.getAction());
        // The settings button also finishes the lock screen.
        assertTrue(lock.isFinishing());
        home.newIntent(help);
        // Delivering the help intent to the running HomeActivity opens its Settings dialog.
        assertEquals("Settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A second instance built from the same intent checks the other way out.
        lock = Robolectric.buildActivity(LockScreenPlayingActivity.class, opened).setup().get();
        ((DrawerLayout) lock.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.END, false);
        // Closing the end drawer without animation finishes the activity immediately.
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theSwitchBroadcastAndASwipedNotificationKeepItClosed() throws Exception {
        playing();
        // The broadcast's boolean extra of the same name sets lock-screen playing in Settings.
        app.sendBroadcast(new Intent("LOCK_SERVICE_SPEEDCHARGINGSTATE").putExtra("LOCK_SERVICE_SPEEDCHARGINGSTATE", false));
        ShadowLooper.idleMainLooper();
        assertFalse(Settings.getInstance(app).isLockScreenPlayingEnabled());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // With the setting off, screen-on starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent("LOCK_SERVICE_SPEEDCHARGINGSTATE").putExtra("LOCK_SERVICE_SPEEDCHARGINGSTATE", true));
        ShadowLooper.idleMainLooper();
        assertTrue(Settings.getInstance(app).isLockScreenPlayingEnabled());
        // Fires the delete intent of notification 101, as swiping the notification away would.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101).deleteIntent.send();
        AppHost.startServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // Even with the setting back on, screen-on starts nothing once the notification is
        // dismissed.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static ActivityController<HomeActivity> playing() throws Exception {
        ActivityController<HomeActivity> home = TestApp.start();
        // Turns on both the stored setting and the application flag before playback starts.
        Settings.getInstance(home.get()).setLockScreenPlayingEnabled(true);
        AppApplication.lockScreenEnabled = true;
        home.get().playTracks(PlaybackServiceTest.localTracks(1), 0);
        // Playback starts asynchronously, so the test waits for isPlaying and fails if it never
        // becomes true.
        assertTrue(AppHost.waitUntil(PlaybackService.instance::isPlaying));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        return home;
    }

    private static String text(LockScreenPlayingActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }
}
