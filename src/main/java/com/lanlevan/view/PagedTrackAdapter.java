/*
 * Backs a list view with a growing window over a track list, so that only the first page-times-12
 * tracks are shown. setTracks keeps the given list as the source and a copy as the shown list, and
 * resets the page to 1. nextPage enlarges the window while hasMore reports unshown tracks. getView
 * binds each row, recycling rows through a holder kept in the view's tag. The row buttons toggle
 * favorites through HomeActivity.stateManager or open the playlist picker.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.AppApplication;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.Track;
import com.musicstreaming.lanlevan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.NumberFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PagedTrackAdapter extends BaseAdapter
{
    private Context context;
    /**
     * One-based page number: getCount shows page * pageSize rows, so page 1 with 12 per page shows
     * rows 0 to 11.
     */
    private int    page     = 1;
    private int    pageSize = 12;
    private List<Track> tracks;

    /** Store the whole original dataset */
    private List<Track> sourceTracks;

    public PagedTrackAdapter(Context context, List<Track> tracks)
    {
        super();
        this.context = context;
        this.tracks = tracks;
    }

    public Track getItem(int position)
    {
        // An out-of-range or null-list lookup is caught and printed, so callers get null instead
        // of an exception.
        try
        {
            return tracks.get(position);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public List<Track> getTracks()
    {
        return tracks;
    }

    public List<Track> getSourceTracks()
    {
        return sourceTracks;
    }

    /**
     * True while fetched tracks remain unshown, e.g. with 30 tracks: page 2 shows 24 < 30, so true;
     * page 3 shows all 30, so false. A short last page is offered too.
     */
    public boolean hasMore()
    {
        if (tracks == null)
        {
            return false;
        }

        return page * pageSize < tracks.size();
    }

    @Override
    public int getCount()
    {
        if (tracks == null || tracks.isEmpty())
        {
            return 0;
        }

        // Caps the window at the list size, e.g. 30 tracks on page 3 gives min(30, 36) = 30 rows.
        return Math.min(tracks.size(), page * pageSize);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class PagedTrackViewHolder
    {
        ImageView cover, favoriteIcon, playIcon, favoriteButton, playlistButton;
        TextView  title, username, favoriteCount, playCount;
    }

    @SuppressLint("InflateParams") public View getView(final int position, View convertView, ViewGroup parent)
    {
        View layout = null;

        final Track track = tracks.get(position);

        PagedTrackViewHolder holder = null;
        // A fresh row is inflated only when the list has no recycled view to reuse. A reused row's
        // holder is read back from its tag.
        if (convertView == null)
        {
            layout = LayoutInflater.from(context).inflate(R.layout.track_item, null);

            holder = new PagedTrackViewHolder();

            holder.title = (TextView) layout.findViewById(R.id.title);
            holder.username = (TextView) layout.findViewById(R.id.username);
            holder.cover = (ImageView) layout.findViewById(R.id.cover);
            holder.favoriteCount = (TextView) layout.findViewById(R.id.fav_num);
            holder.playCount = (TextView) layout.findViewById(R.id.play_num);
            holder.favoriteIcon = (ImageView) layout.findViewById(R.id.fav_icon);
            holder.favoriteButton = (ImageView) layout.findViewById(R.id.fav_add);
            holder.playIcon = (ImageView) layout.findViewById(R.id.play_icon);
            holder.playlistButton = (ImageView) layout.findViewById(R.id.playlist_add);

            layout.setTag(holder);
        }
        else
        {
            layout = convertView;
            holder = (PagedTrackViewHolder) convertView.getTag();
        }

        // Clears the cover first so a recycled row does not keep the previous track's artwork
        // while the new image loads.
        holder.cover.setImageBitmap(null);
        holder.cover.setImageDrawable(null);
        
        // The adapter must be built with a HomeActivity context, or this cast throws when a row is
        // bound.
        final HomeActivity activity = (HomeActivity) context;

        holder.title.setText(track.title);

        holder.username.setText(track.username);

        // INVISIBLE rather than GONE keeps the row layout the same whether or not the counts show.
        if (track.playbackCount > 0)
        {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playCount.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.playIcon.setVisibility(View.INVISIBLE);
            holder.playCount.setVisibility(View.INVISIBLE);
        }

        if (track.likesCount > 0)
        {
            holder.favoriteIcon.setVisibility(View.VISIBLE);
            holder.favoriteCount.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.favoriteIcon.setVisibility(View.INVISIBLE);
            holder.favoriteCount.setVisibility(View.INVISIBLE);
        }

        holder.playCount.setText(NumberFormats.decimalFormat.format(track.playbackCount));
        holder.favoriteCount.setText(NumberFormats.decimalFormat.format(track.likesCount));

        // The initial icon comes from the state manager, but clicks toggle on
        // track.addFavoritesTime, so both must agree for the icon to match the action.
        if (HomeActivity.stateManager.isFavorite(track))
        {
            holder.favoriteButton.setImageResource(R.drawable.fav_anim);
        }
        else
        {
            holder.favoriteButton.setImageResource(R.drawable.fav);
        }

        holder.favoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int[] location = new int[2];

                v.getLocationOnScreen(location);

                // The button's screen coordinates go to the activity before the favorite state
                // changes.
                activity.onPositionReady(location);

                if (track.addFavoritesTime == null)
                {
                    List<Track> favoriteTracks = new ArrayList<Track>();
                    favoriteTracks.add(track);
                    // Stores the favorite time as epoch milliseconds in text form. A non-null
                    // value then makes the next click unfavorite.
                    track.addFavoritesTime = String.valueOf(new Date().getTime());
                    HomeActivity.stateManager.saveTracks(favoriteTracks);
                    ((ImageView) v).setImageResource(R.drawable.fav_anim);
                }
                else
                {
                    List<String> ids = new ArrayList<String>();
                    ids.add(track.id);
                    track.addFavoritesTime = null;
                    HomeActivity.stateManager.unfavorite(ids);
                    ((ImageView) v).setImageResource(R.drawable.fav);
                }
            }
        });

        holder.playlistButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity, AddTrackToPlaylistActivity.class);

                List<String> selectedTrackIds = new ArrayList<String>(1);
                selectedTrackIds.add(track.id);

                intent.putExtra("trackId", track.id);

                intent.putExtra("trackTitle", track.title);

                List<Track> trackList = new ArrayList<Track>(1);
                trackList.add(track);
                // The single track travels as a parcelable list next to its id and title for the
                // playlist screen.
                intent.putParcelableArrayListExtra("selectedTrackList", (ArrayList<? extends Parcelable>) trackList);

                context.startActivity(intent);
            }
        });

        if (track.artworkUrl != null)
        {
        	 // ImageLoader fills the cover asynchronously using the shared display options. Tracks
        	 // without artwork get a fixed fallback image.
        	 ImageLoader.getInstance().displayImage(track.artworkUrl, holder.cover, AppApplication.displayOptions);
        }
        else
        {
            holder.cover.setImageResource(R.drawable.ic_fallback_cover);
        }

        return layout;
    }

    public void nextPage()
    {
        // The page only advances while tracks remain unshown, so it never passes the page that
        // reveals the last track.
        if (hasMore())
        {
            page++;
        }
    }

    public void setTracks(List<Track> ts)
    {
        // A null list empties the adapter but leaves the page number unchanged.
        if (ts == null)
        {
            tracks = null;
            this.sourceTracks = null;
        }
        else
        {
            page = 1;
            sourceTracks = ts;
            // The shown list is a new list holding the same Track objects, so indexOf on the
            // source finds a shown track's original position.
            this.tracks = new ArrayList<Track>(ts);
        }

        notifyDataSetChanged();
    }
}
