/*
 * Plays a Rock chart track and checks that the service looks it up before playing. The current
 * track must have the same id but be a different Track object, and its stream must then play.
 */
package com.lanlevan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.lanlevan.chart.ChartRepository;
import com.lanlevan.model.Track;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamResolutionTest {
    @Test
    public void aChartedTrackIsLookedUpAndItsHlsPlaylistGoesToThePlayer() throws Exception {
        HomeActivity home = TestApp.start().get();
        List<Track> chart = ChartRepository.fetchCharts("Rock", false);
        home.playTracks(chart, 0);
        PlaybackService service = PlaybackService.instance;
        assertTrue(AppHost.waitUntil(service::isPlaying));
        assertEquals(chart.get(0).id, service.currentTrack.id);
        assertNotSame(chart.get(0), service.currentTrack);

        // 1000 thousandths is the end of the track, so the position must equal that chart track's
        // duration.
        service.seekToPercent(1000);
        assertEquals(chart.get(0).duration, service.getPosition());
    }
}
