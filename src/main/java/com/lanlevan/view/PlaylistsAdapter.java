/*
 * Binds the user's playlists to a SwipeListView; each row shows a title and cover, a swipe reveals
 * remove and delete controls, and selection mode adds checkboxes. The owner sets the playlists,
 * the selected-id list and the list view. setListView must come before any row is drawn or
 * selection mode changes, since getView and setSelectionMode both use it. The delete control
 * removes the playlist through HomeActivity.musicLibrary and from this adapter's list, the same
 * list getPlaylists returns.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.lanlevan.AppApplication;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.Playlist;
import com.musicstreaming.lanlevan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PlaylistsAdapter extends BaseAdapter{
	
	private Context context = null;
	private SwipeListView listView = null;
	private boolean selectionMode = false;
	private List<Playlist> playlists = null;
	private List<String> selectedIds = null;
	
	public PlaylistsAdapter(Context context) {
		this.context = context;
	}

	/**
	 * An out-of-range position or an unset list is caught and gives null.
	 */
	@Override
	public Playlist getItem(int position) {
		try {
			return playlists.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Playlist> getPlaylists() {
		return playlists;
	}

	public List<String> getSelectedIds() {
		return selectedIds;
	}

	@Override
	public int getCount() {
		// An unset list counts as empty.
		if (playlists != null && !playlists.isEmpty()) {
			return playlists.size();
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PlaylistsViewHolder viewHolder = null;
		// Child views are looked up once per inflated row and kept in the tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.playlists_item, null);
			viewHolder = new PlaylistsViewHolder();
			viewHolder.frontLayout = (RelativeLayout) convertView
					.findViewById(R.id.front);
			viewHolder.playlistTitle = (TextView) convertView.findViewById(R.id.playlist_title);
			viewHolder.playlistTrackCount = (TextView) convertView
					.findViewById(R.id.playlist_track_count);
			viewHolder.playlistImage = (ImageView) convertView.findViewById(R.id.playlist_item_image);
			viewHolder.checkedImageView = (ImageView) convertView.findViewById(R.id.checked_image_view);
			viewHolder.removePlaylistButton = (Button) convertView.findViewById(R.id.item_remove_button);
			viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PlaylistsViewHolder) convertView.getTag();
		}
		final Playlist playlist = playlists.get(position);
		viewHolder.playlistTitle.setText(playlist.title);
		// The count text is filled and then hidden here, so rows show only the title and cover.
		viewHolder.playlistTrackCount.setText(playlist.trackCount + " song");
		viewHolder.playlistTrackCount.setVisibility(View.GONE);
		// Starts from the fallback cover so a recycled row shows no earlier playlist's image while
		// the loader runs.
		viewHolder.playlistImage.setImageResource(R.drawable.ic_fallback_cover);
		
		// The reused front layout is handed to the swipe list for this position before selection
		// state is applied.
		listView.recycle(viewHolder.frontLayout, position);

		// In selection mode each checkbox is filled from selectedIds, which must then be non-null;
		// outside it the checkbox is INVISIBLE and keeps its space.
		if(selectionMode) {
			listView.w(viewHolder.frontLayout, position, false);
			if(selectedIds.contains(playlist.id)) {
				viewHolder.checkedImageView.setImageResource(R.drawable.checkbox_on);
			} else {
				viewHolder.checkedImageView.setImageResource(R.drawable.checkbox);
			}
			viewHolder.checkedImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkedImageView.setVisibility(View.INVISIBLE);
		}

		HomeActivity activity = (HomeActivity) context;
		// Listeners are set again on every bind, so a recycled row acts on its current position,
		// not the one it was first bound for.
		viewHolder.removePlaylistButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.dismiss(position);
			}
		});

		viewHolder.deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> playlistIds = new ArrayList<String>();
				playlistIds.add(playlist.id);
				HomeActivity.musicLibrary.deletePlaylists(playlistIds);
				// Removes by object rather than position, so the right playlist goes even if
				// positions shifted after this row was bound.
				playlists.remove(playlist);
				notifyDataSetChanged();
			}
		});

		try {
			if (playlist.artworkUrl != null) {
				if (playlist.streamUrl == null || playlist.streamUrl.startsWith("http")) {
					ImageLoader.getInstance().displayImage(playlist.artworkUrl, viewHolder.playlistImage,
							AppApplication.displayOptions);
				} else {
					ImageLoader.getInstance().displayImage("audio://" + playlist.streamUrl, viewHolder.playlistImage,
							AppApplication.displayOptions);
				}
			} else {
				viewHolder.playlistImage.setImageResource(R.drawable.ic_fallback_cover);
			}
		} catch (Exception e) {
			// A failing load is only logged, and the row keeps the fallback cover set above.
			e.printStackTrace();
		}
		return convertView;
	}

	static class PlaylistsViewHolder {
		TextView playlistTitle;
		TextView playlistTrackCount;
		Button removePlaylistButton;
		ImageView playlistImage;
		RelativeLayout frontLayout;
		ImageView checkedImageView;
		ImageView deleteButton;
	}
	
	public boolean isSelectionMode() {
		return selectionMode;
	}

	/**
	 * Flips the id's membership and posts the redraw to the UI thread through the context, which
	 * must be a HomeActivity; selectedIds must be non-null.
	 */
	public void toggleSelection(int position) {
		Playlist playlist = playlists.get(position);
		if(selectedIds.contains(playlist.id)) {
			selectedIds.remove(playlist.id);
		} else {
			selectedIds.add(playlist.id);
		}
		((HomeActivity)context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		// Selection mode narrows the offset to 2/10 of the screen width, 216 on a 1080-pixel
		// screen, against 756 otherwise.
		if(selectionMode) {
			listView.setOffsetLeft(2 * HomeActivity.screenWidth / 10);
		} else {
			listView.setOffsetLeft(7 * HomeActivity.screenWidth / 10);
		}
	}

	public void setPlaylists(List<Playlist> playlists) {
		this.playlists = playlists;
	}

	public void setSelectedIds(List<String> selectedIds) {
		this.selectedIds = selectedIds;
	}

	public void setListView(SwipeListView listView) {
		this.listView = listView;
	}
	
}
