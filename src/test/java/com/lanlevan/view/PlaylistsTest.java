/*
 * Covers the playlist flows: adding a home-list track to a named playlist in
 * AddTrackToPlaylistActivity, opening and deleting that playlist on MainFragment page 4, and
 * adding recents and favourites through PlaylistAddTrackActivity. Each test calls start, directly
 * or through addFromHomeRow, to fill the shared home, main and tracks fields before anything else.
 * Robolectric only records started activities, so the tests build each activity from the recorded
 * intent. They also hand the picker's result back to HomeActivity themselves. Playlist contents
 * are checked through HomeActivity.musicLibrary and HomeActivity.stateManager.
 */
package com.lanlevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.lanlevan.chart.SoundCloudApi;
import com.lanlevan.model.Playlist;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.Action;
import com.lanlevan.musicplayer.LibraryFragment;
import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    /**
     * These three fields are set by start, and every test reads them only after start has run.
     */
    private HomeActivity home;
    private MainFragment main;
    private List<Track> tracks;

    @Test
    public void rowPlaylistButtonOpensAddToPlaylistWhereANamedPlaylistGetsTheTrack() throws Exception {
        AddTrackToPlaylistActivity add = addFromHomeRow();
        assertEquals(tracks.get(0).id, add.getIntent().getStringExtra("trackId"));
        add.findViewById(R.id.done_button).performClick();
        // Pressing done with nothing selected shows the select tip and leaves the activity open.
        assertEquals(add.getString(R.string.playlist_select_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ListView playlists = create(add, "Road");
        // A blank name adds no playlist. create still passes because the list already holds Road,
        // and the library count of 1 confirms that nothing was added.
        create(add, " ");
        assertEquals(1, HomeActivity.musicLibrary.getPlaylists().size());
        // Selecting the single row is what lets done finish the activity and store the track.
        playlists.performItemClick(null, 0, 0);
        add.findViewById(R.id.done_button).performClick();

        assertTrue(add.isFinishing());
        String id = HomeActivity.musicLibrary.getPlaylists().get(0).id;
        // The link is checked in storage through stateManager, using the id the library holds, not
        // through the UI.
        assertEquals(tracks.get(0).id, HomeActivity.stateManager.queryPlaylistTracks(id).get(0).id);
    }

    @Test
    public void playlistMadeThereAppearsOpensToItsTracksAndIsDeleted() throws Exception {
        AddTrackToPlaylistActivity add = addFromHomeRow();
        create(add, "Road").performItemClick(null, 0, 0);
        add.findViewById(R.id.done_button).performClick();

        PlaylistWrapperFragment wrapper = openPlaylists();
        ListView list = wrapper.fragments.get(0).getView().findViewById(R.id.list);
        assertEquals("Road", ((Playlist) list.getItemAtPosition(0)).title);
        // A tap on the row's front view opens the playlist: the wrapper's pager moves to page 1,
        // its track list.
        row(list, 0).findViewById(R.id.front).performClick();
        assertEquals(1, wrapper.viewPager.getCurrentItem());
        ListView trackList = wrapper.fragments.get(1).getView().findViewById(R.id.track_list_view);
        assertEquals(tracks.get(0).id, ((Track) trackList.getItemAtPosition(0)).id);

        wrapper.viewPager.setCurrentItem(0);
        // The remove button sits on the row's back view and is clicked directly, so no swipe is
        // needed first.
        row(list, 0).findViewById(R.id.item_remove_button).performClick();
        assertEquals(0, list.getCount());
        assertTrue(HomeActivity.musicLibrary.getPlaylists().isEmpty());
    }

    @Test
    public void addSongsTicksARecentAndAFavouriteAndThePlaylistListsBoth() throws Exception {
        // This test plays tracks itself so they become recents. Page 2, the LibraryFragment,
        // supplies the favourites button.
        start();
        PlaybackService service = PlaybackService.instance;
        View page = ((LibraryFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 2)).getView();
        home.playTracks(tracks, 0);
        // Plays tracks 0, 1 and 2 in turn and favourites only 1 and 2, which gives three recents
        // and two favourites.
        for (int i = 0; i <= 2; i++) {
            if (i > 0) {
                Thread.sleep(1100);
                service.handleAction(Action.NextTrack);
            }
            String next = tracks.get(i).id;
            // The id is copied into an effectively final local so the lambda can use it.
            assertTrue(AppHost.waitUntil(() -> service.isPlaying() && next.equals(service.currentTrack.id)));
            if (i > 0)
                page.findViewById(R.id.add_to_favorites_button).performClick();
        }
        // The playlist is created straight in the library. As the only playlist it is row 0 in the
        // playlists list.
        HomeActivity.musicLibrary.createPlaylists(new ArrayList<>(Arrays.asList(new Playlist(null, "Mix", "0", null))));
        PlaylistWrapperFragment wrapper = openPlaylists();
        row(wrapper.fragments.get(0).getView().findViewById(R.id.list), 0).findViewById(R.id.front).performClick();
        wrapper.fragments.get(1).getView().findViewById(R.id.add_song_button).performClick();

        // The add-song button starts an activity for result. Robolectric only records the intent,
        // which carries the playlist title.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("Mix", request.intent.getStringExtra("playlistTitle"));
        PlaylistAddTrackActivity pick = Robolectric.buildActivity(PlaylistAddTrackActivity.class, request.intent).setup().get();
        ListView recents = pick.findViewById(R.id.pat_recents_list_view);
        ListView favourites = pick.findViewById(R.id.pat_favorites_list_view);
        // The picker fills both lists asynchronously, hence the wait for 3 recents and 2
        // favourites.
        assertTrue(AppHost.waitUntil(() -> recents.getCount() == 3 && favourites.getCount() == 2));
        // The order of recents is not asserted, so the row holding track 0 is searched for and
        // tapped.
        for (int i = 0; i < 3; i++)
            if (((Track) recents.getItemAtPosition(i)).id.equals(tracks.get(0).id))
                recents.performItemClick(null, i, i);
        // Before sorting, track 2 is expected at the top of favourites. Sorting by name is
        // expected to put track 1 first, and sorting by date to bring track 2 back.
        assertEquals(tracks.get(2).id, ((Track) favourites.getItemAtPosition(0)).id);
        favourites.performItemClick(null, 0, 0);
        pick.findViewById(R.id.pat_sort_name_button).performClick();
        assertTrue(AppHost.waitUntil(() -> ((Track) favourites.getItemAtPosition(0)).id.equals(tracks.get(1).id)));
        pick.findViewById(R.id.pat_sort_date_button).performClick();
        assertTrue(AppHost.waitUntil(() -> ((Track) favourites.getItemAtPosition(0)).id.equals(tracks.get(2).id)));
        pick.findViewById(R.id.done_button).performClick();

        // Delivers the picker's result to HomeActivity as Android would on return. The same
        // request intent is passed so the recorded request code matches.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        ShadowLooper.idleMainLooper();
        ListView trackList = wrapper.fragments.get(1).getView().findViewById(R.id.track_list_view);
        // The two picked tracks, track 0 from recents and track 2 from favourites, end up in the
        // playlist.
        assertEquals(2, trackList.getCount());
    }

    /**
     * Must run first in every test: it launches the app through TestApp, takes MainFragment from
     * page 1 of the outer pager and fetches three tracks for the query love.
     */
    private void start() throws Exception {
        home = TestApp.start().get();
        main = (MainFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 1);
        tracks = SoundCloudApi.searchTracks("love", 0, 3, false);
    }

    /**
     * Plays the tracks so the home list shows track 0, then taps that row's playlist button. The
     * activity it starts is built from the recorded intent and returned after setup.
     */
    private AddTrackToPlaylistActivity addFromHomeRow() throws Exception {
        start();
        main.viewPager.setCurrentItem(0);
        ListView list = main.fragments.get(0).getView().findViewById(R.id.list);
        home.playTracks(tracks, 0);
        assertTrue(AppHost.waitUntil(() -> list.getCount() == 1));
        row(list, 0).findViewById(R.id.playlist_add).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(AddTrackToPlaylistActivity.class, intent).setup().get();
    }

    /**
     * Opens the new-playlist dialog from the menu view, types name into the dialog's EditText and
     * confirms. The wait only checks for exactly one row, so a second distinct name would make it
     * time out and fail.
     */
    private static ListView create(Activity add, String name) {
        add.findViewById(R.id.add_playlist_menu).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView playlists = add.findViewById(R.id.playlist_list_view);
        assertTrue(AppHost.waitUntil(() -> playlists.getCount() == 1));
        return playlists;
    }

    /**
     * Page 4 of MainFragment holds the playlist wrapper. Idling lets its fragments create their
     * views before they are used.
     */
    private PlaylistWrapperFragment openPlaylists() {
        main.viewPager.setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        return (PlaylistWrapperFragment) main.fragments.get(4);
    }

    private static View row(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition. A row that is off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
