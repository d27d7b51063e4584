/*
 * Creates and opens the app's SQLite file music.db at schema version 1, and getInstance hands
 * every caller the same helper. When the file is first created it builds four tables. t_track
 * holds track metadata plus the play and favorite times, and t_player_track has the same eleven
 * columns in the same order. t_playlist holds named playlists, and t_playlist_track links playlist
 * ids to track ids.
 */
package com.lanlevan.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDbHelper extends SQLiteOpenHelper {

    /**
     * Built lazily by getInstance and shared by all the stores, so they all work on the single
     * database object this helper opens.
     */
    private static MusicDbHelper instance;

    /**
     * The stores insert rows positionally with eleven values: nine parameters, then two subselects
     * for the times. Reordering or adding columns here changes which column each value lands in,
     * for this table and for t_player_track alike.
     */
    private static final String CREATE_TRACK_TABLE = "CREATE TABLE IF NOT EXISTS t_track" + "(\"id\" text PRIMARY KEY,"
            + "\"title\" text NOT NULL," + "\"username\" text DEFAULT NULL," + "\"artworkUrl\" text DEFAULT NULL,"
            + "\"streamUrl\" text DEFAULT NULL," + "\"permalinkUrl\" text DEFAULT NULL,"
            + "\"playbackCount\" integer NOT NULL," + "\"likesCount\" integer NOT NULL,"
            + "\"duration\" integer NOT NULL," + "\"lastPlayTime\" timestamp DEFAULT NULL,"
            + "\"addFavoritesTime\" timestamp DEFAULT NULL)";

    private static final String CREATE_PLAYER_TRACK_TABLE = "CREATE TABLE IF NOT EXISTS t_player_track" + "(\"id\" text PRIMARY KEY,"
            + "\"title\" text NOT NULL," + "\"username\" text DEFAULT NULL," + "\"artworkUrl\" text DEFAULT NULL,"
            + "\"streamUrl\" text DEFAULT NULL," + "\"permalinkUrl\" text DEFAULT NULL,"
            + "\"playbackCount\" integer NOT NULL," + "\"likesCount\" integer NOT NULL,"
            + "\"duration\" integer NOT NULL," + "\"lastPlayTime\" timestamp DEFAULT NULL,"
            + "\"addFavoritesTime\" timestamp DEFAULT NULL)";

    private static final String CREATE_PLAYLIST_TABLE = "CREATE TABLE IF NOT EXISTS t_playlist" + "(" + "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + " title TEXT NOT NULL" + ")";

    /**
     * The composite key allows a track only once per playlist, so INSERT OR REPLACE of an existing
     * link still leaves a single row.
     */
    private static final String CREATE_PLAYLIST_TRACK_TABLE = "CREATE TABLE IF NOT EXISTS t_playlist_track" + "("
            + "playlistId INTEGER NOT NULL," + " trackId TEXT NOT NULL,"
            + " PRIMARY KEY(playlistId,trackId)" + ")";

    public MusicDbHelper(Context context) {
        super(context, "music.db", null, 1);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. It keeps the application
     * context rather than the caller's, and the contexts passed on later calls are ignored.
     */
    public static synchronized MusicDbHelper getInstance(Context context) {
        if (instance == null)
            instance = new MusicDbHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * SQLiteOpenHelper calls this only when it creates music.db; IF NOT EXISTS keeps a repeated
     * run from failing on existing tables.
     */
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TRACK_TABLE);
        database.execSQL(CREATE_PLAYER_TRACK_TABLE);
        database.execSQL(CREATE_PLAYLIST_TABLE);
        database.execSQL(CREATE_PLAYLIST_TRACK_TABLE);
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
