/*
 * Puts three tracks, and one playlist holding them, straight into TrackStore and PlaylistStore
 * before launch. It then checks two SwipeListView lists: the favourites page, MainFragment page 1,
 * and the opened playlist, wrapper page 1. In each, tapping a row's front view starts playback
 * from that row in a playlist matching the list. A leftward swipe on a row reveals its remove
 * button, which deletes the row.
 */
package com.lanlevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.lanlevan.chart.SoundCloudApi;
import com.lanlevan.model.Playlist;
import com.lanlevan.model.PlaylistStore;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackStore;
import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SwipeListsTest {
    @Test
    public void aTapPlaysFromTheRowAndASwipeRevealsItsRemoveButton() throws Exception {
        // Resets and points at the server by hand, instead of TestApp.start, so the stores are
        // filled before HomeActivity reads them.
        TestApp.reset();
        AppHost.pointAtServer();
        List<Track> tracks = SoundCloudApi.searchTracks("love", 0, 3, false);
        // The favourites page is expected to list exactly these three saved tracks.
        new TrackStore(RuntimeEnvironment.getApplication()).saveTracks(tracks);
        PlaylistStore playlists = new PlaylistStore(RuntimeEnvironment.getApplication());
        Playlist mix = new Playlist();
        mix.title = "Mix";
        playlists.createPlaylists(Collections.singletonList(mix));
        // The playlist's id is read back from the store after creation, not taken from mix.
        playlists.addTracks(tracks, playlists.getPlaylists().get(0).id);
        HomeActivity home = AppHost.launch().get();
        MainFragment main = (MainFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 1);

        main.viewPager.setCurrentItem(1);
        tapThenSwipeRemove(((FavoritesFragment) main.fragments.get(1)).listView);

        main.viewPager.setCurrentItem(4);
        PlaylistWrapperFragment wrapper = (PlaylistWrapperFragment) main.fragments.get(4);
        ShadowLooper.idleMainLooper();
        ((PlaylistsFragment) wrapper.fragments.get(0)).listView.getChildAt(0).findViewById(R.id.front).performClick();
        tapThenSwipeRemove(((PlaylistFragment) wrapper.fragments.get(1)).listView);
    }

    /**
     * Expects exactly three rows: row 1 is tapped and row 0 swiped and removed, which leaves two.
     */
    private static void tapThenSwipeRemove(SwipeListView list) {
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getCount());
        list.getChildAt(1).findViewById(R.id.front).performClick();
        assertEquals(1, PlaybackService.instance.currentIndex);
        // The playing list holds the adapter's items in order, so the tapped row's item sits at
        // index 1.
        assertEquals(list.getAdapter().getItem(1), PlaybackService.instance.playlist.get(1));

        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // The swipe runs along the row's vertical middle so pointToPosition finds row 0.
        int y = row.getTop() + row.getHeight() / 2;
        // Presses 10 px from the right edge and moves to x 10: a horizontal drag well past the
        // touch slop with no vertical change. SwipeListView takes it as a left swipe that opens
        // the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        ShadowLooper.idleMainLooper();
        // An open row's front view has a negative translation.
        assertTrue(list.getChildAt(0).findViewById(R.id.front).getTranslationX() < 0);
        list.getChildAt(0).findViewById(R.id.item_remove_button).performClick();
        assertEquals(2, list.getCount());
    }
}
