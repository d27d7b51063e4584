package com.lanlevan.chart;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanlevan.HomeActivity;
import com.lanlevan.model.Track;

import java.util.ArrayList;
import java.util.List;

public class LocalTrackLoader {

    public LocalTrackLoader(Context context) {
        this.context = context;
    }
    private Context context;

    public List<Track> loadLocalTracks(boolean isOnline) {
        List<Track> tracks = new ArrayList<>();
        if (context != null) {
            try {
                Cursor cursor = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                        long albumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                        // Add to the list of tracks
                        tracks.add(new Track("local_"+id, title,artist,
                                String.valueOf(albumId), path, null,0,0, duration, null,null));
                    }
                    cursor.close();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }


        HomeActivity.stateManager.updateTracks(tracks);
        return tracks;
    }
}
