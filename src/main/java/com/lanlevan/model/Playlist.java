/*
 * Plain public-field holder for one playlist; every field, the count included, is text.
 */
package com.lanlevan.model;

/**
 * One row of t_playlist. PlaylistStore fills trackCount, and artworkUrl and streamUrl from the
 * first track.
 */
public class Playlist {

    public String id;
    public String title;
    public String trackCount;
    public String artworkUrl;
    public String streamUrl;

    public Playlist() {
    }

    /**
     * This constructor leaves streamUrl null.
     */
    public Playlist(String id, String title, String trackCount, String artworkUrl) {
        this.id = id;
        this.title = title;
        this.trackCount = trackCount;
        this.artworkUrl = artworkUrl;
    }
}
