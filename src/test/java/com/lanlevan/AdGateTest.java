/*
 * Drives HomeActivity's song ad gate with repeated taps under Robolectric. The third tap starts a
 * rewarded ad load. A tap after a successful load returns true and shows a dialog offering the ad.
 * Under a German locale taps are never counted.
 */
package com.lanlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdGateTest {
    @Test
    public void thirdSongTapLoadsAnAdAndTheFourthOffersIt() throws Exception {
        HomeActivity home = TestApp.start().get();
        assertFalse(home.checkSongAdGate());
        assertFalse(home.checkSongAdGate());
        assertFalse(home.checkSongAdGate());
        // Lets the load started by the third tap finish; with the default outcome it fails, so the
        // fourth tap still gets false and no dialog appears.
        ShadowLooper.idleMainLooper();
        assertFalse(home.checkSongAdGate());
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A failed load counts the next tap as the third again, which loads anew.
        RewardedAd.setNextLoadSucceeds(true);
        assertFalse(home.checkSongAdGate());
        ShadowLooper.idleMainLooper();
        // A tap returns true only after a load that succeeded.
        assertTrue(home.checkSongAdGate());
        assertEquals("Watch ads", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void germanLocaleHasNoAds() throws Exception {
        // The qualifiers are set before the launch so that the activity is created under the de-DE
        // locale.
        RuntimeEnvironment.setQualifiers("de-rDE");
        HomeActivity home = TestApp.start().get();
        for (int i = 0; i < 4; i++)
            assertFalse(home.checkSongAdGate());
        // The tap counter in the shared prefs stays at zero, so no tap was counted.
        assertEquals(0, AppApplication.prefs.adSongClickNum);
    }
}
