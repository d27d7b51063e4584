/*
 * Checks that playing tracks puts the started track at the top of the home tab's first list, and
 * that tapping that row plays it again. The test gets MainFragment from page 1 of HomeActivity's
 * pager and selects its page 0. It fetches three tracks with SoundCloudApi.searchTracks and drives
 * playback through PlaybackService.instance. Every check waits with AppHost.waitUntil because the
 * list and the player update asynchronously.
 */
package com.lanlevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.lanlevan.chart.SoundCloudApi;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.Action;
import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    @Test
    public void playedTrackTopsTheListAndATapPlaysIt() throws Exception {
        HomeActivity home = TestApp.start().get();
        MainFragment main = (MainFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 1);
        main.viewPager.setCurrentItem(0);
        ListView list = main.fragments.get(0).getView().findViewById(R.id.list);
        List<Track> tracks = SoundCloudApi.searchTracks("love", 0, 3, false);
        PlaybackService service = PlaybackService.instance;

        // Playback starts at index 0, so the list is expected to settle at one entry, track 0, not
        // at all three.
        home.playTracks(tracks, 0);
        assertTrue(AppHost.waitUntil(() -> list.getCount() == 1));
        assertEquals(tracks.get(0).id, ((Track) list.getItemAtPosition(0)).id);
        // Pausing first means the later isPlaying wait can only pass because of the row tap.
        service.handleAction(Action.PlayPause);
        assertTrue(AppHost.waitUntil(() -> !service.isPlaying()));

        list.performItemClick(null, 0, 0);
        assertTrue(AppHost.waitUntil(service::isPlaying));
        // The tap replaces the three-track playlist with just the tapped track.
        assertEquals(1, service.playlist.size());
        assertEquals(tracks.get(0).id, service.currentTrack.id);
    }
}
