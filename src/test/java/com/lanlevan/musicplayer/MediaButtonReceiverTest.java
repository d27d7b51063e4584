/*
 * Sends ACTION_MEDIA_BUTTON broadcasts that carry a key-down event and checks which service intent
 * action the receiver starts in response, if any, with the shared action prefix stripped. Each
 * test first advances the main looper's clock by a second, because what a headset key does depends
 * on how long ago the previous headset press was.
 */
package com.lanlevan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mediaKeysSendTheMatchingServiceIntents() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("TOGGLE_PLAYBACK", press(KeyEvent.KEYCODE_MEDIA_PLAY));
        assertEquals("TOGGLE_PLAYBACK", press(KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertEquals("NEXT_TRACK", press(KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals("PREVIOUS_TRACK", press(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertNull(press(KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void aSecondHeadsetPressWithin600MsSkipsToTheNext() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("TOGGLE_PLAYBACK", press(KeyEvent.KEYCODE_HEADSETHOOK));
        // 500 ms after the first press is inside the 600 ms window, so the second press gives
        // NEXT_TRACK. The 700 ms wait then puts the third press outside the window, and it toggles
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("NEXT_TRACK", press(KeyEvent.KEYCODE_HEADSETHOOK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("TOGGLE_PLAYBACK", press(KeyEvent.KEYCODE_HEADSETHOOK));
    }

    private String press(int keyCode) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        // Idling the main looper lets the receiver run before its started service is read.
        ShadowLooper.idleMainLooper();
        // getNextStartedService takes the intent off the queue, so each call sees only the service
        // its own key press started. It gets null when nothing started, as for volume up.
        Intent sent = shadowOf(app).getNextStartedService();
        return sent == null ? null : sent.getAction().replace("com.lanlevan.musicplayer.action.", "");
    }
}
