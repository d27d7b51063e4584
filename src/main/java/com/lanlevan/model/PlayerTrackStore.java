/*
 * Keeps the tracks queued in the player as a separate copy in t_player_track. replaceAll swaps the
 * whole queue in one transaction and copies each track's play and favorite times from t_track.
 * queryAll and queryTracks read the queue back, and queryTracks drops tracks that
 * ChartRepository.isBlocked rejects. Every method first checks that the shared database is still
 * open, because a close() from any store closes the one object the helper hands out.
 */
package com.lanlevan.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlevan.chart.ChartRepository;

import java.util.ArrayList;
import java.util.List;

public class PlayerTrackStore {

    private MusicDbHelper dbHelper;
    private SQLiteDatabase database;

    public PlayerTrackStore(Context context) {
        this.dbHelper = MusicDbHelper.getInstance(context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    public void clear() {
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();
        this.database.execSQL("delete from t_player_track");
    }

    public List<Track> queryTracks(String sql,
                                   String[] selectionArgs) {
        // getWritableDatabase returns the helper's cached object while it is open, and a new one
        // after another store has closed it.
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();
        ArrayList<Track> tracks = new ArrayList<>();
        Cursor cursor;
        // A null sql falls back to every queued row. Any other query must return all eleven
        // columns under these names, because getColumnIndex gives -1 for a missing one.
        if (sql == null)
            cursor = queryAll();
        else
            cursor = this.database.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            Track track = new Track();
            track.id = cursor.getString(cursor
                    .getColumnIndex("id"));
            track.title = cursor.getString(cursor
                    .getColumnIndex("title"));
            track.username = cursor.getString(cursor
                    .getColumnIndex("username"));
            track.artworkUrl = cursor.getString(cursor
                    .getColumnIndex("artworkUrl"));
            track.streamUrl = cursor.getString(cursor
                    .getColumnIndex("streamUrl"));
            track.permalinkUrl = cursor.getString(cursor
                    .getColumnIndex("permalinkUrl"));
            track.playbackCount = cursor.getLong(cursor
                    .getColumnIndex("playbackCount"));
            track.likesCount = cursor.getLong(cursor
                    .getColumnIndex("likesCount"));
            track.duration = cursor.getLong(cursor
                    .getColumnIndex("duration"));
            track.lastPlayTime = cursor.getString(cursor
                    .getColumnIndex("lastPlayTime"));
            track.addFavoritesTime = cursor.getString(cursor
                    .getColumnIndex("addFavoritesTime"));
            // Blocked tracks are skipped, so the list can be shorter than the number of rows read.
            if (!ChartRepository.isBlocked(track))
                tracks.add(track);
        }
        cursor.close();
        return tracks;
    }

    /**
     * The caller owns the returned cursor and must close it; queryTracks closes it when it uses
     * this method.
     */
    public Cursor queryAll() {
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();
        return this.database.rawQuery("SELECT * FROM t_player_track", null);
    }

    public void replaceAll(List<Track> tracks) {
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();
        this.database.beginTransaction();
        // The delete runs inside the transaction, so if any insert fails the old queue is rolled
        // back along with the new rows.
        this.database.execSQL("delete from t_player_track");
        try {
            for (Track track : tracks) {
                // The two subselects read t_track before the row is written. A track already
                // stored there brings its lastPlayTime and addFavoritesTime, and one not stored
                // gets NULL for both.
                this.database
                        .execSQL(
                                "INSERT OR REPLACE INTO t_player_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))",
                                new Object[]{track.id,
                                        track.title, track.username,
                                        track.artworkUrl, track.streamUrl,
                                        track.permalinkUrl, track.playbackCount,
                                        track.likesCount, track.duration,
                                        track.id, track.id});
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
