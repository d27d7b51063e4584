/*
 * Keeps the track table behind favorites, play history and playlist contents, plus an in-memory
 * list of favorite ids that isFavorite reads without a query. saveTracks, markPlayed and
 * updateTracks upsert tracks while keeping their stored times through subselects; the mark methods
 * then stamp or clear one time. saveTracks and updateTracks also copy metadata onto a queued copy
 * in t_player_track if one exists. The two favorite queries replace the id list, and saveTracks,
 * markFavorite and unfavorite edit it, so isFavorite is only as current as the last of these
 * calls. Cleanup takes two steps: trimHistory clears old play times, then deleteOrphans deletes
 * tracks nothing refers to.
 */
package com.lanlevan.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlevan.chart.ChartRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes t_track and mirrors metadata and favorite times onto t_player_track. A track is
 * a favorite while addFavoritesTime is non-NULL, and lastPlayTime marks it as history. Both are
 * set with SQLite datetime(), which stores the UTC date and time as 'YYYY-MM-DD HH:MM:SS' text,
 * and the ORDER BY clauses sort that text.
 */
public class TrackStore {

    // Ids of the tracks known to be favorites
    private List<String> favoriteIds;
    private MusicDbHelper dbHelper;
    /**
     * The database object from the shared helper; each method reopens it if another store's
     * close() shut it.
     */
    private SQLiteDatabase database;

    public TrackStore(Context context) {
        this.dbHelper = MusicDbHelper.getInstance(context);
        this.database = this.dbHelper.getWritableDatabase();
        this.favoriteIds = new ArrayList<>();
    }

    /**
     * Replaces the cache with the given tracks' ids, and a null list leaves it unchanged. The
     * callers load at most 200 rows and drop blocked tracks, so favorites outside that set read as
     * not favorite until they are saved or marked again.
     */
    private void cacheIds(List<Track> tracks) {
        if (tracks == null)
            return;

        favoriteIds.clear();
        for (Track track : tracks) {
            this.favoriteIds.add(track.id);
        }
    }

    /**
     * The ids of these tracks are added to the id cache, as markFavorite does. Each one is stored,
     * its queued copy refreshed, then stamped as a favorite in both tables. Saving an existing
     * favorite moves its time to now.
     */
    public void saveTracks(List<Track> tracks) {
        // The cache is updated before the writes and is not undone if the transaction fails. A
        // repeated id is simply stored twice, which contains and removeAll both handle.
        for (Track track : tracks)
            this.favoriteIds.add(track.id);
        if (!database.isOpen())
            database = dbHelper.getWritableDatabase();

        database.beginTransaction();
        try {
            for (Track track : tracks) {
                database.execSQL(
                        "INSERT OR REPLACE INTO t_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))",
                        new Object[]{track.id, track.title, track.username, track.artworkUrl,
                                track.streamUrl, track.permalinkUrl, track.playbackCount, track.likesCount, track.duration,
                                track.id, track.id});

                // This matches only a track already queued in t_player_track; for any other track
                // it changes nothing and adds no row.
                database.execSQL(
                        "UPDATE t_player_track SET title=?, username=?, artworkUrl=?, streamUrl=?, permalinkUrl=?,  playbackCount=?, likesCount=?, duration=? WHERE id=?",
                        new Object[]{track.title, track.username, track.artworkUrl, track.streamUrl,
                                track.permalinkUrl, Long.valueOf(track.playbackCount),
                                Long.valueOf(track.likesCount), Long.valueOf(track.duration),
                                track.id});

                database.execSQL(
                        "UPDATE t_track SET addFavoritesTime = datetime() WHERE id = ?",
                        new Object[]{track.id});

                database.execSQL(
                        "UPDATE t_player_track SET addFavoritesTime = datetime() WHERE id = ?",
                        new Object[]{track.id});
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Only rows that already exist are stamped. An id with no row is still cached as a favorite,
     * but nothing is stored for it.
     */
    public void markFavorite(List<String> ids) {
        if (ids != null)
            this.favoriteIds.addAll(ids);
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();
        this.database.beginTransaction();
        try {
            for (String trackId : ids) {

                this.database
                        .execSQL(
                                "UPDATE t_track SET addFavoritesTime = datetime() WHERE id = ?",
                                new Object[]{trackId});

                this.database
                        .execSQL(
                                "UPDATE t_player_track SET addFavoritesTime = datetime() WHERE id = ?",
                                new Object[]{trackId});
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The track is stored first so the stamp has a row to hit. The queued copy in t_player_track
     * keeps its old lastPlayTime, and a null track is ignored.
     */
    public void markPlayed(Track track) {
        if (track == null)
            return;
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();
        this.database.beginTransaction();
        try {
            this.database
                    .execSQL(
                            "INSERT OR REPLACE INTO t_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))",
                            new Object[]{track.id, track.title,
                                    track.username, track.artworkUrl, track.streamUrl,
                                    track.permalinkUrl, track.playbackCount, track.likesCount,
                                    track.duration, track.id, track.id});
            this.database.execSQL(
                    "UPDATE t_track SET lastPlayTime = datetime() WHERE id = ?",
                    new Object[]{track.id});
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // Clears the play time of history entries past the first 299
    public void trimHistory() {
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();
        // getRecentUnfavorited lists newest first, so the tail cut off below holds the oldest
        // plays. Favorites and tracks in a playlist or in the queue are never in that list, so
        // their play times are never cleared here, however old.
        List<Track> recentTracks = getRecentUnfavorited();
        // The test is > 300 while the cut starts at 299. With exactly 300 entries nothing changes,
        // but 301 entries are cut down to 299.
        if ((recentTracks != null) && (recentTracks.size() > 300)) {
            // With 350 tracks this takes indices 299 to 349, which is 51 ids.
            List<Track> staleTracks = recentTracks.subList(299, recentTracks.size());
            ArrayList<String> staleIds = new ArrayList<>(staleTracks.size());
            for (Track track : staleTracks)
                staleIds.add(track.id);
            // The cleared tracks are now unfavorited, unreferenced and without a play time, which
            // is exactly what deleteOrphans removes.
            clearLastPlayed(staleIds);
        }
    }

    /**
     * Deletes t_track rows that no playlist links to, that are not queued in t_player_track, and
     * that have neither time. Running it after trimHistory, unfavorite or
     * PlaylistStore.removeTracks drops the tracks those leave behind.
     */
    public void deleteOrphans() {
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();
        this.database.beginTransaction();
        try {
            this.database
                    .execSQL("DELETE FROM t_track WHERE id NOT IN (SELECT trackId FROM t_playlist_track UNION SELECT id FROM t_player_track) AND lastPlayTime IS NULL AND addFavoritesTime IS NULL");
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Closes the database shared with the other stores; each store reopens it on its next call.
     */
    public void close() {
        this.database.close();
    }

    /**
     * Reads the cache only, so on a new store it returns false until a favorite query, saveTracks
     * or markFavorite has filled it.
     */
    public boolean isFavorite(Track track) {
        return track != null && this.favoriteIds != null && this.favoriteIds.contains(track.id);
    }

    public List<Track> queryTracks(String sql,
                                   String[] selectionArgs) {
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();
        ArrayList<Track> tracks = new ArrayList<>();
        Cursor cursor;
        // A null sql reads all of t_track. Any custom query must return every column read below,
        // because getColumnIndex gives -1 for a missing name.
        if (sql == null)
            cursor = queryAll();
        else
            cursor = this.database.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            Track track = new Track();
            track.id = cursor.getString(cursor.getColumnIndex("id"));
            track.title = cursor
                    .getString(cursor.getColumnIndex("title"));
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
            // Blocked tracks never reach callers, which also keeps them out of the favorite cache
            // and out of trimHistory's cut.
            if (!ChartRepository.isBlocked(track))
                tracks.add(track);
        }
        cursor.close();
        return tracks;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor queryAll() {
        if (!database.isOpen())
            database = dbHelper.getWritableDatabase();
        return database.rawQuery("SELECT * FROM t_track", null);
    }

    public List<Track> queryPlaylistTracks(String playlistId) {
        if (!this.database.isOpen())
            this.database = this.dbHelper.getWritableDatabase();

        // The IN subquery returns each linked track once, with no ORDER BY; linked ids that have
        // no t_track row are left out.
        Cursor cursor = this.database
                .rawQuery(
                        "SELECT t1.* FROM t_track t1 WHERE t1.id IN (SELECT t2.trackId FROM t_playlist_track t2 WHERE t2.playlistId = ?)",
                        new String[]{playlistId});

        List<Track> tracks = new ArrayList<>();

        while (cursor.moveToNext()) {
            Track track = new Track();
            track.id = cursor.getString(cursor.getColumnIndex("id"));
            track.title = cursor.getString(cursor.getColumnIndex("title"));
            track.username = cursor.getString(cursor.getColumnIndex("username"));
            track.artworkUrl = cursor.getString(cursor.getColumnIndex("artworkUrl"));
            track.streamUrl = cursor.getString(cursor.getColumnIndex("streamUrl"));
            track.permalinkUrl = cursor.getString(cursor.getColumnIndex("permalinkUrl"));
            track.playbackCount = cursor.getLong(cursor.getColumnIndex("playbackCount"));
            track.likesCount = cursor.getLong(cursor.getColumnIndex("likesCount"));
            track.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            track.lastPlayTime = cursor.getString(cursor.getColumnIndex("lastPlayTime"));
            track.addFavoritesTime = cursor.getString(cursor.getColumnIndex("addFavoritesTime"));
            if (!ChartRepository.isBlocked(track)) {
                tracks.add(track);
            }
        }

        cursor.close();

        return tracks;
    }

    /**
     * true lists the newest favorites first and false the oldest first. At most 200 rows come
     * back, and that result becomes the whole favorite cache.
     */
    public List<Track> getRecentFavorites(boolean isReverseTime) {
        if (!database.isOpen())
            database = this.dbHelper.getWritableDatabase();

        List<Track> tracks = queryTracks(
                isReverseTime
                        ? "SELECT * FROM t_track t WHERE t.addFavoritesTime IS NOT NULL ORDER BY t.addFavoritesTime DESC LIMIT 200"
                        : "SELECT * FROM t_track t WHERE t.addFavoritesTime IS NOT NULL ORDER BY t.addFavoritesTime ASC LIMIT 200",
                null);

        cacheIds(tracks);

        return tracks;
    }

    /**
     * Titles sort with SQLite's default BINARY collation, which is byte order, so in ascending
     * order "Zebra" comes before "apple".
     */
    public List<Track> getFavoritesByTitle(boolean reverseTitleDesc) {
        if (!database.isOpen())
            database = dbHelper.getWritableDatabase();

        List<Track> tracks = queryTracks(reverseTitleDesc
                ? "SELECT * FROM t_track t WHERE t.addFavoritesTime IS NOT NULL ORDER BY t.title DESC LIMIT 200"
                : "SELECT * FROM t_track t WHERE t.addFavoritesTime IS NOT NULL ORDER BY t.title ASC LIMIT 200", null);

        cacheIds(tracks);

        return tracks;
    }

    /**
     * There is no LIMIT, so trimHistory sees the whole eligible history, not just the first 200
     * rows.
     */
    public List<Track> getRecentUnfavorited() {
        if (!database.isOpen())
            database = dbHelper.getWritableDatabase();
        return queryTracks("SELECT * FROM t_track t WHERE t.lastPlayTime IS NOT NULL AND t.addFavoritesTime IS NULL AND t.id NOT IN (SELECT trackId FROM t_playlist_track UNION SELECT id FROM t_player_track) ORDER BY t.lastPlayTime DESC", null);
    }

    /**
     * Unlike getRecentUnfavorited, this includes favorites and tracks in playlists or the queue,
     * newest first and capped at 200.
     */
    public List<Track> getRecentlyPlayed() {
        if (!database.isOpen())
            database = dbHelper.getWritableDatabase();

        return queryTracks(
                "SELECT * FROM t_track t WHERE t.lastPlayTime IS NOT NULL ORDER BY t.lastPlayTime DESC LIMIT 200",
                null);
    }

    /**
     * The time is cleared in both tables so a queued copy also stops showing as a favorite. The
     * track stays in t_track until deleteOrphans finds it unreferenced and without a play time.
     */
    public void unfavorite(List<String> trackIds) {
        if (trackIds != null)
            this.favoriteIds.removeAll(trackIds);
        if (!database.isOpen())
            database = dbHelper.getWritableDatabase();

        database.beginTransaction();
        try {
            for (String trackId : trackIds) {

                database.execSQL(
                        "UPDATE t_track SET addFavoritesTime = NULL WHERE id = ?",
                        new Object[]{trackId});

                database.execSQL(
                        "UPDATE t_player_track SET addFavoritesTime = NULL WHERE id = ?",
                        new Object[]{trackId});
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Only t_track changes, so a queued copy in t_player_track keeps its lastPlayTime; trimHistory
     * relies on this method.
     */
    public void clearLastPlayed(List<String> trackIds) {
        if (!database.isOpen())
            database = dbHelper.getWritableDatabase();

        database.beginTransaction();

        try {
            for (String trackId : trackIds) {
                database.execSQL(
                        "UPDATE t_track SET lastPlayTime = NULL WHERE id = ?",
                        new Object[]{trackId});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Refreshes metadata without touching either time: the upsert keeps the stored times and,
     * unlike saveTracks, nothing is stamped. A track new to t_track is stored with both times
     * NULL, so deleteOrphans removes it unless a playlist or the queue refers to it.
     */
    public void updateTracks(List<Track> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }

        try {
            if (!this.database.isOpen()) {
                this.database = this.dbHelper.getWritableDatabase();
            }
            this.database.beginTransaction();
            for (Track track : tracks) {

                this.database
                        .execSQL(
                                "INSERT OR REPLACE INTO t_track VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT lastPlayTime FROM t_track WHERE id=?),(SELECT addFavoritesTime FROM t_track WHERE id=?))",
                                new Object[]{track.id,
                                        track.title, track.username,
                                        track.artworkUrl, track.streamUrl,
                                        track.permalinkUrl, track.playbackCount,
                                        track.likesCount, track.duration,
                                        track.id, track.id});

                this.database
                        .execSQL(
                                "UPDATE t_player_track SET title=?, username=?, artworkUrl=?, streamUrl=?, permalinkUrl=?,  playbackCount=?, likesCount=?, duration=? WHERE id=?",
                                new Object[]{track.title, track.username, track.artworkUrl,
                                        track.streamUrl, track.permalinkUrl,
                                        Long.valueOf(track.playbackCount),
                                        Long.valueOf(track.likesCount),
                                        Long.valueOf(track.duration), track.id});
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
