/*
 * Shows the user's favorite tracks in a SwipeListView backed by FavoriteTrackAdapter. The list is
 * reloaded from HomeActivity.stateManager in one of four sort orders when playback state changes
 * or the page becomes visible. A swipe callback or a row's delete button unfavorites one track,
 * while edit mode lets rows be checked and then removed in bulk or sent to
 * AddTrackToPlaylistActivity. toggleEditMode keeps the adapter's edit flag, its selection list and
 * the menu bar in step. onCreate builds the adapter, so it must run before onCreateView hands that
 * adapter to the list.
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

import com.fortysevendeg.swipelistview.SwipeListView;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavoritesFragment extends Fragment implements PlaybackService.PlaybackStateListener {
	SwipeListView listView = null;
	FavoriteTrackAdapter adapter = null;
	View favoritesContainer = null;
	View menuBar = null;
	ImageButton deleteButton = null;
	ImageButton sortByHistoryButton = null;
	ImageButton sortByAlphabetButton = null;
	/**
	 * Values 0 to 3 choose the query in updateTrackList; any other value leaves the adapter's list
	 * as it was and only redraws it.
	 */
	int sortMode = 0;

	/**
	 * Sets swipe mode 0 during a fling or touch scroll and mode 3 once the list is idle, then
	 * redraws the rows after every state change.
	 */
	OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				listView.setSwipeMode(3);
				break;
			case SCROLL_STATE_FLING:
			case SCROLL_STATE_TOUCH_SCROLL:
				listView.setSwipeMode(0);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Leaving edit mode sets the selection to null before clearing the flag. Entering sets the
	 * flag before the fresh empty list. Both are in place before notifyDataSetInvalidated makes
	 * every row rebind with the new checkbox visibility.
	 */
	private void toggleEditMode() {
		if (adapter.isEditMode()) {
			adapter.setSelectedIds(null);
			adapter.setEditMode(false);
			menuBar.setVisibility(View.GONE);
		} else {
			adapter.setEditMode(true);
			menuBar.setVisibility(View.VISIBLE);
			adapter.setSelectedIds(new ArrayList<String>());
		}
		adapter.notifyDataSetInvalidated();

	}

	private void initListView(View contentView) {
		listView = (SwipeListView) contentView
				.findViewById(R.id.favorites_list_view);

		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(scrollListener);
		listView.setSwipeListViewListener(new com.fortysevendeg.swipelistview.BaseSwipeListViewListener() {
			@Override
			public void b(int position, boolean toRight) {
				// Given a row position, it unfavorites that track through stateManager, removes
				// the same index from the adapter's list and redraws.
				super.b(position, toRight);
				List<String> ids = new ArrayList<String>();
				ids.add(adapter.getTracks().get(position).id);
				HomeActivity.stateManager.unfavorite(ids);
				adapter.getTracks().remove(position);
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// In edit mode a tap on the front view toggles the row's checkbox. Otherwise it
				// plays the whole list starting at this position and animates from the tapped
				// row's view.
				if (adapter.isEditMode()) {
					adapter.toggleSelection(position);
				} else {
					((HomeActivity) getActivity()).playTracks(
							adapter.getTracks(), position);
					
					View sourceView = UiUtil.getListItemView(position, listView);
					((HomeActivity) getActivity()).animateStartImage(sourceView,  null);
				}
				
			}

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				if (adapter.isEditMode()) {
					adapter.toggleSelection(position);
				}
			}

			@Override
			public int onChangeSwipeMode(int position) {
				// Edit mode returns swipe mode 0 for every row; otherwise it returns 3, the same
				// mode configureListView and the idle scroll state use.
				if (adapter.isEditMode()) {
					return 0;
				}
				return 3;
			}

		});

		configureListView();
		// getView dereferences swipeListView, so it must be set here before the list lays out its
		// rows.
		adapter.setSwipeListView(listView);
	}

	private void configureListView() {
		listView.setSwipeMode(3);
		listView.setSwipeActionLeft(0);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// 70% of the screen width, as outside edit mode; setEditMode switches it to 20% or 70%.
		listView.setOffsetLeft(HomeActivity.screenWidth * 7 / 10);
		listView.setAnimationTime(0);
		listView.setSwipeOpenOnLongPress(false);

	}
	@Override
	public void onStateChanged(int state) {
		updateTrackList();
	}
	
	// Modes 0 and 1 sort by history, modes 2 and 3 alphabetically.
	public void updateTrackList()
	{
		// Modes 0 and 1 pass true and false to getRecentFavorites; modes 2 and 3 pass false and
		// true to getFavoritesByTitle. Each branch replaces the adapter's list with the new query
		// result. The button icons are updated only when both sort buttons are non-null.
		if(sortMode == 0)
		{
			List<Track> trackList = HomeActivity.stateManager.getRecentFavorites(true);
			adapter.setTracks(trackList);
			if(sortByHistoryButton != null && sortByAlphabetButton != null)
			{
				sortByHistoryButton.setImageResource(R.drawable.history_sort);
				sortByAlphabetButton.setImageResource(R.drawable.alphabetical);
			}
		}
		else if(sortMode == 1)
		{
			List<Track> trackList = HomeActivity.stateManager.getRecentFavorites(false);
			adapter.setTracks(trackList);
			if(sortByHistoryButton != null && sortByAlphabetButton != null)
			{
			sortByHistoryButton.setImageResource(R.drawable.history_sort);
			sortByAlphabetButton.setImageResource(R.drawable.alphabetical);
			}
		}
		else if(sortMode == 2)
		{
			List<Track> trackList = HomeActivity.stateManager.getFavoritesByTitle( false);
			adapter.setTracks(trackList);
			if(sortByHistoryButton != null && sortByAlphabetButton != null)
			{
			sortByHistoryButton.setImageResource(R.drawable.history);
			sortByAlphabetButton.setImageResource(R.drawable.alphabetical_sort);
			}
		}
		else if(sortMode == 3)
		{
			List<Track> trackList = HomeActivity.stateManager.getFavoritesByTitle( true);
			adapter.setTracks(trackList);
			if(sortByHistoryButton != null && sortByAlphabetButton != null)
			{
			sortByHistoryButton.setImageResource(R.drawable.history);
			sortByAlphabetButton.setImageResource(R.drawable.alphabetical_sort);
			}
		}
		// Runs for any sortMode, so an unknown mode still redraws whatever list the adapter
		// already holds.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new FavoriteTrackAdapter(getActivity());
	}
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.favorite, container, false);

		favoritesContainer = contentView
				.findViewById(R.id.favorites_container);
		favoritesContainer.setVisibility(View.VISIBLE);

		initListView(contentView);

		menuBar = contentView.findViewById(R.id.menu_bar);

		// The list is loaded right away only when a PlaybackService instance exists; otherwise
		// loading waits for setUserVisibleHint.
		PlaybackService playbackService = PlaybackService.instance;
		if (playbackService != null) {
			int state = 0;
			if (playbackService.isPlaying() || PlaybackService.instance.isPreparing()) {
				state = 1;
			}
			onStateChanged(state);
		}

		deleteButton = (ImageButton) contentView
				.findViewById(R.id.delete);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.isEditMode()) {
					List<Track> tracks = adapter.getTracks();
					List<String> selectedIds = adapter.getSelectedIds();
					// A null or empty selection only shows the select_empty_tip toast and leaves
					// edit mode on.
					if (selectedIds == null || selectedIds.isEmpty()) {
						UiUtil.showShortToast(
								getActivity(),
								getResources().getString(R.string.select_empty_tip));
					} else {
						// Removes through the iterator so the list can change while it is walked.
						// unfavorite runs before toggleEditMode, which sets the selection to
						// null.
						Iterator<Track> iterator = tracks.iterator();
						while (iterator.hasNext()) {
							Track track = iterator.next();
							if (selectedIds.contains(track.id)) {
								iterator.remove();
							}
						}
						HomeActivity.stateManager.unfavorite(selectedIds);
						adapter.notifyDataSetChanged();
						toggleEditMode();
					}

				}
			}
		});

		View addToPlaylistButton = (View) contentView
				.findViewById(R.id.add_to_playlist);
		addToPlaylistButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.isEditMode()) {
					// The cast relies on toggleEditMode having stored an ArrayList. The list is
					// captured before setSelectedIds(null), so the intent still carries the ids.
					// toggleEditMode then leaves edit mode and sets the selection to null again.
					ArrayList<String> selectedIds = (ArrayList<String>) adapter
							.getSelectedIds();
					if (selectedIds != null && !selectedIds.isEmpty()) {
						adapter.setSelectedIds(null);
						adapter.notifyDataSetChanged();

						toggleEditMode();

						Intent intent = new Intent(getActivity(),
								AddTrackToPlaylistActivity.class);
						intent.putStringArrayListExtra("selectedTrackIdList",
								selectedIds);

						startActivity(intent);
					} else {
						UiUtil.showShortToast(
								getActivity(),
								getResources().getString(R.string.select_empty_tip));
					}

				}
			}
		});
		return contentView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		MainFragment fragment = (MainFragment) getParentFragment();

		if (isVisibleToUser) {
			if (fragment != null) {
				int currentIndex = fragment.viewPager.getCurrentItem();
				if (currentIndex == 1) {
					PlaybackService playbackService = PlaybackService.instance;
					if (playbackService != null) {
						int state = 0;
						if (playbackService.isPlaying()
								|| PlaybackService.instance.isPreparing()) {
							state = 1;
						}
						onStateChanged(state);
					} else {
						sortMode = 0;
					}
				}
			}
			// favoritesContainer stays null until onCreateView, so no views or adapter data are
			// touched before then.
			if (favoritesContainer == null) {
				return;
			}
			updateTrackList();
		} else {
			if (adapter != null) {
				if (adapter.isEditMode()) {
					toggleEditMode();
				}
			}
		}
	}
}
