package com.lanlevan.musicplayer;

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

public class TrackAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Held by reference. setTracks swaps it without notifying, so the caller must call
	 * notifyDataSetChanged.
	 */
	private List<Track> tracks;

	public TrackAdapter(Context context, List<Track> objects) {
		this.context = context;
		tracks = objects;
	}

	/**
	 * Logs the error and returns null for an out-of-range position or a null list; getView indexes
	 * the list directly instead of using this.
	 */
	public Track getItem(int position) {
		try {
			return tracks.get(position);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setTracks(List<Track> objects) {
		this.tracks = objects;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list.
		return tracks == null || tracks.isEmpty() ? 0 : tracks.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with a null parent drops the root's layout params from the XML, which is
			// why the lint warning is suppressed.
			convertView = LayoutInflater.from(context).inflate(R.layout.player_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.favNum = (TextView) convertView.findViewById(R.id.fav_num);
			holder.favIcon = convertView.findViewById(R.id.fav_icon);
			holder.playNum = (TextView) convertView.findViewById(R.id.play_num);
			holder.playIcon = convertView.findViewById(R.id.play_icon);
			holder.detailLayout = convertView.findViewById(R.id.detail_layout);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Track track = tracks.get(position);
		
		// Clears the recycled image so the previous track's cover does not show while the new one
		// loads.
		holder.cover.setImageBitmap(null);
        holder.cover.setImageDrawable(null);
        holder.title.setText(track.title);
        holder.username.setText(track.username);
        
        holder.favNum.setText(NumberFormats.decimalFormat.format(track.likesCount));
        holder.playNum.setText(NumberFormats.decimalFormat.format(track.playbackCount));
        // INVISIBLE rather than GONE keeps the row's spacing the same whether or not the counts
        // appear.
        if (track.playbackCount > 0) {
			holder.playIcon.setVisibility(View.VISIBLE);
			holder.playNum.setVisibility(View.VISIBLE);
		}else {
			holder.playIcon.setVisibility(View.INVISIBLE);
			holder.playNum.setVisibility(View.INVISIBLE);
		}
        if(track.likesCount > 0){
			holder.favIcon.setVisibility(View.VISIBLE);
			holder.favNum.setVisibility(View.VISIBLE);
		}else {
			holder.favIcon.setVisibility(View.INVISIBLE);
			holder.favNum.setVisibility(View.INVISIBLE);
		}

        // The "local_" check runs only when artworkUrl is set; a local track without artwork gets
        // the fallback cover. Here and below, track.id must not be null.
        if (track.artworkUrl != null) {
        	if (track.id.startsWith("local_"))
        		ImageLoader.getInstance().displayImage("audio://" + track.streamUrl, holder.cover, AppApplication.displayOptions);
        	else
               ImageLoader.getInstance().displayImage(track.artworkUrl, holder.cover, AppApplication.displayOptions);
        } else {
             holder.cover.setImageResource(R.drawable.ic_fallback_cover);
        }
         
        holder.detailLayout.setVisibility(track.id.startsWith("local_") ? View.GONE : View.VISIBLE);
		return convertView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView cover;
		TextView title;
		TextView username;
		View favIcon;
		TextView favNum;
		TextView playNum;
		View playIcon;
		View detailLayout;
	}
}
