/*
 * Checks three things about search. An empty query is refused. A pull-to-refresh gesture runs the
 * search as the button does. Tapping the first result row plays it, with the whole result set as
 * the playlist. The refresh state is found by looking for a view whose text is Refreshing inside
 * refreshLayout, and pull fakes the gesture with synthetic touch events.
 */
package com.lanlevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchListTest {
    @Test
    public void searchRunsOnButtonAndPullAndTheFirstRowPlaysTheFirstResult() throws Exception {
        HomeActivity home = TestApp.start().get();
        SearchFragment search = (SearchFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 0);

        search.getView().findViewById(R.id.search).performClick();
        // With no text, a toast asks for input and no refresh starts.
        assertEquals("Please input song name or artist name first!", ShadowToast.getTextOfLatestToast());
        assertTrue(refreshingViews(search).isEmpty());

        search.searchText.setText("love");
        pull(search.refreshLayout);
        // The search counts as done only when results have arrived and the Refreshing text is
        // gone.
        assertTrue(AppHost.waitUntil(() -> search.adapter.getCount() > 0 && refreshingViews(search).isEmpty()));
        Track first = search.adapter.getTracks().get(0);
        ShadowLooper.idleMainLooper();
        // List position 1 is expected to be the adapter's track 0, one row ahead of it. Idling
        // beforehand makes sure the child views exist.
        search.listView.performItemClick(search.listView.getChildAt(1), 1, 1);

        assertEquals(first.id, PlaybackService.instance.currentTrack.id);
        // The playlist is the full source list, not just the rows shown.
        assertEquals(search.adapter.getSourceTracks(), PlaybackService.instance.playlist);
    }

    private static ArrayList<View> refreshingViews(SearchFragment search) {
        ArrayList<View> found = new ArrayList<>();
        search.refreshLayout.findViewsWithText(found, "Refreshing", View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static void pull(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // A press at x 100, y 10, then a move and release at y 400, all with one timestamp: a
            // 390 px downward drag from near the top.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, action == MotionEvent.ACTION_DOWN ? 10 : 400, 0));
        }
    }
}
