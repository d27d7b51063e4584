/*
 * Checks that the app prefs object is written when HomeActivity is destroyed and read back when
 * the application is created again.
 */
package com.lanlevan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppPrefTest {

    @Test
    public void prefsSavedOnDestroyAreWhatTheNextStartLoads() throws Exception {
        ActivityController<HomeActivity> home = TestApp.start();
        AppApplication.prefs.adSongClickNum = 2;
        AppApplication.prefs.selfFullAdPkgs = "kept";
        // Destroy is the step expected to persist the prefs, so the fields set just before it must
        // survive.
        home.pause().stop().destroy();

        // Clearing the field first proves that onCreate loads a new object rather than keeping the
        // old one in memory.
        AppApplication.prefs = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(2, AppApplication.prefs.adSongClickNum);
        assertEquals("kept", AppApplication.prefs.selfFullAdPkgs);
    }
}
