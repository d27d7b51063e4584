/*
 * Fills a CappedTrackListAdapter from HomeActivity.stateManager.getRecentlyPlayed and reloads it
 * when the view is built, when the page becomes visible and on any playback state change; a tap
 * passes the adapter's list and the row position to HomeActivity.playTracks.
 */
package com.lanlevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lanlevan.HomeActivity;
import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;

/**
 * MainFragment's tab 0: the recently played tracks, newest first. A tap plays the list from that
 * row.
 */
public class HomeTabFragment extends Fragment implements PlaybackService.PlaybackStateListener {
	ListView listView = null;
	CappedTrackListAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made in onCreate so onCreateView can attach it and reload into it; it shows nothing
		// until then.
		adapter = new CappedTrackListAdapter(getActivity(), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_tab, container, false);
		listView = view.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, row, position, id) ->
				((HomeActivity) getActivity()).playTracks(adapter.getTracks(), position));
		reloadTracks();
		return view;
	}

	private void reloadTracks() {
		adapter.setTracks(HomeActivity.stateManager.getRecentlyPlayed());
	}

	@Override
	public void onStateChanged(int state) {
		// The state value is ignored; every change reloads, and setTracks resets the cap to the
		// first page.
		reloadTracks();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can come before onCreateView, which loads the list itself.
		if (isVisibleToUser && listView != null)
			reloadTracks();
	}
}
