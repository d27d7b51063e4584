/*
 * Places a MusicWidget through Robolectric's widget shadow and checks that its drawn views match
 * the playing service and that its buttons start service intents. The Launcher shadow is installed
 * for every test here, so an update sent for the whole provider reaches each placed widget. The
 * views read back through getViewFor depend on that.
 */
package com.lanlevan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.musicstreaming.lanlevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicWidgetTest.Launcher.class)
public class MusicWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The launcher's side of updateAppWidget(provider, views): every placed widget of the provider redraws. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards the provider-wide update to the id-based overload with every id of that
            // provider, so a widget made by createWidget picks up the new RemoteViews.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void showsTheCurrentTrackAndItsStateAndSendsServiceIntents() throws Exception {
        HomeActivity home = TestApp.start().get();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget is placed before playback starts, so the title and button image checked below
        // must come from updates pushed after playTracks.
        int id = widgets.createWidget(MusicWidget.class, R.layout.music_widget);
        // Starting at index 1 of two local tracks makes "Song 1" by "Singer 1" current, as built
        // by PlaybackServiceTest.localTracks.
        home.playTracks(PlaybackServiceTest.localTracks(2), 1);
        assertTrue(AppHost.waitUntil(PlaybackService.instance::isPlaying));

        View widget = widgets.getViewFor(id);
        assertEquals("Song 1", ((TextView) widget.findViewById(R.id.title)).getText().toString());
        assertEquals("Singer 1", ((TextView) widget.findViewById(R.id.username)).getText().toString());
        ImageView playPause = widget.findViewById(R.id.play_pause_image_view);
        // ic_pause is the image expected while the service is playing.
        assertEquals(R.drawable.ic_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        for (int button : new int[]{R.id.previous, R.id.play_pause, R.id.next})
            widget.findViewById(button).performClick();
        // The three clicks queue their service intents in click order, and getNextStartedService
        // takes them off in that same order.
        for (String action : new String[]{"PREVIOUS_TRACK", "TOGGLE_PLAYBACK", "NEXT_TRACK"})
            assertEquals("com.lanlevan.musicplayer.action." + action, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void placingAWidgetWithNoServiceStartsIt() throws Exception {
        // TestApp.reset runs first so that no playback service is running; placing the widget must
        // then start one with the INIT action.
        TestApp.reset();
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(MusicWidget.class, R.layout.music_widget);
        assertEquals("com.lanlevan.musicplayer.action.INIT", shadowOf(app).getNextStartedService().getAction());
    }
}
