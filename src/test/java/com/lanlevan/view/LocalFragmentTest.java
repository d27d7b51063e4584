/*
 * Exercises the local-files page, MainFragment page 3, in two cases. With storage permission
 * granted, a row inserted into the media store appears in the list, and tapping it plays that
 * row's streamUrl through ShadowMediaPlayer. Without the permission, opening the page requests it,
 * and a denial marks the ask as suppressed in Settings. The next visit to the page then shows a
 * toast instead of asking again.
 */
package com.lanlevan.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.widget.ListView;

import com.lanlevan.AppHost;
import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;
import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;
import com.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LocalFragmentTest {
    /**
     * The only permission the tests grant or expect to be requested.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void aLocalRowPlaysItsFileThroughMediaPlayer() throws Exception {
        HomeActivity home = TestApp.start().get();
        // Granted before the page is opened, so this test never reaches the request path that the
        // second test covers.
        shadowOf(home.getApplication()).grantPermissions(STORAGE);
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.DISPLAY_NAME, "harbour.mp3");
        song.put(MediaStore.Audio.Media.TITLE, "Harbour Song");
        song.put(MediaStore.Audio.Media.ARTIST, "Ada");
        song.put(MediaStore.Audio.Media.DURATION, 200000);
        song.put(MediaStore.Audio.Media.ALBUM_ID, 7);
        // Robolectric's content resolver keeps this row, and the page's query is expected to
        // return it as its only entry. The duration matches the media info registered below.
        home.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);

        MainFragment main = (MainFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 1);
        main.viewPager.setCurrentItem(3);
        // Runs posted main-thread work so the page's view and list adapter are in place before
        // findViewById.
        ShadowLooper.idleMainLooper();
        ListView list = main.fragments.get(3).getView().findViewById(R.id.local_list_view);
        assertEquals(1, list.getAdapter().getCount());
        String path = ((TrackListAdapter) list.getAdapter()).getItem(0).streamUrl;
        // ShadowMediaPlayer fails to prepare a data source it has no info for. So the row's path
        // is registered first, with a 200000 ms duration and a 0 ms preparation delay, before the
        // tap.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(200000, 0));
        list.performItemClick(null, 0, 0);
        assertTrue(AppHost.waitUntil(PlaybackService.instance::isPlaying));
        assertEquals("Harbour Song", PlaybackService.instance.currentTrack.title);
    }

    @Test
    public void withoutStorageTheTabAsksAndAFinalDenialLaterShowsAHint() throws Exception {
        HomeActivity home = TestApp.start().get();
        MainFragment main = (MainFragment) home.viewPager.getAdapter().instantiateItem(home.viewPager, 1);
        main.viewPager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, asked.requestedPermissions);
        // Feeds a denial back to the activity with the same request code and permissions. Settings
        // is then expected to record that no further request should be made.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Settings.getInstance(home).isStoragePermissionAskSuppressed());

        // Leaving for page 2 and returning runs the page's selection handling again. This time it
        // takes the suppressed path and shows a toast instead of a request.
        main.viewPager.setCurrentItem(2);
        main.viewPager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        assertEquals("Please give us sdcard storage read permission", ShadowToast.getTextOfLatestToast());
    }
}
