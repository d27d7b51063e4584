/*
 * Shows HomeActivity.musicLibrary's playlists in a SwipeListView. The override of b deletes the
 * playlist at that position from the library and from the adapter's list; a tap on a front view
 * puts the playlist on the parent PlaylistWrapperFragment, turns its pager to page 1 and has that
 * page's PlaylistFragment show it. refresh reloads the whole list from the library.
 */
package com.lanlevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.lanlevan.HomeActivity;
import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 0 of PlaylistWrapperFragment: all playlists. A tap opens one on page 1; a swipe-dismiss or
 * the row's delete button deletes it.
 */
public class PlaylistsFragment extends Fragment implements PlaybackService.PlaybackStateListener {
	SwipeListView listView = null;
	PlaylistsAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new PlaylistsAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.playlists, container, false);
		listView = (SwipeListView) root.findViewById(R.id.list);
		// The adapter calls into the list from getView, so it gets the list before any row.
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setSwipeMode(3);
		listView.setSwipeActionLeft(0);
		// Integer math multiplies first: a 1080-pixel-wide screen gives 7 * 1080 / 10 = 756.
		listView.setOffsetLeft(7 * HomeActivity.screenWidth / 10);
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {

			@Override
			public void b(int position, boolean toRight) {
				super.b(position, toRight);
				List<String> playlistIds = new ArrayList<String>();
				// The id is read before the row is removed, while the position still names this
				// playlist.
				playlistIds.add(adapter.getItem(position).id);
				HomeActivity.musicLibrary.deletePlaylists(playlistIds);
				// The row is dropped locally rather than reloading through refresh.
				adapter.getPlaylists().remove(position);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				PlaylistWrapperFragment wrapper = (PlaylistWrapperFragment) getParentFragment();
				// Stored on the wrapper before the page turn, and passed on to showPlaylist.
				wrapper.playlist = adapter.getItem(position);
				wrapper.viewPager.setCurrentItem(1);
				((PlaylistFragment) wrapper.fragments.get(1)).showPlaylist(wrapper.playlist);
			}
		});
		refresh();
		return root;
	}

	public void refresh() {
		adapter.setPlaylists(HomeActivity.musicLibrary.getPlaylists());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Playback state changes leave this list alone.
	 */
	@Override
	public void onStateChanged(int state) {
	}
}
