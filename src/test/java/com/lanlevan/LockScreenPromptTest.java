/*
 * Follows the lock-screen playing prompt across two launches. The stored flag that asks for it is
 * set before the application is created. The first launch shows the prompt, and a positive answer
 * enables lock-screen playing. The second launch shows no new prompt. Finally, the first switch in
 * the settings dialog turns the feature off again.
 */
package com.lanlevan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.ListView;

import com.musicstreaming.lanlevan.R;
import com.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import util.lockscreen.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class LockScreenPromptTest {

    @Test
    public void promptIsAnsweredOnceAndTheSettingsDialogSwitchesItLater() throws Exception {
        TestApp.reset();
        Application app = RuntimeEnvironment.getApplication();
        // This is set before onCreate so that the application sees it while starting.
        SettingsStore.getInstance(app).setShowLockScreen(true);
        app.onCreate();
        AppHost.pointAtServer();
        ActivityController<HomeActivity> home = AppHost.launch();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // Confirming the prompt turns on lock-screen playing in Settings.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Settings settings = Settings.getInstance(app);
        assertTrue(settings.isLockScreenPlayingEnabled());

        home.pause().stop().destroy();
        home = AppHost.launch();
        // The latest dialog is still the first prompt, which shows that the relaunch raised no new
        // one.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

        home.get().findViewById(R.id.setting).performClick();
        ShadowLooper.idleMainLooper();
        ListView switches = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The first row of the settings dialog's list toggles lock-screen playing, here from on to
        // off.
        switches.performItemClick(switches.getChildAt(0), 0, 0);
        assertFalse(settings.isLockScreenPlayingEnabled());
    }
}
