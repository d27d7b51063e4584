/*
 * Keeps a home-screen widget in step with playback: cover, title, username, the play/pause icon,
 * and buttons that start PlaybackService with toggle, next and previous actions, while tapping the
 * root opens HomeActivity. A static enabled flag gates updateWidget: onEnabled and onUpdate set
 * it, onDisabled clears it, and updateEnabledState can recompute it from the existing widget ids.
 * onUpdate takes its state from the live service, or starts the service with an INIT action when
 * there is no instance. updateWidget reads the cover from PlaybackService.instance, so it needs a
 * live instance.
 */
package com.lanlevan.musicplayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.lanlevan.HomeActivity;
import com.lanlevan.model.Track;
import com.musicstreaming.lanlevan.R;

public class MusicWidget extends AppWidgetProvider {

	public static boolean enabled;
	/**
	 * Sets enabled to true exactly when at least one widget of this provider exists. If the lookup
	 * throws, the previous value is kept.
	 */
	public static void updateEnabledState(Context c, AppWidgetManager appWidgetManager) {
		try {
			enabled = appWidgetManager.getAppWidgetIds(new ComponentName(c, MusicWidget.class)).length != 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDisabled(Context context) {
		enabled = false;
	}
	
	@Override
	public void onEnabled(Context context) {
		enabled = true;
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// appWidgetIds is ignored; updateWidget replaces every instance through the provider's
		// component name.
		if (PlaybackService.instance != null) {
			updateWidget(context, appWidgetManager, PlaybackService.instance.getCurrentTrack(), PlaybackService.instance.isPreparing(), PlaybackService.instance.isPlaying());
		} else {
            // With no service instance, the widget is not redrawn here; the service is only
            // started with the INIT action.
            Intent intent = new Intent("com.lanlevan.musicplayer.action.INIT");
			intent.setPackage(context.getPackageName());
			context.getApplicationContext().startService(intent);
		}
		// Set after the update attempt, so later updateWidget calls go through.
		enabled = true;
	}
	
	/**
	 * Returns without doing anything while enabled is false. Otherwise it builds a complete
	 * RemoteViews and replaces all widget instances with it. A null track leaves the title and
	 * username as the layout defines them.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, Track track, boolean preparing, boolean playing) {
		if (!enabled)
			return;
		
		RemoteViews update = new RemoteViews(context.getPackageName(), R.layout.music_widget);
        // Dereferences the static instance directly, so callers must only invoke this while the
        // service exists.
        Bitmap cover = PlaybackService.instance.getCurrentCover();
        if (cover == null) {
            update.setImageViewResource(R.id.cover, R.drawable.ic_fallback_cover);
        } else {
            update.setImageViewBitmap(R.id.cover, cover);
        }
		
		if (track != null) {
			update.setTextViewText(R.id.title, track.title);
			update.setTextViewText(R.id.username, track.username);
		}
		
		// The icon is chosen in order: playing shows pause; not playing but preparing shows the
		// waiting icon; otherwise it shows play.
		update.setImageViewResource(R.id.play_pause_image_view, playing ? R.drawable.ic_pause : (preparing ? R.drawable.ic_pause_waiting : R.drawable.ic_play_big));
		
		// Button Play/Pause
		ComponentName serviceName = new ComponentName(context, PlaybackService.class);
		Intent intent = new Intent("com.lanlevan.musicplayer.action.TOGGLE_PLAYBACK").setComponent(serviceName);
		// All three service PendingIntents use request code 0 and flags 0. They stay distinct
		// because their actions differ, and actions are part of intent equality.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		update.setOnClickPendingIntent(R.id.play_pause, pendingIntent);
		
		// Button Next
		serviceName = new ComponentName(context, PlaybackService.class);
		intent = new Intent("com.lanlevan.musicplayer.action.NEXT_TRACK").setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		update.setOnClickPendingIntent(R.id.next, pendingIntent);
		
		serviceName = new ComponentName(context, PlaybackService.class);
		intent = new Intent("com.lanlevan.musicplayer.action.PREVIOUS_TRACK").setComponent(serviceName);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		update.setOnClickPendingIntent(R.id.previous, pendingIntent);
		
		// Button Main Player Activity
		Intent launchIntent = new Intent(context.getApplicationContext(), HomeActivity.class);
	    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    // FLAG_ACTIVITY_NEW_TASK is required because the widget starts the activity from outside
	    // any activity.
	    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    PendingIntent pi = PendingIntent.getActivity(context, 0, launchIntent, 0);
	    update.setOnClickPendingIntent(R.id.rootLayout, pi);
		
		appWidgetManager.updateAppWidget(new ComponentName(context, MusicWidget.class), update);
	}
}
