/*
 * Manages playlists: their rows in t_playlist, their links to tracks in t_playlist_track, and the
 * metadata of linked tracks in t_track. Playlists are created by title with ids assigned by
 * SQLite. They are filled with full tracks or with bare ids, read back with a track count and a
 * cover from one track, and emptied or deleted by id. Each write runs its whole batch in one
 * transaction, so a failure applies none of it. The database object is shared with the other
 * stores, so close() here also affects them.
 */
package com.lanlevan.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlaylistStore {

    private MusicDbHelper dbHelper;
    private SQLiteDatabase database;

    public PlaylistStore(Context context) {
        this.dbHelper = MusicDbHelper.getInstance(context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * The open check runs before the empty-list check, so even an empty call can reopen the
     * database.
     */
    public void addTracks(List<Track> tracks, String playlistId) {
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();
        if ((tracks == null) || (tracks.size() == 0))
            return;
        this.database.beginTransaction();
        try {
            for (Track track : tracks) {
                // Each track is stored in t_track before it is linked, and the subselects keep its
                // existing play and favorite times, so the link written next points at a stored
                // row.
                this.database
                        .execSQL(
                                "INSERT OR REPLACE INTO t_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))",
                                new Object[]{track.id,
                                        track.title, track.username,
                                        track.artworkUrl, track.streamUrl,
                                        track.permalinkUrl, track.playbackCount,
                                        track.likesCount, track.duration,
                                        track.id, track.id});
                // Because of the (playlistId, trackId) key, adding the same track twice leaves
                // only one link.
                this.database.execSQL(
                        "INSERT OR REPLACE INTO t_playlist_track VALUES(?, ?)",
                        new Object[]{playlistId, track.id});
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Only links are written. An id with no t_track row is not counted by getPlaylists and not
     * returned by TrackStore.queryPlaylistTracks, because both reach tracks through t_track.
     */
    public void addTrackIds(List<String> trackIdList, String playlistId) {
        if (!database.isOpen())
            database = this.dbHelper.getWritableDatabase();

        if ((trackIdList == null) || (trackIdList.size() == 0))
            return;

        database.beginTransaction();
        try {
            for (String trackId : trackIdList) {
                database.execSQL(
                        "INSERT OR REPLACE INTO t_playlist_track VALUES(?, ?)",
                        new Object[]{playlistId, trackId});
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Closes the database object shared with TrackStore and PlayerTrackStore; each store reopens
     * it through the helper on its next call.
     */
    public void close() {
        this.database.close();
    }

    public void deletePlaylists(List<String> playlistIds) {
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();
        this.database.beginTransaction();
        try {
            // Links are removed first, then the playlist row. The tracks stay in t_track, where
            // TrackStore.deleteOrphans removes those nothing else refers to and that carry no
            // times.
            for (String playlistId : playlistIds) {
                this.database.execSQL(
                        "DELETE FROM t_playlist_track WHERE playlistId = ?",
                        new Object[]{playlistId});
                this.database.execSQL("DELETE FROM t_playlist WHERE id = ?",
                        new Object[]{playlistId});
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public List<Playlist> getPlaylists() {
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();
        ArrayList<Playlist> playlists = new ArrayList<>();
        Cursor cursor = this.database.rawQuery("SELECT * FROM t_playlist", null);
        while (cursor.moveToNext()) {
            Playlist playlist = new Playlist();
            // The INTEGER id is read as text, so 3 becomes "3", the form in which the other
            // methods take playlistId.
            playlist.id = cursor.getString(cursor
                    .getColumnIndex("id"));
            playlist.title = cursor.getString(cursor
                    .getColumnIndex("title"));
            playlists.add(playlist);
            Cursor trackCursor = this.database
                    .rawQuery(
                            "SELECT t1.* FROM t_track t1 WHERE t1.id IN (SELECT t2.trackId FROM t_playlist_track t2 WHERE t2.playlistId = ?)",
                            new String[]{playlist.id});
            // This counts linked tracks found in t_track without the ChartRepository.isBlocked
            // filter, so it can be larger than the size of the list TrackStore.queryPlaylistTracks
            // returns.
            playlist.trackCount = String.valueOf(trackCursor.getCount());
            // The first track of the playlist provides its artwork and stream
            if (trackCursor.moveToFirst()) {
                playlist.artworkUrl = trackCursor.getString(trackCursor
                        .getColumnIndex("artworkUrl"));
                playlist.streamUrl = trackCursor.getString(trackCursor
                        .getColumnIndex("streamUrl"));
            }
            trackCursor.close();
        }
        cursor.close();
        return playlists;
    }

    /**
     * Removes only the links; the tracks stay in t_track.
     */
    public void removeTracks(List<String> trackIds, String playlistId) {
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();
        this.database.beginTransaction();
        try {
            for (String trackId : trackIds) {
                this.database
                        .execSQL(
                                "DELETE FROM t_playlist_track WHERE playlistId = ? AND trackId = ?",
                                new Object[]{playlistId,
                                        trackId});
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public void createPlaylists(List<Playlist> playlists) {
        try {
            if (!this.database.isOpen())
                this.database = this.dbHelper.getWritableDatabase();
            this.database.beginTransaction();
            for (Playlist playlist : playlists) {
                // A null id lets AUTOINCREMENT assign the next one. The new ids are not returned,
                // so callers see them only through getPlaylists.
                this.database.execSQL("INSERT INTO t_playlist VALUES(?, ?)",
                        new Object[]{null, playlist.title});
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Guarded because endTransaction throws when beginTransaction never ran, for example
            // when reopening the database failed.
            try {
                this.database.endTransaction();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
