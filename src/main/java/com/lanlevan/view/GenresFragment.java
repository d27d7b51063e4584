/*
 * Shows an alphabetical list of genres from ChartRepository.knownGenres. Choosing one swaps the
 * screen to a pull-to-refresh track list that a background TrackLoadTask fills. The chosen genre
 * lives in the static AppApplication.selectedGenre, so a recreated fragment reopens that genre's
 * tracks in onViewCreated, and clearSearch switches back to the genre list. Tapping a track asks
 * HomeActivity to play the adapter's source list, starting at the tapped track's index.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlevan.AppApplication;
import com.lanlevan.HomeActivity;
import com.lanlevan.chart.ChartRepository;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;
import com.util.Logger;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@SuppressLint("ValidFragment")
public class GenresFragment extends Fragment implements
		PlaybackService.PlaybackStateListener {
	private ListView trackListView = null;
	private CappedTrackListAdapter trackAdapter = null;
	private ListView genreListView;
	private SwipeRefreshLayout swipeRefreshLayout;

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public void onStateChanged(int state) {

	}

	/**
	 * Returns true only if the track list was showing and was switched back to genres; clears the
	 * genre stored in AppApplication.selectedGenre.
	 */
	public boolean clearSearch() {
		if (swipeRefreshLayout.getVisibility() == View.VISIBLE) {
			swipeRefreshLayout.setVisibility(View.GONE);
			genreListView.setVisibility(View.VISIBLE);
			AppApplication.selectedGenre = "";
			return true;
		}
		return false;
	}

	/**
	 * Fetches charts for one genre off the UI thread. Any exception becomes a null result, which
	 * onPostExecute reports with a network toast.
	 */
	private class TrackLoadTask extends AsyncTask<String, Integer, List<Track>> {
		private String genre;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Track> doInBackground(String... params) {
			try {
				// Keeps the requested genre so onPostExecute can compare it with the genre
				// selected by the time the load finishes.
				genre = params[0];
				Logger.log(genre);
				return ChartRepository.fetchCharts(
						genre, false);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Track> result) {
			// A load for a genre that is no longer the chosen one is dropped.
			if (!genre.equals(AppApplication.selectedGenre))
				return;
			// A null or empty result leaves the previous tracks on screen; in both outcomes the
			// refresh spinner stops below.
			if (result == null || result.isEmpty()) {
				UiUtil.showShortToast(getActivity(),
						"Please check your network, and try again");
			} else {
				Logger.log("res:" + result.size());
				trackAdapter.setTracks(result);
				trackAdapter.notifyDataSetChanged();
			}
			swipeRefreshLayout.setRefreshing(false);
			super.onPostExecute(result);
		}
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter starts with a null track list, and its isEmpty tells onViewCreated whether a
		// stored genre still needs loading.
		trackAdapter = new CappedTrackListAdapter(getActivity(), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.genres, container, false);

		genreListView = (ListView) contentView
				.findViewById(R.id.channel_list);

		final ChannelAdapter channelAdapter = new ChannelAdapter(
				getActivity());
		// Genre names are the map's keys, copied and sorted so that row positions match the
		// channels indices the click handler reads.
		Set<String> genres = ChartRepository.knownGenres.keySet();

		final ArrayList<String> channels = new ArrayList<String>();
		channels.addAll(genres);
        Collections.sort(channels);
		channelAdapter.setItems(channels);
		genreListView.setAdapter(channelAdapter);

		genreListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// The genre list is hidden and the spinner shown before the load starts;
				// onPostExecute stops the spinner for the current genre.
				genreListView.setVisibility(View.GONE);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setRefreshing(true);

				// The chosen genre is stored in AppApplication.selectedGenre, which the refresh and
				// onViewCreated read later.
				AppApplication.selectedGenre = channels.get(pos);
				// THREAD_POOL_EXECUTOR lets loads run in parallel instead of AsyncTask's serial
				// default. Quick taps can start overlapping tasks, and only the task whose genre
				// matches selectedGenre updates the list.
				new TrackLoadTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						AppApplication.selectedGenre);
			}

		});
		swipeRefreshLayout = (SwipeRefreshLayout) contentView
				.findViewById(R.id.swipe_refresh_layout);
		trackListView = (ListView) contentView.findViewById(R.id.list);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				try {
					// When no genre is stored, a pull returns without starting a task.
					if (AppApplication.selectedGenre == null
							|| AppApplication.selectedGenre.equals("")) {
						return;
					}
					new TrackLoadTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							AppApplication.selectedGenre);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 触发加载任务
			}
		});

		trackListView.setSelector(R.color.list_trans);
		registerForContextMenu(trackListView);
		trackListView.setAdapter(trackAdapter);
		trackListView.setOnScrollListener(scrollListener);
		trackListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HomeActivity activity = (HomeActivity) getActivity();
				if (activity == null) {
					return;
				}
				// When checkSongAdGate returns true, the tap is consumed without starting
				// playback.
				if (activity.checkSongAdGate()) {
					return;
				}
				// The row's track is taken from getTracks(), and its index in getSourceTracks()
				// becomes the start position. For example, if row 2 holds the source list's entry
				// 5, playback starts at 5.
				activity.playTracks(trackAdapter.getSourceTracks(),
						trackAdapter.getSourceTracks().indexOf(
								trackAdapter.getTracks().get(position)));
			}
		});

		PlaybackService playbackService = PlaybackService.instance;
		if (playbackService != null) {
			int state = (playbackService.isPlaying() || PlaybackService.instance
					.isPreparing()) ? 1 : 0;
			onStateChanged(state);
		}

		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A null or empty selectedGenre shows the genre list. Here the track layer is hidden with
		// INVISIBLE, and clearSearch's VISIBLE check treats that the same as GONE.
		if (TextUtils.isEmpty(AppApplication.selectedGenre)) {
			swipeRefreshLayout.setVisibility(View.INVISIBLE);
			genreListView.setVisibility(View.VISIBLE);
		} else {
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			genreListView.setVisibility(View.INVISIBLE);
			// A new fragment's adapter holds no tracks yet, so the stored genre is loaded.
			if (trackAdapter.isEmpty()) {
				swipeRefreshLayout.setRefreshing(true);
				new TrackLoadTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						AppApplication.selectedGenre);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			PlaybackService playbackService = PlaybackService.instance;
			if (playbackService != null) {
				boolean playing = playbackService.isPlaying()
						|| PlaybackService.instance.isPreparing();
				int state = playing ? 1 : 0;
				onStateChanged(state);
			}
		}
	}
}
