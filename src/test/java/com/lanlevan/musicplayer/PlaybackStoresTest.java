/*
 * Checks what playback stores for later. One part is the recently-played list kept by
 * HomeActivity.stateManager, newest start first. The other is the queue and index that a freshly
 * created PlaybackService reads back, including the effect of the song filter setting.
 */
package com.lanlevan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.lanlevan.chart.ChartRepository;
import com.lanlevan.model.Track;
import com.util.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackStoresTest {

    @Test
    public void aStartedTrackIsRecordedAndListedFirst() throws Exception {
        HomeActivity home = TestApp.start().get();
        List<Track> chart = ChartRepository.fetchCharts("All-music", false);
        home.playTracks(chart, 0);
        assertTrue(AppHost.waitUntil(() -> !HomeActivity.stateManager.getRecentlyPlayed().isEmpty()));
        // Keeps the two starts more than a second apart, then checks that the track started second
        // is listed first.
        Thread.sleep(1100);
        home.playTracks(chart, 1);
        assertTrue(AppHost.waitUntil(() -> HomeActivity.stateManager.getRecentlyPlayed().size() == 2));
        assertEquals(chart.get(1).id, HomeActivity.stateManager.getRecentlyPlayed().get(0).id);
    }

    @Test
    public void theQueueSetIsWhatANewServiceRestores() throws Exception {
        HomeActivity home = TestApp.start().get();
        List<Track> chart = ChartRepository.fetchCharts("All-music", false);
        PlaybackService.instance.setPlaylist(chart, 2);
        // A second service built from scratch must restore the queue set on the running one, with
        // the same ids in the same order, at index 2.
        PlaybackService restored = Robolectric.buildService(PlaybackService.class).create().get();
        assertEquals(ids(chart), ids(restored.playlist));
        assertEquals(2, restored.currentIndex);
        assertEquals(chart.get(2).id, restored.currentTrack.id);

        restored.setPlaylist(chart, chart.size() - 1);
        // Filtering on the first chart title must leave size - 1 tracks. For a chart of 10, the
        // restored queue holds 9 and the index comes back as 0, not the stored 9.
        Settings.getInstance(home).setFilterSongs(chart.get(0).title);
        restored = Robolectric.buildService(PlaybackService.class).create().get();
        assertEquals(chart.size() - 1, restored.playlist.size());
        assertEquals(0, restored.currentIndex);
    }

    private static List<String> ids(List<Track> tracks) {
        List<String> ids = new ArrayList<>();
        for (Track track : tracks)
            ids.add(track.id);
        return ids;
    }
}
