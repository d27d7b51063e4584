/*
 * Checks the tab titles in HomeActivity's magic_indicator. Genres starts out in title_orange.
 * Tapping Favorites selects MainFragment's page 1 and moves the orange to it, while Genres goes
 * back to title_normal.
 */
package com.lanlevan.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.musicstreaming.lanlevan.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Test
    public void tappingATabTitleShowsItsPageInTheSelectedColour() throws Exception {
        HomeActivity home = TestApp.start().get();
        MainFragment main = (MainFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 1);
        TextView favorites = title(home, "Favorites");
        TextView genres = title(home, "Genres");
        assertEquals(home.getColor(R.color.title_orange), genres.getCurrentTextColor());

        favorites.performClick();

        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(home.getColor(R.color.title_orange), favorites.getCurrentTextColor());
        assertEquals(home.getColor(R.color.title_normal), genres.getCurrentTextColor());
    }

    /**
     * Finds a tab title by its text and takes the first match. A missing title fails with
     * IndexOutOfBoundsException.
     */
    private static TextView title(HomeActivity home, String text) {
        ArrayList<View> found = new ArrayList<>();
        home.findViewById(R.id.magic_indicator).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }
}
