/*
 * Feeds a checkbox list of tracks for picking which ones to add to a playlist. The owner hands in
 * the tracks and a list of selected track ids, getView draws each row with its checked state, and
 * toggleSelection flips one id and redraws. selectedIds is the caller's own list object, so the
 * caller sees every change toggleSelection makes. getView and toggleSelection both need that list
 * set to a non-null value first.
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
import com.lanlevan.model.Track;
import com.musicstreaming.lanlevan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.NumberFormats;

import java.util.List;

public class PlaylistAddTrackAdapter extends BaseAdapter{
	
	private Context context = null;
	// track id
	private List<String> selectedIds = null;
	private List<Track> tracks = null;

	public PlaylistAddTrackAdapter(Context context) {
		this.context = context;
	}

	public void setSelectedIds(List<String> selectedIds) {
		this.selectedIds = selectedIds;
	}

	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}
	
	@Override
	public int getCount() {
		// Returns 0 both when no list has been set and when it is empty, so the list can be shown
		// before setTracks runs.
		if(tracks != null && !tracks.isEmpty()) {
			return tracks.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list or an out-of-range position throws inside the try, so callers get null
		// instead of a crash.
		try {
			return tracks.get(position);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaylistAddTrackViewHolder holder = null;
		// Rows are inflated and their child views looked up once; a recycled row brings its holder
		// back through the tag set below.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.playlist_add_track_item, null);
			holder = new PlaylistAddTrackViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.cover = (ImageView)convertView.findViewById(R.id.cover);
			holder.username = (TextView)convertView.findViewById(R.id.username);
			holder.favoriteNum = (TextView)convertView.findViewById(R.id.fav_num);
			holder.playNum = (TextView)convertView.findViewById(R.id.play_num);
			holder.checkedImageView = (ImageView)convertView.findViewById(R.id.checked_image_view);
			
			holder.detailLayout = convertView.findViewById(R.id.detail_layout);
			convertView.setTag(holder);
		} else {
			holder = (PlaylistAddTrackViewHolder)convertView.getTag();
		}

		Track track = tracks.get(position);
		// Clears the old cover first, because a recycled row would otherwise show the previous
		// track's image until the new one loads.
		holder.cover.setImageBitmap(null);
		holder.cover.setImageDrawable(null);
		holder.title.setText(track.title);
		holder.username.setText(track.username);
		holder.favoriteNum.setText(NumberFormats.decimalFormat.format(track.likesCount));
		holder.playNum.setText(NumberFormats.decimalFormat.format(track.playbackCount));

		// Checked state comes from id membership, not position, so it follows the track when rows
		// are recycled.
		if(selectedIds.contains(track.id)) {
			holder.checkedImageView.setImageResource(R.drawable.checkbox_on);
		} else {
			holder.checkedImageView.setImageResource(R.drawable.checkbox);
		}

		if(track.artworkUrl != null) {
			if (track.id.startsWith("local_")) {
				ImageLoader.getInstance().displayImage("audio://" + track.streamUrl,
						holder.cover,
						AppApplication.displayOptions);
			} else {
				ImageLoader.getInstance().displayImage(track.artworkUrl,
						holder.cover,
						AppApplication.displayOptions);
			}
		} else {
			holder.cover.setImageResource(R.drawable.ic_fallback_cover);
		}
		// Local tracks drop the like and play counts with GONE, which frees their space.
		holder.detailLayout.setVisibility(track.id.startsWith("local_") ? View.GONE : View.VISIBLE);
		return convertView;
	}

	/**
	 * Adds the id if absent and removes it if present; the redraw is posted through the activity
	 * so it runs on the UI thread, which requires context to be a PlaylistAddTrackActivity.
	 */
	public void toggleSelection(int position) {
		Track track = tracks.get(position);
		if(selectedIds.contains(track.id)) {
			selectedIds.remove(track.id);
		} else {
			selectedIds.add(track.id);
		}
		((PlaylistAddTrackActivity)context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	static class PlaylistAddTrackViewHolder {
		ImageView cover;
		TextView title;
		TextView username;
		TextView favoriteNum;
		TextView playNum;
		ImageView checkedImageView;
		View detailLayout;
	}
}
