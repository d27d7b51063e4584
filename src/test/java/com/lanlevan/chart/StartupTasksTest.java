/*
 * Seeds the track table directly, then launches the app and checks that start-up trims the play
 * history and deletes rows that nothing refers to, while keeping a favourite.
 */
package com.lanlevan.chart;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lanlevan.AppHost;
import com.lanlevan.TestApp;
import com.lanlevan.model.MusicDbHelper;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackStore;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTasksTest {

    @Test
    public void startTrimsLongHistoryAndDeletesUnreferencedRows() throws Exception {
        TestApp.reset();
        TrackStore store = new TrackStore(RuntimeEnvironment.getApplication());
        // 310 played tracks, more than the history that start-up keeps.
        for (int i = 0; i < 310; i++)
            store.markPlayed(track("h" + i));
        // A track that was stored but never played, favourited or linked; this is the row expected
        // to be deleted.
        store.updateTracks(Collections.singletonList(track("orphan")));
        store.saveTracks(Collections.singletonList(track("favourite")));

        AppHost.pointAtServer();
        AppHost.launch();
        SQLiteDatabase db = MusicDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // 299 played rows remain after the trim.
        assertEquals(299, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM t_track WHERE lastPlayTime IS NOT NULL", null));
        // 300 rows in total: the 299 played rows plus the favourite, which was never played. The
        // orphan and the 11 oldest history rows are gone.
        assertEquals(300, DatabaseUtils.queryNumEntries(db, "t_track"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "t_track", "id = ?", new String[]{"favourite"}));
    }

    private static Track track(String id) {
        return new Track(id, "Song " + id, "Band", null, null, null, 1, 1, 200000, null, null);
    }
}
