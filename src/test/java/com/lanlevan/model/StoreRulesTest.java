/*
 * Tests the track store's rules: which tracks the chart filter blocks, how history and favourites
 * are ordered, how far history is trimmed, and which rows the orphan cleanup keeps.
 * referencedTracks prepares three played tracks, each held by one kind of reference: a favourite,
 * the player queue, or a playlist link.
 */
package com.lanlevan.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lanlevan.TestApp;
import com.lanlevan.chart.ChartRepository;
import com.util.Settings;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {
    /**
     * One id for each kind of reference a track can have.
     */
    private static final List<String> REFERENCED = Arrays.asList("fav", "queued", "linked");

    @Test
    public void blockedByKeywordInTitleOrUsernameUserFilterOrLength() throws Exception {
        TestApp.reset();
        // Filter keywords are separated by --, so this sets two: Night Drive and Quiet Hour.
        Settings.getInstance(RuntimeEnvironment.getApplication()).setFilterSongs("Night Drive--Quiet Hour");
        Track track = track("1");
        // Track 1 has title Song 1, user Band and a duration of 200000 ms, so nothing blocks it.
        assertFalse(ChartRepository.isBlocked(track));
        track.title = "Genesis (Live)";
        // Genesis is blocked although it is not in the filter setting, and it matches inside a
        // longer title.
        assertTrue(ChartRepository.isBlocked(track));
        track = track("2");
        track.username = "the genesis band";
        // The same keyword in the username also blocks, here in lower case.
        assertTrue(ChartRepository.isBlocked(track));
        track = track("3");
        track.title = "A quiet hour";
        // User keywords match regardless of case, so Quiet Hour blocks A quiet hour.
        assertTrue(ChartRepository.isBlocked(track));
        track = track("4");
        track.duration = 89999;
        // 89999 ms is blocked while the default 200000 ms is not, so short tracks are filtered.
        assertTrue(ChartRepository.isBlocked(track));
        Settings.getInstance(RuntimeEnvironment.getApplication()).setFilterSongs("");
        // With the filter emptied, an ordinary track passes.
        assertFalse(ChartRepository.isBlocked(track("5")));
    }

    @Test
    public void historyAndFavouritesRankByDateAndTime() throws Exception {
        TestApp.reset();
        TrackStore store = new TrackStore(RuntimeEnvironment.getApplication());
        store.markPlayed(track("yesterday"));
        store.saveTracks(Collections.singletonList(track("yesterday")));
        // That play and favourite move to the day before, an hour later in the day.
        MusicDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "UPDATE t_track SET lastPlayTime = datetime(lastPlayTime, '-23 hours'), addFavoritesTime = datetime(addFavoritesTime, '-23 hours')");
        store.markPlayed(track("today"));
        store.saveTracks(Collections.singletonList(track("today")));
        List<Track> played = store.getRecentlyPlayed();
        // The newest play time is text beginning with today's UTC date.
        assertTrue(played.get(0).lastPlayTime.startsWith(LocalDate.now(ZoneOffset.UTC).toString()));
        // The yesterday rows sit an hour later in the day than today's, so ranking by time of day
        // alone would put them first. The expected order shows that the date is compared first.
        assertEquals(Arrays.asList("today", "yesterday"), ids(played));
        assertEquals(Arrays.asList("today", "yesterday"), ids(store.getRecentFavorites(true)));
    }

    @Test
    public void historyTrimKeeps299AndNeverTouchesReferencedTracks() throws Exception {
        Context app = referencedTracks();
        TrackStore store = new TrackStore(app);
        // 301 plays in addition to the three referenced tracks.
        for (int i = 0; i < 301; i++)
            store.markPlayed(track("h" + i));
        store.trimHistory();
        // Unfavourited history is cut to 299 entries.
        assertEquals(299, store.getRecentUnfavorited().size());
        // 302 is the 299 kept plus the three referenced tracks, whose play times the trim leaves
        // in place.
        assertEquals(302, count("lastPlayTime IS NOT NULL"));
    }

    @Test
    public void deleteOrphansKeepsFavouriteQueuedAndLinkedTracks() throws Exception {
        Context app = referencedTracks();
        TrackStore store = new TrackStore(app);
        store.updateTracks(Collections.singletonList(track("orphan")));
        // Clearing the referenced tracks' play times means only their references can keep them
        // from being deleted.
        store.clearLastPlayed(REFERENCED);
        store.deleteOrphans();
        // The orphan has no reference, so it is gone, while each referenced track remains.
        assertEquals(0, count("id = 'orphan'"));
        assertEquals(3, count("id IN ('fav', 'queued', 'linked')"));
    }

    private static Context referencedTracks() throws Exception {
        TestApp.reset();
        Context app = RuntimeEnvironment.getApplication();
        TrackStore store = new TrackStore(app);
        for (String id : REFERENCED)
            store.markPlayed(track(id));
        store.saveTracks(Collections.singletonList(track("fav")));
        // replaceAll sets the player queue to this single track.
        new PlayerTrackStore(app).replaceAll(Collections.singletonList(track("queued")));
        // Links the id to playlist 1 without first creating a playlist row.
        new PlaylistStore(app).addTrackIds(Collections.singletonList("linked"), "1");
        return app;
    }

    private static long count(String where) {
        // Counts the rows of t_track that match a raw SQL where clause.
        SQLiteDatabase db = MusicDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, "t_track", where);
    }

    private static List<String> ids(List<Track> tracks) {
        return tracks.stream().map(track -> track.id).collect(Collectors.toList());
    }

    static Track track(String id) {
        return new Track(id, "Song " + id, "Band", "http://art/" + id, null, null, 1, 1, 200000, null, null);
    }
}
