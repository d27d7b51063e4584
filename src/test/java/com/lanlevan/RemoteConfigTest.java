/*
 * Starts the app with a config fetch that yields nothing usable, then checks that every setting
 * the config would write keeps its default, including the lock screen staying off.
 */
package com.lanlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanlevan.chart.ClientIdProvider;
import com.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import util.ad.AdConfig;
import util.lockscreen.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void startWithoutDecoderKeepsEverySettingAtItsDefault() throws Exception {
        TestApp.start();
        // Blocks until start-up sets adsEnabled, and fails if that never happens.
        assertTrue(AppHost.waitUntil(() -> AppApplication.adsEnabled));
        assertEquals("", ClientIdProvider.fetchConfigClientId());
        // Drains posted main-thread work so that settings written there are in place before they
        // are read.
        ShadowLooper.idleMainLooper();

        Application app = RuntimeEnvironment.getApplication();
        Settings settings = Settings.getInstance(app);
        assertEquals(0, settings.getFull() + settings.getFlow());
        assertEquals("0", settings.getAdmobIds());
        // The default filter is only the -- keyword separator, so it holds no keyword.
        assertEquals("--", settings.getFilterSongs());
        // The joined text is empty only if all three strings are empty.
        assertEquals("", settings.getSoundClientId() + settings.getFlowAds() + AdConfig.configValue);
        // The lock screen stays off both in the stored setting and in the application flag.
        assertFalse(SettingsStore.getInstance(app).isShowLockScreen() || AppApplication.lockScreenEnabled);
    }
}
