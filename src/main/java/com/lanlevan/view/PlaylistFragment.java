/*
 * Shows one playlist's tracks in a swipeable list where the user can play them, swipe-remove them,
 * select several and delete them, or open a screen to add more. The parent PlaylistWrapperFragment
 * supplies the playlist: each time this page becomes visible it calls showPlaylist, which loads
 * the tracks from HomeActivity.stateManager into the TrackAdapter. The adapter is built in
 * onCreate before the list view exists and receives the view in onCreateView. showPlaylist and
 * onPlaylistResult must therefore run only after the view is built, since they touch menuBar.
 * toggleSelectionMode changes the adapter's flag, its selected-id list and the menu bar together.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.Playlist;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class PlaylistFragment extends Fragment implements PlaybackService.PlaybackStateListener{
	
	SwipeListView listView = null;
	TrackAdapter adapter = null;
	View menuBar = null;
	ImageButton deleteButton = null;
	Playlist playlist = null;

	/**
	 * Turns swiping off while the list scrolls or flings and back on once it is idle, then rebinds
	 * rows so their swipe state matches.
	 */
	AbsListView.OnScrollListener scrollListener =  new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// Same mode value that configureSwipeList sets and that onChangeSwipeMode returns
				// outside selection mode.
				listView.setSwipeMode(3);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case OnScrollListener.SCROLL_STATE_FLING:
				listView.setSwipeMode(0);
				break;
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	/**
	 * Leaving selection mode drops the selected ids and hides the delete bar; entering it shows
	 * the bar and starts an empty id list, which toggleSelection needs. notifyDataSetInvalidated
	 * makes the list rebuild its rows for the new mode.
	 */
	private void toggleSelectionMode() {
		if(adapter.isSelectionMode()) {
			adapter.setSelectedIds(null);
			adapter.setSelectionMode(false);
			menuBar.setVisibility(View.GONE);
		} else {
			adapter.setSelectionMode(true);
			menuBar.setVisibility(View.VISIBLE);
			adapter.setSelectedIds(new ArrayList<String>());
		}
		adapter.notifyDataSetInvalidated();
	}
	
	private void configureSwipeList() {
		listView.setSwipeMode(3);
		listView.setSwipeActionLeft(0);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Integer math with the multiply first: a 1080-pixel screen gives 756, and 1085 gives 759
		// where dividing first would give 756. TrackAdapter.setSelectionMode restores this same
		// value when selection mode ends.
		listView.setOffsetLeft(7 * HomeActivity.screenWidth / 10);

		listView.setAnimationTime(0); // Animation time

		listView.setSwipeOpenOnLongPress(false);
	}

	public PlaylistFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// listView is still null at this point; onCreateView passes the real list through
			// setSwipeListView once it exists.
			adapter = new TrackAdapter(getActivity(), null, null, listView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.playlist, container, false);
		menuBar = root.findViewById(R.id.menu_bar);
		listView = (SwipeListView)root.findViewById(R.id.track_list_view);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {

			// After the base handler runs, removes the track at that position from the stored
			// playlist and then from the adapter's list; the id is read before the list removal,
			// which would shift another track into that position.
			@Override
			public void b(int reverseSortedPosition, boolean toEnd) {
				super.b(reverseSortedPosition, toEnd);
				List<String> trackIds = new ArrayList<String>();
				trackIds.add(adapter.getTracks().get(reverseSortedPosition).id);
				HomeActivity.musicLibrary.removeTracks(trackIds, playlist.id);
				adapter.getTracks().remove(reverseSortedPosition);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// In selection mode a tap only flips the row's checkbox; otherwise the whole list
				// plays from the tapped track and the start animation runs from that row's view.
				if(adapter.isSelectionMode()) {
					adapter.toggleSelection(position);
				} else {
					((HomeActivity)getActivity()).playTracks(adapter.getTracks(), position);
					View v = UiUtil.getListItemView(position, listView);
					((HomeActivity)getActivity()).animateStartImage(v, null);
				}
			}

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				if (adapter.isSelectionMode()) {
					adapter.toggleSelection(position);
				}
			}

			@Override
			public int onChangeSwipeMode(int position) {
				// Selection mode gets a different swipe mode from normal browsing; the
				// non-selection value matches the one the scroll listener restores when idle.
				if (adapter.isSelectionMode()) {
					return 0;
				}
				return 3;
			}
		});
		configureSwipeList();
		// The adapter gets the list now that it exists; getView and setSelectionMode both call
		// into it.
		adapter.setSwipeListView(listView);
		if (PlaybackService.instance != null) {
			// Passes 1 when the service is playing or preparing and 0 otherwise.
			onStateChanged(PlaybackService.instance.isPlaying() || PlaybackService.instance.isPreparing() ? 1 : 0);
		}
		deleteButton = (ImageButton)root.findViewById(R.id.delete);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only in selection mode; with nothing selected it shows a tip and changes
				// nothing.
				if(adapter.isSelectionMode()) {
					List<Track> tracks = adapter.getTracks();
					List<String> selectedIds = adapter.getSelectedIds();
					if(selectedIds == null || selectedIds.isEmpty()) {
						UiUtil.showShortToast(getActivity(), getActivity().getResources().getString(R.string.select_empty_tip));
						return;
					}
					// Removes the selected tracks from the adapter's own list in place through the
					// iterator, which avoids the exception a for-each loop throws on removal.
					Iterator<Track> i = tracks.iterator();
					while (i.hasNext()) {
						Track track = i.next();
						if (selectedIds.contains(track.id)) {
							i.remove();
						}
					}
					// The selected ids drive the library removal before they are cleared;
					// toggleSelectionMode then leaves selection mode and hides the bar.
					HomeActivity.musicLibrary.removeTracks(selectedIds, playlist.id);
					adapter.setSelectedIds(null);
					adapter.notifyDataSetChanged();
					toggleSelectionMode();
				}
			}
		});
		root.findViewById(R.id.add_song_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started from MainFragment, so the result comes back through its request code 2. On
				// HomeActivity's page 0 the wrapper has no parent and takes the result itself.
				Intent intent = new Intent(getActivity(), PlaylistAddTrackActivity.class);
				intent.putExtra("playlistId", playlist.id);
				intent.putExtra("playlistTitle", playlist.title);
				Fragment wrapper = getParentFragment();
				(wrapper.getParentFragment() != null ? wrapper.getParentFragment() : wrapper).startActivityForResult(intent, 2);
			}
		});
		return root;
	}

	public void showPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Reloads the tracks from the state store each time and resets selection, so a newly shown
		// playlist starts outside selection mode.
		adapter.setTracks(HomeActivity.stateManager.queryPlaylistTracks(playlist.id));
		adapter.setPlaylistId(playlist.id);
		adapter.setSelectedIds(null);
		adapter.setSelectionMode(false);
		menuBar.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Runs when the add-track screen returns, whatever the codes; it reloads the current playlist,
	 * so showPlaylist must already have set playlist.
	 */
	public void onPlaylistResult(int requestCode, int resultCode, Intent data) {
		// refresh the result
		adapter.setTracks(HomeActivity.stateManager.queryPlaylistTracks(playlist.id));
		adapter.setPlaylistId(playlist.id);
		adapter.setSelectedIds(null);
		adapter.setSelectionMode(false);
		menuBar.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The parent must be a PlaylistWrapperFragment; its playlist, when set, is shown again
			// on every switch to visible.
			PlaylistWrapperFragment wrapper = (PlaylistWrapperFragment) getParentFragment();
			if (wrapper.playlist != null) {
				showPlaylist(wrapper.playlist);
			}
			if(PlaybackService.instance != null) {
				onStateChanged(PlaybackService.instance.isPlaying() || PlaybackService.instance.isPreparing() ? 1 : 0);
			}
		} else {
			// Hiding the page leaves selection mode; adapter is checked because this hint can
			// arrive before onCreate.
			if(adapter != null && adapter.isSelectionMode()) {
				toggleSelectionMode();
			}
		}
	}
}
