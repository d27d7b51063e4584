/*
 * Exercises PlaylistStore together with TrackStore on one database. It creates a playlist, links
 * tracks to it both as objects and by id, and reads back the title, count and artwork. It then
 * unlinks a track and deletes the playlist.
 */
package com.lanlevan.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanlevan.TestApp;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistStoreTest {

    @Test
    public void playlistsLinkCountListAndDropTracks() throws Exception {
        TestApp.reset();
        Context app = RuntimeEnvironment.getApplication();
        PlaylistStore store = new PlaylistStore(app);
        TrackStore tracks = new TrackStore(app);
        store.createPlaylists(Collections.singletonList(new Playlist(null, "Road", "0", null)));
        // The store assigns the id, so it is read back instead of being taken from the Playlist
        // passed in.
        String id = store.getPlaylists().get(0).id;

        store.addTracks(Collections.singletonList(StoreRulesTest.track("a")), id);
        tracks.updateTracks(Collections.singletonList(StoreRulesTest.track("b")));
        // ghost has no track row, which is why the count below is 2, for a and b only.
        store.addTrackIds(Arrays.asList("b", "ghost"), id);
        Playlist listed = store.getPlaylists().get(0);
        assertEquals("Road", listed.title);
        assertEquals("2", listed.trackCount);
        assertEquals("http://art/a", listed.artworkUrl);
        assertEquals(2, tracks.queryPlaylistTracks(id).size());

        store.removeTracks(Collections.singletonList("a"), id);
        // After a is removed, b is the only track left in the playlist.
        assertEquals("b", tracks.queryPlaylistTracks(id).get(0).id);
        assertEquals("1", store.getPlaylists().get(0).trackCount);
        store.deletePlaylists(Collections.singletonList(id));
        assertTrue(store.getPlaylists().isEmpty());
        // Once the playlist is deleted, no tracks are linked under its id.
        assertTrue(tracks.queryPlaylistTracks(id).isEmpty());
    }
}
