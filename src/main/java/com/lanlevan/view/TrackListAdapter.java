/*
 * Backs a ListView of tracks whose rows show title, artist, a cover, and favourite and
 * add-to-playlist buttons. setTracks keeps the caller's list as the original and a copy for
 * display, getView binds one row through a recycled ViewHolder, and row clicks toggle favourites
 * through HomeActivity.stateManager or open the add-to-playlist screen. The context must be a
 * HomeActivity, since getView casts it to one.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackListAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Display list, a copy of the list passed to setTracks; positions from the ListView index into
     * this one.
     */
    private List<Track> tracks = null;
    /**
     * The list passed to setTracks, kept so a clicked row can be played within the full original
     * list.
     */
    private List<Track> originalTracks = null;
    static class ViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView usernameView;
        ImageView checkedView;
        ImageView favView;
        ImageView playlistView;
    }

    @Override
    public Track getItem(int position) {
        // An out-of-range position or a null list gives null instead of an exception.
        try {
            return tracks.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<Track> getTracks() {
        return this.tracks;
    }

    public List<Track> getOriginalTracks() {
        return this.originalTracks;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (tracks == null || tracks.isEmpty())
            return 0;
        else
           return tracks.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a row slot, not a track, across reloads.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        final Track track = tracks.get(position);

        // A fresh row is inflated and its child views cached in a ViewHolder on the tag; a
        // recycled row reuses that holder.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.local_item, null);
            viewHolder = new ViewHolder();

            viewHolder.titleView = view.findViewById(R.id.title);
            viewHolder.usernameView = view.findViewById(R.id.username);
            viewHolder.coverView = view.findViewById(R.id.cover);

            viewHolder.checkedView = view.findViewById(R.id.checked_image_view);

            viewHolder.favView = view.findViewById(R.id.fav_add);
            viewHolder.playlistView = view.findViewById(R.id.playlist_add);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Clears the image left from the recycled row before the new cover loads.
        viewHolder.coverView.setImageBitmap(null);
        viewHolder.coverView.setImageDrawable(null);
        viewHolder.titleView.setText(track.title);
        viewHolder.usernameView.setText(track.username);
        viewHolder.checkedView.setVisibility(View.INVISIBLE);
        // The icon comes from stateManager, while the click below toggles on the track's own
        // addFavoritesTime.
        if (HomeActivity.stateManager.isFavorite(track)) {
            viewHolder.favView.setImageResource(R.drawable.fav_anim);
        } else {
            viewHolder.favView.setImageResource(R.drawable.fav);
        }

        final HomeActivity activity = (HomeActivity)this.context;
        viewHolder.favView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                // Hands the icon's screen position to the activity before the favourite state
                // changes.
                v.getLocationOnScreen(location);
                activity.onPositionReady(location);

                List<Track> favoriteTracks;
                List<String> ids;
                // A null addFavoritesTime means not favourited. Favouriting stores the current
                // epoch milliseconds as a decimal string and passes a one-item list, since
                // saveTracks takes a list.
                if (track.addFavoritesTime == null) {
                    favoriteTracks = new ArrayList<>();
                    favoriteTracks.add(track);
                    track.addFavoritesTime = String.valueOf(new Date().getTime());
                    HomeActivity.stateManager.saveTracks(favoriteTracks);
                    ((ImageView) v).setImageResource(R.drawable.fav_anim);
                } else {
                    ids = new ArrayList<>();
                    ids.add(track.id);
                    track.addFavoritesTime = null;
                    HomeActivity.stateManager.unfavorite(ids);
                    ((ImageView) v).setImageResource(R.drawable.fav);
                }
            }
        });

        viewHolder.playlistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddTrackToPlaylistActivity.class);
                ArrayList<String> selectedTrackIds = new ArrayList<>(1);
                // position is the one this row was bound with, and the display list is read when
                // the click happens.
                selectedTrackIds.add(tracks.get(position).id);
                intent.putExtra("trackId", tracks.get(position).id);
                intent.putExtra("trackTitle", tracks.get(position).title);
                intent.putStringArrayListExtra("selectedTrackIdList", selectedTrackIds);
                context.startActivity(intent);
            }
        });

        if (track.streamUrl != null) {
            try {
                ImageLoader.getInstance().displayImage("audio://" + track.streamUrl,
                        viewHolder.coverView, AppApplication.displayOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            viewHolder.coverView.setImageResource(R.drawable.ic_fallback_cover);
        }
        return view;
    }

    public TrackListAdapter(Context context) {
        this.context = context;
    }

    public void setTracks(List<Track> newTracks) {
        // null clears both lists, so getCount returns 0 and getItem returns null.
        if (newTracks == null) {
            this.tracks = null;
            this.originalTracks = null;
        } else {
            this.originalTracks = newTracks;
            this.tracks = new ArrayList<>(newTracks);
        }
        notifyDataSetChanged();
    }
}
