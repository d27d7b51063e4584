/*
 * Shows track rows, at most page * pageSize of them, each with title, user, like and play counts,
 * cover and two buttons: one toggles the favorite through HomeActivity.stateManager, the other
 * opens AddTrackToPlaylistActivity with the track. The constructor shows the given list directly,
 * while setTracks shows a copy and keeps the given list as sourceTracks. Rows are recycled through
 * TrackListViewHolder.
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

/**
 * This adapter has no nextPage, so page stays 1 and at most pageSize rows are shown. For example,
 * 150 tracks show 120 rows.
 */
public class CappedTrackListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * page times pageSize caps the rows getCount reports.
     */
    private int     page     = 1;
    private int     pageSize = 120;
    private List<Track> tracks;

    /** Store the whole original dataset */
    private List<Track> sourceTracks;

    /**
     * The list is kept as given, not copied, and sourceTracks stays null until setTracks is
     * called.
     */
    public CappedTrackListAdapter(Context context, List<Track> tracks)
    {
        super();
        this.context = context;
        this.tracks = tracks;
    }

    /**
     * Returns null instead of throwing when tracks is null or the position is out of range.
     */
    public Track getItem(int position)
    {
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

    /**
     * Returns the full list, not only the capped rows; after setTracks it is the adapter's own
     * copy.
     */
    public List<Track> getTracks()
    {
        return tracks;
    }

    /**
     * Null until setTracks gets a non-null list; otherwise the caller's list itself.
     */
    public List<Track> getSourceTracks()
    {
        return sourceTracks;
    }

    /**
     * Page is reset to 1 in both branches. A non-null list is copied, so tracks and sourceTracks
     * hold the same Track objects in separate lists.
     */
    public void setTracks(List<Track> ts)
    {
    	this.page=1;
        if (ts == null)
        {
            tracks = null;
            this.sourceTracks = null;
        }
        else
        {
            // The caller's list is kept as is, and edits to the shown copy do not reach it.
            sourceTracks = ts;
            this.tracks = new ArrayList<Track>(ts);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null or empty list counts as 0 rows, so getView is never asked for a row.
        if (tracks == null || tracks.isEmpty())
        {
            return 0;
        }
        
        // With 50 tracks this is min(50, 120) = 50.
        return Math.min(tracks.size(), page * pageSize);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is the position, not the track id, so it changes when rows move.
        return position;
    }

    static class TrackListViewHolder
    {
        ImageView cover, favoriteButton, playlistButton;
        TextView  title, username, favoriteCount, playCount;
        View      favoriteLayout, playIcon;
    }

    /**
     * Every bind sets each view's text, visibility, image and listeners, since a recycled row
     * still carries the last track's.
     */
    @SuppressLint("InflateParams") @Override public View getView(int position, View convertView, ViewGroup parent)
    {
    	View layout=null;
    	
        // getCount keeps positions within tracks.size(), so this get stays in range.
        final Track track = tracks.get(position);

        TrackListViewHolder holder = null;
        if (convertView == null)
        {
        	// Inflating without a parent ignores the layout root's layout_ attributes.
        	layout = LayoutInflater.from(context).inflate(R.layout.track_item, null);

            holder = new TrackListViewHolder();
            holder.title = (TextView) layout.findViewById(R.id.title);
            holder.username = (TextView) layout.findViewById(R.id.username);
            holder.cover = (ImageView) layout.findViewById(R.id.cover);
            holder.favoriteCount = (TextView) layout.findViewById(R.id.fav_num);
            holder.favoriteLayout = layout.findViewById(R.id.fav_layout);
            holder.playCount = (TextView) layout.findViewById(R.id.play_num);
            holder.playIcon= layout.findViewById(R.id.play_icon);
            holder.favoriteButton = (ImageView) layout.findViewById(R.id.fav_add);
            holder.playlistButton = (ImageView) layout.findViewById(R.id.playlist_add);

            // The tag carries the holder, which the else branch reads back when a row is recycled.
            layout.setTag(holder);
        }
        else
        {
        	layout = convertView;
            holder = (TrackListViewHolder) convertView.getTag();
        }

        // Clears the recycled row's old cover so it does not show while the new artwork loads.
        holder.cover.setImageBitmap(null);
        holder.cover.setImageDrawable(null);
        
        // The context must be a HomeActivity, or this cast throws.
        final HomeActivity activity=((HomeActivity)context);

        holder.title.setText(track.title);

        holder.username.setText(track.username);

        holder.favoriteCount.setText(NumberFormats.decimalFormat.format(track.likesCount));
        holder.playCount.setText(NumberFormats.decimalFormat.format(track.playbackCount));

        if (track.likesCount > 0)
        {
            // The icon and the count share one layout here, so both are shown or hidden together.
            holder.favoriteLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.favoriteLayout.setVisibility(View.INVISIBLE);
        }

        // Play icon and count are two views, toggled one by one.
        if (track.playbackCount > 0)
        {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playCount.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the space, so rows keep the same alignment when the count is hidden.
            holder.playIcon.setVisibility(View.INVISIBLE);
            holder.playCount.setVisibility(View.INVISIBLE);
        }
        
        // The heart icon reflects stateManager at bind time; clicks then swap it directly.
        if (HomeActivity.stateManager.isFavorite(track))
        {
            holder.favoriteButton.setImageResource(R.drawable.fav_anim);
        }
        else
        {
            holder.favoriteButton.setImageResource(R.drawable.fav);
        }

        
        // Set again on every bind because the row is reused for other tracks.
        holder.favoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Filled with the button's screen x and y and passed to the activity before the
                // favorite state changes.
                int[] location = new int[2];

                v.getLocationOnScreen(location);

                activity.onPositionReady(location);
                
                // The click branch is chosen by addFavoritesTime on the Track, null meaning not
                // yet a favorite.
                if (track.addFavoritesTime == null)
                {
                    // saveTracks takes a list, so the one track is wrapped.
                    List<Track> favoriteTracks=new ArrayList<Track>();
                    favoriteTracks.add(track);
                	// Marks the track as a favorite with the current time in epoch milliseconds.
                	track.addFavoritesTime = String.valueOf((new Date()).getTime());
                    // The time is set before saveTracks, so the list it receives already holds it.
                    HomeActivity.stateManager.saveTracks(favoriteTracks);
                    ((ImageView) v).setImageResource(R.drawable.fav_anim);
                }
                else
                {
                	List<String> ids=new ArrayList<String>();
                	ids.add(track.id);
                    // The field is cleared on the shared Track object, so every list holding it
                    // sees the change.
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

                // Built as an ArrayList so the cast below holds.
                List<Track> trackList = new ArrayList<Track>(1);
                trackList.add(track);

                // The id and title travel as separate extras next to the one-track list.
                intent.putExtra("trackId", track.id);
                intent.putExtra("trackTitle", track.title);
                // Track must implement Parcelable for this extra to be written.
                intent.putParcelableArrayListExtra("selectedTrackList", (ArrayList<? extends Parcelable>) trackList);
                
                // Started through the adapter's context, the same HomeActivity cast above.
                context.startActivity(intent);
            }
        });
        
        // Cover is requested on every bind; with no artwork URL the fallback is set straight away.
        if (track.artworkUrl != null)
        {
            ImageLoader.getInstance().displayImage(track.artworkUrl, holder.cover, AppApplication.displayOptions);
        }
        else
        {
            holder.cover.setImageResource(R.drawable.ic_fallback_cover);
        }
        return layout;
    }
}
