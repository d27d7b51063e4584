/*
 * Favorites chart tracks with each row's heart and then removes them again. It checks the heart
 * image, the stored favorite times, the favorites tab's newest-first order and each of the three
 * ways a favorite is removed.
 */
package com.lanlevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.lanlevan.model.PlayerTrackStore;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void heartOnChartRowFavoritesNewestFirstAndEachWayRemovesIt() throws Exception {
        HomeActivity home = TestApp.start().get();
        MainFragment main = (MainFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 1);
        View genres = main.fragments.get(2).getView();
        ((ListView) genres.findViewById(R.id.channel_list)).performItemClick(null, 0, 0);
        ListView chart = genres.findViewById(R.id.list);
        assertTrue(AppHost.waitUntil(() -> chart.getAdapter().getCount() >= 3));
        ListAdapter rows = chart.getAdapter();
        // The chart's source tracks are set as the queue, so PlayerTrackStore holds them before
        // any heart is pressed.
        PlaybackService.instance.setPlaylist(((CappedTrackListAdapter) rows).getSourceTracks(), 0);

        View heart0 = rows.getView(0, null, chart).findViewById(R.id.fav_add);
        heart0.performClick();
        rows.getView(1, null, chart).findViewById(R.id.fav_add).performClick();
        // Leaving more than a second between the second and third hearts makes row 2 the newest
        // favorite.
        Thread.sleep(1100);
        rows.getView(2, null, chart).findViewById(R.id.fav_add).performClick();
        for (int i = 0; i < 3; i++) {
            ImageView heart = rows.getView(i, null, chart).findViewById(R.id.fav_add);
            // Fresh row views are built for this check, so the heart image comes from stored state
            // rather than from a click on that same view.
            assertEquals(R.drawable.fav_anim, shadowOf(heart.getDrawable()).getCreatedFromResId());
        }
        String newest = ((Track) rows.getItem(2)).id;
        int stamped = 0;
        // Every queued track with an addFavoritesTime counts, and all three must be stamped.
        for (Track queued : new PlayerTrackStore(home).queryTracks(null, null))
            stamped += queued.addFavoritesTime == null ? 0 : 1;
        assertEquals(3, stamped);

        // Inner page 1 is the FavoritesFragment; idling lets it load its list.
        main.viewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        FavoritesFragment tab = (FavoritesFragment) main.fragments.get(1);
        List<Track> listed = tab.adapter.getTracks();
        assertEquals(3, listed.size());
        assertEquals(newest, listed.get(0).id);

        // Clicking the same heart view again unfavorites row 0 and leaves 2. The delete button and
        // then item_remove_button on the first row each remove one more, ending at 0.
        heart0.performClick();
        tab.updateTrackList();
        assertEquals(2, tab.adapter.getTracks().size());
        tab.adapter.getView(0, null, tab.listView).findViewById(R.id.delete).performClick();
        tab.adapter.getView(0, null, tab.listView).findViewById(R.id.item_remove_button).performClick();
        assertEquals(0, tab.adapter.getTracks().size());
        assertEquals(0, HomeActivity.stateManager.getRecentFavorites(true).size());
    }
}
