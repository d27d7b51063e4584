/*
 * Holds one track's fields and flattens them into a Parcel, so a Track can travel in Intent
 * extras, as the add-to-playlist button in the track rows does.
 */
package com.lanlevan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of t_track or t_player_track, with the fields in column order. Local tracks carry the
 * file path in streamUrl.
 */
public class Track implements Parcelable {

    public String id;
    public String title;
    public String username;
    public String artworkUrl;
    public String streamUrl;
    public String permalinkUrl;
    public long playbackCount;
    public long likesCount;
    public long duration;
    /**
     * Times are kept as text; the favorite button stores epoch milliseconds in addFavoritesTime
     * and treats null as not a favorite.
     */
    public String lastPlayTime;
    public String addFavoritesTime;

    public Track() {
    }

    public Track(String id, String title, String username, String artworkUrl, String streamUrl,
                 String permalinkUrl, long playbackCount, long likesCount, long duration,
                 String lastPlayTime, String addFavoritesTime) {
        this.id = id;
        this.title = title;
        this.username = username;
        this.artworkUrl = artworkUrl;
        this.streamUrl = streamUrl;
        this.permalinkUrl = permalinkUrl;
        this.playbackCount = playbackCount;
        this.likesCount = likesCount;
        this.duration = duration;
        this.lastPlayTime = lastPlayTime;
        this.addFavoritesTime = addFavoritesTime;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the read contract: createFromParcel reads in this exact sequence, so
     * moving or adding a field here without the same change there shifts every later value.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(username);
        out.writeString(artworkUrl);
        out.writeString(streamUrl);
        out.writeString(permalinkUrl);
        out.writeLong(playbackCount);
        out.writeLong(likesCount);
        out.writeLong(duration);
        out.writeString(lastPlayTime);
        out.writeString(addFavoritesTime);
    }

    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {

        public Track createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in parcel order and land on
            // the constructor's parameters, which follow the same order.
            return new Track(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readLong(), in.readLong(), in.readLong(),
                    in.readString(), in.readString());
        }

        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
