/*
 * Exercises the genres page. Tapping a genre loads its chart from the app host's server into the
 * capped track list, and pull-to-refresh reloads it. Back returns to the genre list, a stopped
 * server shows a network toast, and a relaunched activity reloads the genre that is still chosen.
 */
package com.lanlevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.lanlevan.model.Track;
import com.musicstreaming.lanlevan.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GenresFragmentTest {
    @Test
    public void tappingAGenreListsItsChartTracks() throws Exception {
        HomeActivity home = TestApp.start().get();
        View genres = genres(home);
        ListView genreList = genres.findViewById(R.id.channel_list);
        SwipeRefreshLayout refresh = genres.findViewById(R.id.swipe_refresh_layout);
        CappedTrackListAdapter tracks = (CappedTrackListAdapter) ((ListView) genres.findViewById(R.id.list)).getAdapter();

        tap(genreList, "Pop");
        assertTrue(AppHost.waitUntil(() -> !refresh.isRefreshing()));
        // The Pop chart on the server holds exactly these three titles, in this order.
        assertEquals(List.of("Love Runs Deep", "Neon Love Letters", "Midnight Carousel"), titles(tracks.getTracks()));

        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on that listener stands in for a pull, and the list must still hold 3 tracks afterwards.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(AppHost.waitUntil(() -> !refresh.isRefreshing()));
        assertEquals(3, tracks.getCount());

        // Back hides the refresh layout that wraps the track list and shows the genre list again.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, genreList.getVisibility());
        assertEquals(View.GONE, refresh.getVisibility());

        // With the server stopped and the reference cleared, loading Rock fails; refreshing still
        // ends and the toast asks the user to check the network.
        AppHost.server.stop();
        AppHost.server = null;
        tap(genreList, "Rock");
        assertTrue(AppHost.waitUntil(() -> !refresh.isRefreshing()));
        assertEquals("Please check your network, and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRelaunchedScreenLoadsTheGenreStillChosen() throws Exception {
        ActivityController<HomeActivity> first = TestApp.start();
        tap(genres(first.get()).findViewById(R.id.channel_list), "Pop");
        // The first activity is fully torn down before AppHost.launch starts a new one, so the
        // chosen genre must come from stored state.
        first.pause().stop().destroy();
        View genres = genres(AppHost.launch().get());
        ListView list = genres.findViewById(R.id.list);
        // The new screen must open on the track list rather than the genre list and load Pop's 3
        // tracks.
        assertEquals(View.VISIBLE, genres.findViewById(R.id.swipe_refresh_layout).getVisibility());
        assertTrue(AppHost.waitUntil(() -> list.getAdapter().getCount() == 3));
    }

    private static View genres(HomeActivity home) {
        MainFragment main = (MainFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 1);
        return main.fragments.get(2).getView();
    }

    private static void tap(ListView list, String item) {
        // Clicks every row whose item equals the given text; nothing happens when no row matches.
        for (int i = 0; i < list.getCount(); i++)
            if (item.equals(list.getItemAtPosition(i)))
                list.performItemClick(null, i, i);
    }

    private static List<String> titles(List<Track> tracks) {
        List<String> titles = new ArrayList<>();
        // Keeps the adapter's order, so the comparison checks both the titles and their order.
        for (Track track : tracks)
            titles.add(track.title);
        return titles;
    }
}
