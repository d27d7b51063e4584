/*
 * Checks what a fresh launch shows: the outer pager on its main page, the inner pager on the
 * genres tab, exactly one tab per section title, the genre list in sorted order, and a running
 * playback service.
 */
package com.lanlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import com.lanlevan.chart.ChartRepository;
import com.lanlevan.musicplayer.PlaybackService;
import com.lanlevan.view.MainFragment;
import com.musicstreaming.lanlevan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void aFreshStartShowsTheTabsTheSortedGenresAndRunsTheService() throws Exception {
        HomeActivity home = TestApp.start().get();

        assertEquals(1, home.viewPager.getCurrentItem());
        MainFragment main = (MainFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 1);
        // Inner page 2 is Genres, the third of the five titles checked below.
        assertEquals(2, main.viewPager.getCurrentItem());
        for (String title : new String[]{"Home", "Favorites", "Genres", "Local", "Playlists"}) {
            ArrayList<View> found = new ArrayList<>();
            home.findViewById(R.id.magic_indicator).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            // One match per title, so no tab label is missing or duplicated.
            assertEquals(title, 1, found.size());
        }
        ListView genres = home.findViewById(R.id.channel_list);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < genres.getAdapter().getCount(); i++)
            shown.add(genres.getAdapter().getItem(i));
        // A TreeSet gives the known genre names in natural order, and that list must equal the
        // adapter's items in order.
        assertEquals(new ArrayList<Object>(new TreeSet<>(ChartRepository.knownGenres.keySet())), shown);
        // A non-null static instance shows that the service was started during the launch.
        assertNotNull(PlaybackService.instance);
    }
}
