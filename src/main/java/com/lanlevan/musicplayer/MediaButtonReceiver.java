/*
 * Turns hardware media-button key events into action intents that start PlaybackService.
 * Play/pause and the headset hook toggle playback, but a second press within 600 ms sends
 * next-track instead. The next and previous keys map straight to their actions. Only key-down
 * events produce an intent, yet key-up events of the same keys still count as handled, so
 * onReceive consumes both halves of a press. Static helpers register and unregister this receiver
 * with AudioManager as the media-button target.
 */
package com.lanlevan.musicplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
	
	/**
	 * Shared across all calls. Holds the uptime of the last play/pause or hook key-down and starts
	 * at 0.
	 */
	private static long lastClickTime;
	/**
	 * Returns true for the six recognized key codes and false for a null event or any other key.
	 * Example: key-downs at uptime 1000 and 1400 send toggle and then next-track, since 400 < 600.
	 * A third press at 1900 also sends next-track, because the gap is measured from the previous
	 * press.
	 */
	public static boolean handleMediaKey(Context context, KeyEvent event) {
		if (event == null)
			return false;
		
		final int action = event.getAction();
		
		boolean handled = false;
		String playbackAction = null;
		
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (action == KeyEvent.ACTION_DOWN) {
				playbackAction = "com.lanlevan.musicplayer.action.TOGGLE_PLAYBACK";
				// A second press within 600 ms skips to the next track
				long now = SystemClock.uptimeMillis();
				if (now - lastClickTime < 600)
					playbackAction = "com.lanlevan.musicplayer.action.NEXT_TRACK";
				lastClickTime = now;
			}
			handled = true;
			break;
		// The play key and the pause key both send the toggle action; neither has a distinct play
		// or pause action.
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			if (action == KeyEvent.ACTION_DOWN)
				playbackAction = "com.lanlevan.musicplayer.action.TOGGLE_PLAYBACK";
			handled = true;
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			if (action == KeyEvent.ACTION_DOWN)
				playbackAction = "com.lanlevan.musicplayer.action.TOGGLE_PLAYBACK";
			handled = true;
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			if (action == KeyEvent.ACTION_DOWN)
				playbackAction = "com.lanlevan.musicplayer.action.NEXT_TRACK";
			handled = true;
			break;
		
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			if (action == KeyEvent.ACTION_DOWN)
				playbackAction = "com.lanlevan.musicplayer.action.PREVIOUS_TRACK";
			handled = true;
			break;
		
		default:
			break;
		}
		
		if (playbackAction != null) {
			Intent intent = new Intent(context, PlaybackService.class);
			intent.setAction(playbackAction);
			// Limits the intent to this app's package; it is started through the application
			// context.
			intent.setPackage(context.getPackageName());
			context.getApplicationContext().startService(intent);
		}
		return handled;
	}

	
	public static void registerMediaButton(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.registerMediaButtonEventReceiver(new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName()));
    }
    
	public static void unregisterMediaButton(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.unregisterMediaButtonEventReceiver(new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName()));
    }
    
	/**
	 * Any exception while handling the intent is logged and swallowed.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (handleMediaKey(context, event)) {
					// abortBroadcast applies only to ordered broadcasts. It stops lower-priority
					// receivers from also acting on a key this method handled.
					if (isOrderedBroadcast())
						abortBroadcast();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
