/*
 * Walks the back key through the app's nested pagers: from search back to the main page, from an
 * opened genre back to its list, from a playlist's detail page back to the playlist list, and
 * finally out to the launcher. Every press goes through the back helper, which drains the main
 * looper so that posted work settles before the next assertion.
 */
package com.lanlevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.lanlevan.model.Playlist;
import com.lanlevan.view.MainFragment;
import com.lanlevan.view.PlaylistWrapperFragment;
import com.musicstreaming.lanlevan.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
    private HomeActivity home;

    @Test
    public void backReturnsHomeThenToGenresAndPlaylistsThenToTheLauncher() throws Exception {
        home = TestApp.start().get();
        // instantiateItem returns the fragment already attached at page 1, which gives the test
        // the main fragment's inner pager and fragment list.
        MainFragment main = (MainFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 1);
        home.searchClicked(null);
        assertEquals(0, home.viewPager.getCurrentItem());
        back();
        assertEquals(1, home.viewPager.getCurrentItem());
        // Back pressed after a tap on the player layout still lands on page 1.
        home.findViewById(R.id.player_layout).performClick();
        back();
        assertEquals(1, home.viewPager.getCurrentItem());

        // Inner page 2 holds the genre list. Clicking its first row opens that genre, and after
        // back the list must be visible again.
        View genres = main.fragments.get(2).getView();
        ((ListView) genres.findViewById(R.id.channel_list)).performItemClick(null, 0, 0);
        back();
        assertEquals(View.VISIBLE, genres.findViewById(R.id.channel_list).getVisibility());

        // A playlist is created before moving to inner page 4 so that its list has a row to click.
        HomeActivity.musicLibrary.createPlaylists(new ArrayList<>(Arrays.asList(new Playlist(null, "Road", "0", null))));
        main.viewPager.setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        PlaylistWrapperFragment wrapper = (PlaylistWrapperFragment) main.fragments.get(4);
        ((ListView) wrapper.fragments.get(0).getView().findViewById(R.id.list)).getChildAt(0).findViewById(R.id.front).performClick();
        assertEquals(1, wrapper.viewPager.getCurrentItem());
        back();
        assertEquals(0, wrapper.viewPager.getCurrentItem());
        // Back handled inside the playlist pager starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        back();
        // With nothing left to step back through, back starts a home-category intent that leaves
        // the app for the launcher, and the outer pager stays on page 1.
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(1, home.viewPager.getCurrentItem());
    }

    private void back() {
        // onKeyDown must report the back key as consumed on every press.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
    }
}
