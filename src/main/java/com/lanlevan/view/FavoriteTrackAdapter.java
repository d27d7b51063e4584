/*
 * Binds favorite tracks to the rows of a SwipeListView. Each row shows counts and cover art, shows
 * a checkbox in edit mode, and has buttons that swipe-dismiss the row, unfavorite the track or add
 * it to a playlist. The owner must call setTracks and setSwipeListView, and setSelectedIds before
 * edit mode is drawn, because getView dereferences all three. Edit mode changes the list's left
 * offset and shows checkboxes whose state comes from selectedIds, which toggleSelection edits.
 * Deleting from a row unfavorites the track through HomeActivity.stateManager and removes it from
 * the same list reference given to setTracks.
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

public class FavoriteTrackAdapter extends BaseAdapter {
	/**
	 * Null until setTracks is called. getCount treats null as zero rows, while getView and
	 * toggleSelection index into it directly.
	 */
	private List<Track> tracks = null;
	private Context context;
	private boolean editMode = false;
	private SwipeListView swipeListView = null;
	/**
	 * Ids of the checked tracks. getView reads it only while editMode is true, and toggleSelection
	 * needs it non-null.
	 */
	private List<String> selectedIds = null;
	
	/**
	 * Caches a row's child views on the inflated convertView through setTag, so findViewById runs
	 * once per inflated row rather than on every bind.
	 */
	static class ViewHolder {
		TextView title, username, favNum, playNum;
		ImageView cover, checkedImage,playlistAddButton,deleteButton;
		RelativeLayout front;
		Button removeButton;
		View playIcon, favIcon,detailLayout;
	}

	public FavoriteTrackAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		if (tracks == null || tracks.isEmpty()) {
			return 0;
		}
		return tracks.size();
	}

	@Override
	public Track getItem(int position) {
		// An out-of-range position or a null list is caught and logged, and null is returned
		// instead of the exception propagating.
		try {
			return tracks.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<String> getSelectedIds() {
		return selectedIds;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever a track earlier in the list is
		// removed.
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.favorite_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.title);
			holder.username = (TextView) convertView
					.findViewById(R.id.username);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.cover);

			holder.favNum = (TextView) convertView
					.findViewById(R.id.fav_num);
			holder.favIcon = convertView
					.findViewById(R.id.fav_icon);
			holder.playNum = (TextView) convertView
					.findViewById(R.id.play_num);

			holder.playIcon = convertView
					.findViewById(R.id.play_icon);
			
			holder.front = (RelativeLayout) convertView
					.findViewById(R.id.front);
			
			holder.checkedImage = (ImageView) convertView
					.findViewById(R.id.checked_image_view);
			
			holder.removeButton = (Button) convertView
					.findViewById(R.id.item_remove_button);
			
			holder.playlistAddButton = (ImageView) convertView
					.findViewById(R.id.playlist_add);
			
		    holder.detailLayout = 	convertView
					.findViewById(R.id.detail_layout);
		    
		    holder.deleteButton = (ImageView) convertView
					.findViewById(R.id.delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Track track = tracks.get(position);
		// Clears any cover left over from a recycled row before the possibly asynchronous image
		// load or the fallback fills it.
		holder.cover.setImageBitmap(null);
		holder.cover.setImageDrawable(null);
		holder.title.setText(track.title);
		holder.username.setText(track.username);
		holder.favNum.setText(NumberFormats.decimalFormat.format(track.likesCount));
		holder.playNum.setText(NumberFormats.decimalFormat.format(track.playbackCount));

		// Counts of zero or below hide both the icon and the number but keep their space, because
		// INVISIBLE is used rather than GONE.
		if (track.playbackCount > 0) {
			holder.playIcon.setVisibility(View.VISIBLE);
			holder.playNum.setVisibility(View.VISIBLE);
		} else {
			holder.playIcon.setVisibility(View.INVISIBLE);
			holder.playNum.setVisibility(View.INVISIBLE);
		}
		if (track.likesCount > 0) {
			holder.favIcon.setVisibility(View.VISIBLE);
			holder.favNum.setVisibility(View.VISIBLE);
		} else {
			holder.favIcon.setVisibility(View.INVISIBLE);
			holder.favNum.setVisibility(View.INVISIBLE);
		}

		// Resets the recycled front view's swipe state for this position before edit mode adjusts
		// it.
		this.swipeListView.recycle(holder.front, position);
		if (editMode) {
			this.swipeListView.w(holder.front, position, false);
			if (selectedIds.contains(track.id)) {
				holder.checkedImage
						.setImageResource(R.drawable.checkbox_on);
			} else {
				holder.checkedImage
						.setImageResource(R.drawable.checkbox);
			}
			holder.checkedImage.setVisibility(View.VISIBLE);
		} else {
			holder.checkedImage.setVisibility(View.INVISIBLE);
		}

		// Assumes the adapter's Context is a HomeActivity; any other context throws
		// ClassCastException here.
		final HomeActivity activity = (HomeActivity) context;
		// Captures the position, not the track, so a click acts on whatever row occupies that
		// index when it happens.
		holder.removeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeListView.dismiss(position);
			}
		});
		
		
		holder.playlistAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeListView.closeAnimate(position);
				Intent intent = new Intent(activity, AddTrackToPlaylistActivity.class);
				// The track id goes out both as trackId and as a one-element selectedTrackIdList,
				// the same key the fragment's multi-select add uses.
				ArrayList<String> selectedTrackIdList = new ArrayList<String>(1);
				selectedTrackIdList.add(tracks.get(position).id);
				intent.putExtra("trackId", tracks.get(position).id);
				intent.putExtra("trackTitle", tracks.get(position).title);
				intent.putStringArrayListExtra("selectedTrackIdList", selectedTrackIdList );
				context.startActivity(intent);
			}
		});
		
		// Captures the Track object, so remove(track) deletes this exact entry even if rows
		// shifted after binding.
		holder.deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> ids = new ArrayList<String>();
				ids.add(track.id);
				HomeActivity.stateManager.unfavorite(ids);
				tracks.remove(track);
				notifyDataSetChanged();
			}
		});

		if (track.artworkUrl != null) {
			if (track.id.startsWith("local_")) {
				ImageLoader.getInstance().displayImage("audio://" + track.streamUrl, holder.cover,
						AppApplication.displayOptions);
			} else {
				ImageLoader.getInstance().displayImage(track.artworkUrl, holder.cover,
						AppApplication.displayOptions);
			}

		} else {
			holder.cover
					.setImageResource(R.drawable.ic_fallback_cover);
		}
		
		// Local tracks hide the detail row with GONE, collapsing its space; the other tracks show
		// it.
		holder.detailLayout.setVisibility(track.id.startsWith("local_") ? View.GONE
				: View.VISIBLE);
		return convertView;
	}

	public List<Track> getTracks() {
		return tracks;
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Flips membership of the track's id in selectedIds: an unchecked id is added and a checked
	 * one is removed. It then redraws on the UI thread so the checkbox images update. selectedIds
	 * must be non-null, which holds only in edit mode.
	 */
	public void toggleSelection(int position) {
		Track track = tracks.get(position);
		if (selectedIds.contains(track.id)) {
			selectedIds.remove(track.id);
		} else {
			selectedIds.add(track.id);
		}
		((HomeActivity) context).runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});

	}

	/**
	 * Sets the list's left offset from HomeActivity.screenWidth. For a 1080-pixel screen this is
	 * 1080*2/10 = 216 in edit mode and 1080*7/10 = 756 otherwise. Multiplying before dividing
	 * keeps integer truncation to the final step.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		if (editMode) {
			this.swipeListView.setOffsetLeft(HomeActivity.screenWidth * 2 / 10);
		} else {
			this.swipeListView.setOffsetLeft(HomeActivity.screenWidth * 7 / 10);
		}

	}

	public void setSelectedIds(List<String> selectedIds) {
		this.selectedIds = selectedIds;
	}

	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}

	public void setSwipeListView(SwipeListView listView) {
		this.swipeListView = listView;
	}
	


}
