/*
 * Checks the speed-charging setting and LockService's broadcasts. Tapping the row in
 * SettingActivity turns off SettingsStore's flag. Broadcasts sent to the running LockService then
 * turn it back on and record a last-charging time. GrayInnerService is expected to have left the
 * foreground and stopped itself.
 */
package util.lockscreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.lanlevan.AppHost;
import com.lanlevan.TestApp;
import com.musicstreaming.lanlevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SpeedChargingTest {

    @Test
    public void settingRowLockServiceBroadcastsAndGrayService() throws Exception {
        TestApp.reset();
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore store = SettingsStore.getInstance(app);
        CheckBox box = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.speed_charging);
        assertTrue(box.isChecked());
        ((View) box.getParent()).performClick();
        assertFalse(box.isChecked());
        assertFalse(store.isSpeedCharging());

        // startService only records the intent. AppHost.startServices then creates LockService and
        // any service it starts in turn, such as GrayInnerService.
        app.startService(new Intent(app, LockService.class));
        AppHost.startServices();
        app.sendBroadcast(new Intent("LOCK_SERVICE_SPEEDCHARGINGSTATE").putExtra("LOCK_SERVICE_SPEEDCHARGINGSTATE", true));
        app.sendBroadcast(new Intent("LOCK_SERVICE_SPEEDCHARGING_LASTTIME"));
        // Broadcast receivers run when the main looper idles.
        ShadowLooper.idleMainLooper();
        assertTrue(store.isSpeedCharging());
        assertTrue(store.getLastSpeedChargingTime() > 0);

        Service gray = AppHost.services.get(GrayInnerService.class.getName());
        assertTrue(shadowOf(gray).isForegroundStopped());
        assertTrue(shadowOf(gray).isStoppedBySelf());
    }
}
