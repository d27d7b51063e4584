/*
 * Drives PlaybackService through the app's screens, its notification, broadcasts and direct
 * handleAction calls, then checks the index, the play state and what the notification and player
 * bar show. Local tracks use files registered with ShadowMediaPlayer as 200 s long, so idling the
 * main looper for 201 s runs a track to its end. Streamed tracks come from SoundCloudApi or the
 * chart, once streaming has stored the server's client id. The static helpers are shared with
 * other tests in the package; tap and notificationView read the notification posted under id 101.
 */
package com.lanlevan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.lanlevan.chart.ClientIdProvider;
import com.lanlevan.chart.SoundCloudApi;
import com.lanlevan.model.Track;
import com.lanlevan.view.MainFragment;
import com.musicstreaming.lanlevan.R;
import com.util.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import musicapi.MusicApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    @Test
    public void aChartRowPlaysWithItsTitleInTheNotificationAndPlayerBar() throws Exception {
        HomeActivity home = streaming();
        // Page 1 of the home pager is the MainFragment. Its third inner fragment is the genres
        // page, and tapping that page's first genre row loads a chart.
        MainFragment main = (MainFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 1);
        View genres = main.fragments.get(2).getView();
        ((ListView) genres.findViewById(R.id.channel_list)).performItemClick(null, 0, 0);
        ListView chart = genres.findViewById(R.id.list);
        // At least three rows are awaited because row 1 is tapped next and the whole chart becomes
        // the queue.
        assertTrue(AppHost.waitUntil(() -> chart.getAdapter().getCount() >= 3));

        chart.performItemClick(null, 1, 1);
        PlaybackService service = PlaybackService.instance;
        assertTrue(AppHost.waitUntil(service::isPlaying));
        // Tapping row 1 starts at index 1 with every chart row in the playlist, so the queue size
        // equals the adapter's count.
        assertEquals(1, service.currentIndex);
        assertEquals(chart.getAdapter().getCount(), service.playlist.size());
        // The collapsed notification must show the same title and artist as the player bar.
        View shown = notificationView();
        assertEquals(service.currentTrack.title, text(shown, R.id.title));
        assertEquals(service.currentTrack.username, text(shown, R.id.artist));
        View bar = main.getView().findViewById(R.id.player_layout);
        assertEquals(service.currentTrack.title, text(bar, R.id.title));
        assertEquals(service.currentTrack.username, text(bar, R.id.username));
    }

    @Test
    public void playerBarTogglesAndSkipsWithWrapOnBothEngines() throws Exception {
        HomeActivity home = streaming();
        PlaybackService service = PlaybackService.instance;
        View bar = ((MainFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 1)).getView();
        home.playTracks(localTracks(3), 0);
        assertTrue(AppHost.waitUntil(service::isPlaying));
        // Toggling a local track changes isPlaying at once, so plain asserts are enough here.
        bar.findViewById(R.id.button_play_pause).performClick();
        assertFalse(service.isPlaying());
        bar.findViewById(R.id.button_play_pause).performClick();
        assertTrue(service.isPlaying());
        // With three tracks, previous wraps from index 0 to 2, and next then wraps from 2 back to
        // 0.
        bar.findViewById(R.id.button_previous).performClick();
        assertEquals(2, service.currentIndex);
        bar.findViewById(R.id.button_next).performClick();
        assertEquals(0, service.currentIndex);
        assertTrue(AppHost.waitUntil(service::isPlaying));

        // The same toggles are repeated on streamed search results. Here the resume is awaited
        // with waitUntil rather than asserted at once.
        home.playTracks(SoundCloudApi.searchTracks("love", 0, 2, false), 0);
        assertTrue(AppHost.waitUntil(service::isPlaying));
        bar.findViewById(R.id.button_play_pause).performClick();
        assertFalse(service.isPlaying());
        bar.findViewById(R.id.button_play_pause).performClick();
        assertTrue(AppHost.waitUntil(service::isPlaying));
    }

    @Test
    public void aRemovedPlayerBarIsLetGo() throws Exception {
        HomeActivity home = TestApp.start().get();
        MainFragment main = (MainFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 1);
        // Instantiating the MainFragment registers it as the service's view callback. Once the
        // fragment is removed, the next playback start must leave viewCallback null.
        assertSame(main, PlaybackService.viewCallback);
        home.getSupportFragmentManager().beginTransaction().remove(main).commitNow();
        home.playTracks(localTracks(1), 0);
        assertTrue(AppHost.waitUntil(PlaybackService.instance::isPlaying));
        assertNull(PlaybackService.viewCallback);
    }

    @Test
    public void randomStartRepeatOneReplaysShuffleStaysInTheQueueAndOrderAdvances() throws Exception {
        HomeActivity home = TestApp.start().get();
        PlaybackService service = PlaybackService.instance;
        // An index of -1 makes the service choose the start itself, so the test only checks that
        // it lies in 0..2.
        home.playTracks(localTracks(3), -1);
        int start = service.currentIndex;
        assertTrue(start >= 0 && start < 3);
        assertTrue(AppHost.waitUntil(service::isPlaying));
        // The first switch selects repeat-one, following the player page's label order Repeat one,
        // Shuffle, Order. Idling 201 s passes the 200 s track length, so the track ends and
        // replays at the same index with its position back under 200000 ms.
        service.handleAction(Action.SwitchCycleMode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
        assertEquals(start, service.currentIndex);
        assertTrue(service.getPosition() < 200000);
        assertTrue(service.isPlaying());
        // The second switch selects shuffle, where NextTrack must still land inside the
        // three-track queue.
        service.handleAction(Action.SwitchCycleMode);
        service.handleAction(Action.NextTrack);
        assertTrue(service.currentIndex >= 0 && service.currentIndex < 3);
        // The third switch returns to order mode. After index 2 is selected and shifted to, the
        // end of that last track wraps to index 0 and playback continues.
        service.handleAction(Action.SwitchCycleMode);
        service.selectTrack(2);
        service.handleAction(Action.ShiftToTrack);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
        assertEquals(0, service.currentIndex);
        assertTrue(service.isPlaying());
    }

    @Test
    public void seekToPercentIsOnAThousandScale() throws Exception {
        HomeActivity home = TestApp.start().get();
        home.playTracks(localTracks(1), 0);
        assertTrue(AppHost.waitUntil(PlaybackService.instance::isPlaying));
        // seekToPercent takes thousandths: 250 of 1000 on a 200000 ms track gives 200000 * 250 /
        // 1000 = 50000 ms.
        PlaybackService.instance.seekToPercent(250);
        ShadowLooper.idleMainLooper();
        assertEquals(50000, PlaybackService.instance.getPosition());
    }

    @Test
    public void failedTracksAreSkippedUntilEveryTrackHasFailed() throws Exception {
        HomeActivity home = TestApp.start().get();
        PlaybackService service = PlaybackService.instance;
        List<Track> tracks = localTracks(1);
        // A track the test expects to fail is put at index 0, ahead of one local track, so
        // playback must move on to index 1.
        tracks.add(0, missing("901"));
        home.playTracks(tracks, 0);
        assertTrue(AppHost.waitUntil(() -> service.isPlaying() && service.currentIndex == 1));

        // When every track fails, both ids end up in failedTrackIds. After a short sleep and an
        // idle, the service must stay on index 1 and not be playing.
        home.playTracks(new ArrayList<>(List.of(missing("901"), missing("902"))), 0);
        assertTrue(AppHost.waitUntil(() -> service.failedTrackIds.size() == 2));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, service.currentIndex);
        assertFalse(service.isPlaying());
    }

    @Test
    public void aCallNoisyAudioAndLostFocusPauseAndDestroyGivesUpFocus() throws Exception {
        HomeActivity home = TestApp.start().get();
        PlaybackService service = PlaybackService.instance;
        home.playTracks(localTracks(1), 0);
        assertTrue(AppHost.waitUntil(service::isPlaying));
        // A noisy-audio broadcast, a transient focus loss and a ringing call must each pause
        // playback, while regaining focus resumes it.
        home.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();
        assertFalse(service.isPlaying());
        service.handleAction(Action.PlayPause);
        assertTrue(service.isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        // The call state is set on the TelephonyManager shadow before the broadcast, so the
        // broadcast reports a ringing call.
        shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        home.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertFalse(service.isPlaying());
        // onDestroy must abandon audio focus with the service itself as the listener, which the
        // AudioManager shadow records.
        service.onDestroy();
        assertEquals(service, shadowOf((AudioManager) home.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aSkipWhileAStreamResolvesOrATrackPreparesPlaysOnlyTheNewTrack() throws Exception {
        HomeActivity home = streaming();
        PlaybackService service = PlaybackService.instance;
        List<Track> tracks = SoundCloudApi.searchTracks("love", 0, 2, false);
        // The queue becomes stream, local, stream. Two quick NextTrack calls from index 0 reach
        // index 2 while the earlier tracks may still be resolving or preparing.
        tracks.add(1, localTracks(1).get(0));
        home.playTracks(tracks, 0);
        service.handleAction(Action.NextTrack);
        service.handleAction(Action.NextTrack);
        assertTrue(AppHost.waitUntil(service::isPlaying));
        // Only the third track may end up current. After PlayPause, no earlier request may start
        // playback again, so waitUntil is expected to report false.
        assertEquals(tracks.get(2).id, service.currentTrack.id);
        service.handleAction(Action.PlayPause);
        assertFalse(AppHost.waitUntil(service::isPlaying));
    }

    @Test
    public void notificationButtonsSkipToggleAndClose() throws Exception {
        HomeActivity home = TestApp.start().get();
        PlaybackService service = PlaybackService.instance;
        // Starting at index 1 of three, the notification's previous button goes to index 0 and its
        // next button back to 1.
        home.playTracks(localTracks(3), 1);
        assertTrue(AppHost.waitUntil(service::isPlaying));
        tap(R.id.previous);
        assertEquals(0, service.currentIndex);
        tap(R.id.next);
        assertEquals(1, service.currentIndex);
        assertTrue(AppHost.waitUntil(service::isPlaying));
        tap(R.id.play_pause);
        assertFalse(service.isPlaying());
        tap(R.id.play_pause);
        assertTrue(service.isPlaying());
        // Close must pause playback, cancel notification 101 and take the service out of the
        // foreground.
        tap(R.id.close);
        assertFalse(service.isPlaying());
        assertNull(shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void theShareButtonSendsTheTitleAndLink() throws Exception {
        HomeActivity home = streaming();
        Track track = SoundCloudApi.searchTracks("love", 0, 1, false).get(0);
        home.playTracks(List.of(track), 0);
        // Tapping the player bar opens pager page 2, the LibraryFragment whose share button is
        // pressed next.
        home.findViewById(R.id.player_layout).performClick();
        View page = ((LibraryFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 2)).getView();
        page.findViewById(R.id.button_share).performClick();
        // The started activity carries, as EXTRA_INTENT, an ACTION_SEND with the track title as
        // subject and the permalink as text.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(track.title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(track.permalinkUrl, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The app started with the API's client id already known, as after a config fetch. */
    static HomeActivity streaming() throws Exception {
        HomeActivity home = TestApp.start().get();
        Settings.getInstance(home).setSoundClientId(MusicApiServer.CLIENT_ID);
        return home;
    }

    /** A tap on a button of the expanded notification, whose service intent Android then delivers. */
    static void tap(int button) {
        Context app = RuntimeEnvironment.getApplication();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        // bigContentView is the expanded layout that holds the buttons. Applying it into a
        // throwaway FrameLayout gives real views, so a click fires that button's intent, and the
        // idle afterwards lets the service act on it.
        n.bigContentView.apply(app, new FrameLayout(app)).findViewById(button).performClick();
        AppHost.startServices();
        ShadowLooper.idleMainLooper();
    }

    /** Local tracks of 200 s whose files MediaPlayer can play. */
    public static List<Track> localTracks(int count) {
        List<Track> tracks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String path = "/sdcard/Music/song" + i + ".mp3";
            // Registering the path with ShadowMediaPlayer lets the player open it, with a 200000
            // ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(200000, 0));
            // Tests compare against these titles ("Song i") and usernames ("Singer i"), and the
            // 200000 ms duration matches the registered media info.
            tracks.add(new Track("local_" + i, "Song " + i, "Singer " + i, "7", path, null, 0, 0, 200000, null, null));
        }
        return tracks;
    }

    private static Track missing(String id) {
        // The stream URL points at the app host's server for the given id and carries the current
        // client id. The tests expect playing this track to fail.
        return new Track(id, "Gone " + id, "Nobody", null, AppHost.server.baseUrl() + "/media/soundcloud:tracks:" + id
                + "/stream/hls?client_id=" + ClientIdProvider.getClientId(), null, 0, 0, 200000, null, null);
    }

    static View notificationView() {
        Context app = RuntimeEnvironment.getApplication();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        // contentView is the collapsed layout, inflated the same way as in tap.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
