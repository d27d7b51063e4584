/*
 * Opens the player page from the player bar and checks that it follows the service. It covers the
 * playing title and artist, the three labels of the cycle-mode button, the queue list and the back
 * button.
 */
package com.lanlevan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.lanlevan.chart.SoundCloudApi;
import com.lanlevan.model.Track;
import com.musicstreaming.lanlevan.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerPageTest {
    @Test
    public void showsThePlayingTrackStepsCycleModePlaysAQueueRowAndGoesBack() throws Exception {
        HomeActivity home = TestApp.start().get();
        List<Track> tracks = SoundCloudApi.searchTracks("love", 0, 3, false);
        // Tapping the bar moves the pager to page 2, the LibraryFragment. The page is opened
        // before playback starts, so it must update once the track plays.
        home.findViewById(R.id.player_layout).performClick();
        assertEquals(2, home.viewPager.getCurrentItem());
        View page = ((LibraryFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 2)).getView();

        home.playTracks(tracks, 0);
        assertTrue(AppHost.waitUntil(() -> PlaybackService.instance.isPlaying()));
        // The title is awaited because the page fills in after the service starts, not at the same
        // moment.
        assertTrue(AppHost.waitUntil(() -> tracks.get(0).title.equals(text(page, R.id.title))));
        assertEquals(tracks.get(0).username, text(page, R.id.username));

        TextView cycleMode = page.findViewById(R.id.cycle_mode_button);
        // Three clicks step through Repeat one, Shuffle and Order, ending on Order. The result of
        // the wait is not checked; the assert after it is.
        for (String mode : new String[]{"Repeat one", "Shuffle", "Order"}) {
            cycleMode.performClick();
            AppHost.waitUntil(() -> mode.equals(cycleMode.getText().toString()));
            assertEquals(mode, cycleMode.getText().toString());
        }

        ListView queue = page.findViewById(R.id.list);
        assertEquals(3, queue.getAdapter().getCount());
        // Tapping row 1 of the three-row queue must make that track's title the one shown and
        // start it playing.
        queue.performItemClick(null, 1, 1);
        assertTrue(AppHost.waitUntil(() -> tracks.get(1).title.equals(text(page, R.id.title))
                && PlaybackService.instance.isPlaying()));

        page.findViewById(R.id.back_button).performClick();
        // The back button returns the pager to page 1.
        assertEquals(1, home.viewPager.getCurrentItem());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
