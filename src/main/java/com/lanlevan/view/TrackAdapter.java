/*
 * Binds a playlist's tracks to a SwipeListView. Each row shows title, artist, cover, and like and
 * play counts, and a swipe reveals buttons to remove the row, add the track to another playlist,
 * or delete it from this one. The tracks, playlist id, selected ids and list view are all set from
 * outside, and PlaylistFragment swaps them per playlist. getTracks and getSelectedIds return the
 * adapter's own lists, which PlaylistFragment edits in place. Selection mode adds checkboxes
 * driven by selectedIds and changes the swipe offset.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.lanlevan.model.Track;
import com.musicstreaming.lanlevan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.NumberFormats;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends BaseAdapter{
	
	private Context context = null;
	// track id
	private List<String> selectedIds = null;
	private List<Track> tracks = null;
	private String playlistId = null;
	private SwipeListView swipeListView = null;
	
	private boolean selectionMode = false;

	/**
	 * Any argument may start as null; swipeListView in particular must be set through
	 * setSwipeListView before getView or setSelectionMode runs.
	 */
	public TrackAdapter(Context context, List<Track> tracks, String playlistId,
			SwipeListView swipeListView) {
		this.context = context;
		this.swipeListView = swipeListView;
		this.tracks = tracks;
		this.playlistId = playlistId;
	}

	@Override
	public Track getItem(int position) {
		// An out-of-range position or an unset list is caught and gives null.
		try {
			return tracks.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int getCount() {
		// Returns 0 for an unset or empty list.
		if (tracks != null && !tracks.isEmpty()) {
			return tracks.size();
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrackViewHolder viewHolder = null;
		// Views are looked up once per inflated row; later binds read them back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.playlist_item, null);
			viewHolder = new TrackViewHolder();
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.artistNameText = (TextView) convertView
					.findViewById(R.id.username);
			viewHolder.coverImage = (ImageView) convertView
					.findViewById(R.id.cover);
			viewHolder.favoriteNum = (TextView) convertView
					.findViewById(R.id.fav_num);
			viewHolder.favoriteIcon = convertView.findViewById(R.id.fav_icon);
			viewHolder.playNum = (TextView) convertView
					.findViewById(R.id.play_num);
			viewHolder.playIcon = convertView.findViewById(R.id.play_icon);
			viewHolder.removeFavoriteButton = (Button) convertView
					.findViewById(R.id.item_remove_button);
			viewHolder.checkedImageView = (ImageView) convertView
					.findViewById(R.id.checked_image_view);
			viewHolder.frontLayout = (RelativeLayout) convertView
					.findViewById(R.id.front);
			viewHolder.addToPlaylistButton = (ImageView) convertView
					.findViewById(R.id.playlist_add);
			viewHolder.detailLayout = convertView.findViewById(R.id.detail_layout);
			
			viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TrackViewHolder) convertView.getTag();
		}

		final Track track = tracks.get(position);
		// to reuse the image view, clear the src.
		viewHolder.coverImage.setImageBitmap(null);
		viewHolder.coverImage.setImageDrawable(null);
		viewHolder.titleText.setText(track.title);
		viewHolder.artistNameText.setText(track.username);
		viewHolder.favoriteNum.setText(NumberFormats.decimalFormat.format(track.likesCount));
		viewHolder.playNum.setText(NumberFormats.decimalFormat.format(track.playbackCount));
		// Both branches run on every bind because rows are reused; a track with 0 plays hides its
		// icon and count, one with 12 shows them, and INVISIBLE keeps rows aligned.
		if (track.playbackCount > 0) {
			viewHolder.playIcon.setVisibility(View.VISIBLE);
			viewHolder.playNum.setVisibility(View.VISIBLE);
		} else {
			viewHolder.playIcon.setVisibility(View.INVISIBLE);
			viewHolder.playNum.setVisibility(View.INVISIBLE);
		}
		if (track.likesCount > 0) {
			viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
			viewHolder.favoriteNum.setVisibility(View.VISIBLE);
		} else {
			viewHolder.favoriteIcon.setVisibility(View.INVISIBLE);
			viewHolder.favoriteNum.setVisibility(View.INVISIBLE);
		}

		// The reused front layout is handed to the swipe list for this position before selection
		// state is drawn on it.
		swipeListView.recycle(viewHolder.frontLayout, position);

		// The checkbox reflects whether the track's id is in selectedIds, which PlaylistFragment
		// sets to a fresh list on entering the mode.
		if(selectionMode) {
			swipeListView.w(viewHolder.frontLayout, position, false);
			if(selectedIds.contains(track.id)) {
				viewHolder.checkedImageView.setImageResource(R.drawable.checkbox_on);
			} else {
				viewHolder.checkedImageView.setImageResource(R.drawable.checkbox);
			}
			viewHolder.checkedImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkedImageView.setVisibility(View.INVISIBLE);
		}

		final HomeActivity activity = (HomeActivity) context;
		// Listeners are replaced on each bind so a recycled row acts on its current position.
		viewHolder.removeFavoriteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeListView.dismiss(position);
			}
		});
		
		viewHolder.addToPlaylistButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the open row, then opens the add-to-playlist screen with the track's id,
				// title and a one-element id list, all read from the list at click time.
				swipeListView.closeAnimate(position);
				Intent addTrackIntent = new Intent(activity, AddTrackToPlaylistActivity.class);
				ArrayList<String> selectedTrackIdList = new ArrayList<String>(1);
				selectedTrackIdList.add(tracks.get(position).id);
				addTrackIntent.putExtra("trackId", tracks.get(position).id);
				addTrackIntent.putExtra("trackTitle", tracks.get(position).title);
				addTrackIntent.putStringArrayListExtra("selectedTrackIdList", selectedTrackIdList);
				context.startActivity(addTrackIntent);
			}
		});

		viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> trackIds = new ArrayList<String>();
				trackIds.add(track.id);
				// The library removal needs playlistId, so setPlaylistId must have run for this
				// playlist; the local list then drops the captured track object, which stays right
				// even if positions have shifted.
				HomeActivity.musicLibrary.removeTracks(trackIds, playlistId);
				tracks.remove(track);
				notifyDataSetChanged();
			}
		});

		if (track.artworkUrl != null) {
			if (track.id.startsWith("local_")) {
				ImageLoader.getInstance().displayImage("audio://" + track.streamUrl,
						viewHolder.coverImage,
						AppApplication.displayOptions);
			} else {
				ImageLoader.getInstance().displayImage(track.artworkUrl,
						viewHolder.coverImage,
						AppApplication.displayOptions);
			}
		} else {
			viewHolder.coverImage.setImageResource(R.drawable.ic_fallback_cover);
		}
		
		// Local tracks drop the like and play details with GONE, which frees their space.
		viewHolder.detailLayout.setVisibility(track.id.startsWith("local_") ? View.GONE : View.VISIBLE);
		return convertView;
	}

	static class TrackViewHolder {
		ImageView coverImage;
		TextView titleText;
		TextView artistNameText;
		TextView favoriteNum;
		View favoriteIcon;
		TextView playNum;
		View playIcon;
		View detailLayout;
		Button removeFavoriteButton;
		RelativeLayout frontLayout;
		ImageView checkedImageView;
		ImageView deleteButton;
		ImageView addToPlaylistButton;
	}
	
	/**
	 * Adds the id when absent, removes it when present, then posts notifyDataSetChanged through
	 * the context, which must be a HomeActivity, so the redraw runs on the UI thread.
	 */
	public void toggleSelection(int position) {
		Track track = tracks.get(position);
		if(selectedIds.contains(track.id)) {
			selectedIds.remove(track.id);
		} else {
			selectedIds.add(track.id);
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
		// Entering selection mode sets the offset to 2 × width / 10, 216 on a 1080-pixel screen;
		// leaving restores 7 × width / 10, 756, the value configureSwipeList sets.
		if(selectionMode) {
			swipeListView.setOffsetLeft(2 * HomeActivity.screenWidth / 10);
		} else {
			swipeListView.setOffsetLeft(7 * HomeActivity.screenWidth / 10);
		}
	}

	public void setPlaylistId(String playlistId) {
		this.playlistId = playlistId;
	}

	public void setSelectedIds(List<String> selectedIds) {
		this.selectedIds = selectedIds;
	}

	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}

	public void setSwipeListView(SwipeListView swipeListView) {
		this.swipeListView = swipeListView;
	}
	
	public boolean isSelectionMode() {
		return selectionMode;
	}

	public List<Track> getTracks() {
		return tracks;
	}

	public List<String> getSelectedIds() {
		return selectedIds;
	}
}
