/*
 * Runs a search for love on the search page, page 0 of the outer pager, and checks how the results
 * page in. HomeActivity's search button switches to that page. The fragment's own search button
 * then loads 26 matches, of which the adapter shows 12. Scrolling to the end loads more in steps,
 * to 24 and then all 26, and the footer is hidden once everything is shown.
 */
package com.lanlevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.lanlevan.model.Track;
import com.musicstreaming.lanlevan.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    @Test
    public void searchListsMatchingTracksAndScrollingShowsEveryMatch() throws Exception {
        HomeActivity home = TestApp.start().get();
        home.findViewById(R.id.search).performClick();
        assertEquals(0, home.viewPager.getCurrentItem());
        SearchFragment search = (SearchFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 0);

        ((EditText) search.getView().findViewById(R.id.search_text)).setText("love");
        search.getView().findViewById(R.id.search).performClick();
        assertTrue(AppHost.waitUntil(() -> search.adapter.getCount() == 12));
        // All 26 matches are kept as source tracks while only the first 12 are shown.
        assertEquals(26, search.adapter.getSourceTracks().size());
        for (Track track : search.adapter.getSourceTracks())
            assertTrue((track.title + track.username).toLowerCase().contains("love"));

        ListView list = search.listView;
        assertEquals(2, list.getFooterViewsCount());
        for (int shown : new int[] {24, 26}) {
            list.smoothScrollToPosition(list.getCount() - 1);
            // Advances the main looper clock in 100 ms steps, up to 5 s, until the adapter reaches
            // the expected count.
            for (int i = 0; i < 50 && search.adapter.getCount() < shown; i++)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(shown, search.adapter.getCount());
            // The footer stays visible at 24 and goes away at 26, when nothing is left to load.
            assertEquals(shown == 26 ? View.GONE : View.VISIBLE, search.footerView.getVisibility());
        }
    }
}
