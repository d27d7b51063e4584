/*
 * Shows playlists as rows with a title, artwork and a check box, checking the row whose id matches
 * the one stored by selectPlaylist. The owning activity replaces the list with setPlaylists and
 * then calls notifyDataSetChanged itself, while selectPlaylist posts that refresh to the
 * activity's UI thread. A null or empty list yields zero rows.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.AppApplication;
import com.lanlevan.model.Playlist;
import com.musicstreaming.lanlevan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter {
    private Context context;
    private List<Playlist> playlists = null;
    /**
     * The selection is kept as an id rather than a position, so the check mark stays on the same
     * playlist when the list is reloaded in another order.
     */
    private String selectedPlaylistId = null;

    public PlaylistAdapter(Context context, List<Playlist> list) {
        this.context = context;
        playlists = list;
    }

    /**
     * index must be valid for the current list, and the context must be an
     * AddTrackToPlaylistActivity because it is cast to reach runOnUiThread.
     */
    public void selectPlaylist(int index) {
        selectedPlaylistId = playlists.get(index).id;
        ((AddTrackToPlaylistActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the list without refreshing the rows; the caller calls notifyDataSetChanged
     * afterwards.
     */
    public void setPlaylists(List<Playlist> list) {
        playlists = list;
    }

    @Override
    public int getCount() {
        if (playlists == null || playlists.isEmpty()) {
            return 0;
        }
        return playlists.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position or a null list is printed and answered with null instead of an
        // exception.
        try {
            return playlists.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the view supplied by ListView is null.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.add_track_to_playlist_item, null);

            // Creates a ViewHolder and store references to the four children views.
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.playlist_title);
            holder.trackCount = (TextView) convertView.findViewById(R.id.playlist_track_count);
            holder.image = (ImageView) convertView.findViewById(R.id.playlist_image);
            holder.checkedImage =
                (ImageView) convertView.findViewById(R.id.checked_image_view);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView.
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        Playlist playlist = playlists.get(position);
        holder.title.setText(playlist.title);
        // The count text is filled but then hidden, so rows show only title, artwork and check
        // box.
        holder.trackCount.setText(playlist.trackCount + " audio");
        holder.trackCount.setVisibility(View.GONE);

        // The fallback cover is set first so a recycled row does not keep the previous playlist's
        // artwork while the new image loads or if loading throws.
        holder.image.setImageResource(R.drawable.ic_fallback_cover);
        try {
            if (playlist.artworkUrl != null) {
                if (playlist.streamUrl == null || playlist.streamUrl.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(
                        playlist.artworkUrl,
                        holder.image,
                        AppApplication.displayOptions);
                } else {
                    ImageLoader.getInstance().displayImage(
                        "audio://" + playlist.streamUrl,
                        holder.image,
                        AppApplication.displayOptions);
                }
            } else {
                holder.image.setImageResource(R.drawable.ic_fallback_cover);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // playlist.id must be non-null; while no playlist is selected every row shows the
        // unchecked box.
        if (playlist.id.equals(selectedPlaylistId)) {
            holder.checkedImage.setImageResource(R.drawable.checkbox_on);
        } else {
            holder.checkedImage.setImageResource(R.drawable.checkbox);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView trackCount;
        ImageView image;
        ImageView checkedImage;
    }
}
