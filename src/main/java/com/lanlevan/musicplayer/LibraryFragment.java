/*
 * Builds the player page from PlaybackService.instance: cover, title, user, seek bar, cycle-mode
 * button, transport buttons and queue. Becoming visible registers it as the service's listener and
 * runs every refresh; becoming hidden unregisters it and cancels the progress tick. Most buttons
 * forward to PlaybackService.viewCallback, while the cycle button, seek bar and queue rows call
 * service methods directly.
 */
package com.lanlevan.musicplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanlevan.AppApplication;
import com.lanlevan.model.Track;
import com.musicstreaming.lanlevan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * HomeActivity's page 2, the player page. While shown it is PlaybackService.uiListener. Its
 * buttons other than the cycle mode go to MainFragment.onClick.
 */
public class LibraryFragment extends Fragment {
	/**
	 * Indexed by PlaybackService.instance.cycleMode, so the mode must stay within 0 to 2.
	 */
	private static final String[] CYCLE_MODES = {"Order", "Repeat one", "Shuffle"};

	private Track track;
	private ImageView coverView;
	private TextView titleView, usernameView;
	private SeekBar seekBar;
	private Button cycleModeButton;
	private ImageButton playPauseButton;
	private View previousButton, nextButton;
	private TrackAdapter queueAdapter;
	/**
	 * One Runnable kept in a field, so removeCallbacks matches the exact instance posted earlier.
	 */
	private final Runnable progressTask = this::refreshProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.player_page, container, false);
		coverView = view.findViewById(R.id.cover);
		titleView = view.findViewById(R.id.title);
		usernameView = view.findViewById(R.id.username);
		playPauseButton = view.findViewById(R.id.button_play_pause);
		previousButton = view.findViewById(R.id.button_previous);
		nextButton = view.findViewById(R.id.button_next);
		// The lambda reads viewCallback at click time, so a callback set after the view is built
		// still gets the clicks.
		View.OnClickListener mainClick = v -> PlaybackService.viewCallback.onClick(v);
		for (int id : new int[]{R.id.back_button, R.id.add_to_playlist_button, R.id.add_to_favorites_button,
				R.id.button_share, R.id.button_play_pause, R.id.button_previous, R.id.button_next})
			view.findViewById(id).setOnClickListener(mainClick);

		cycleModeButton = view.findViewById(R.id.cycle_mode_button);
		cycleModeButton.setOnClickListener(v -> PlaybackService.instance.handleAction(Action.SwitchCycleMode));

		seekBar = view.findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only once the finger lifts, so a drag makes one seek rather than one per
				// step.
				PlaybackService.instance.seekToPercent(seekBar.getProgress());
			}
		});

		// A tap on a queue row selects that track and plays it.
		ListView queueView = view.findViewById(R.id.list);
		// Starts with no tracks; refreshQueue fills it.
		queueAdapter = new TrackAdapter(getActivity(), null);
		queueView.setAdapter(queueAdapter);
		queueView.setOnItemClickListener((parent, row, position, id) -> {
			PlaybackService.instance.selectTrack(position);
			PlaybackService.instance.handleAction(Action.ShiftToTrack);
		});
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			PlaybackService.uiListener = null;
			// seekBar is null until onCreateView, so the hint may arrive with nothing to cancel.
			if (seekBar != null)
				seekBar.removeCallbacks(progressTask);
			return;
		}
		PlaybackService.uiListener = this;
		// The hint can come before onCreateView, and the page shows nothing until a track is set.
		PlaybackService service = PlaybackService.instance;
		if (seekBar != null && service != null && service.getCurrentTrack() != null) {
			refreshPlayState();
			// bindTrack runs before the refreshes that read track, or refreshTrackInfo and
			// refreshCover would use a stale or null field.
			bindTrack(service.getCurrentTrack());
			refreshTrackInfo();
			refreshProgress();
			refreshCycleMode();
			refreshCover();
			refreshQueue();
			refreshControls();
		}
	}

	public void refreshPlayState() {
		// Playing wins over preparing; only when neither holds does the play icon show.
		if (PlaybackService.instance.isPlaying())
			playPauseButton.setImageResource(R.drawable.ic_pause);
		else if (PlaybackService.instance.isPreparing())
			playPauseButton.setImageResource(R.drawable.ic_pause_waiting);
		else
			playPauseButton.setImageResource(R.drawable.ic_play_big);
	}

	/**
	 * Keeps the track the other refresh calls show.
	 */
	public void bindTrack(Track track) {
		this.track = track;
	}

	public void refreshTrackInfo() {
		titleView.setText(track.title);
		usernameView.setText(track.username);
	}

	/**
	 * Shows the position on the 0-1000 scale of seekToPercent, and repeats every second while
	 * playing.
	 */
	public void refreshProgress() {
		// Cancelling first keeps at most one tick pending however often this is called.
		seekBar.removeCallbacks(progressTask);
		// Example: position 45000 and duration 180000 give 45000 * 1000 / 180000 = 250; the long
		// literal keeps the product from overflowing int, and a zero duration shows 0 instead of
		// dividing by zero.
		seekBar.setProgress(track.duration > 0 ? (int) (PlaybackService.instance.getPosition() * 1000L / track.duration) : 0);
		// When paused no tick is posted, so updates stop until the next call.
		if (PlaybackService.instance.isPlaying())
			seekBar.postDelayed(progressTask, 1000);
	}

	public void refreshCycleMode() {
		cycleModeButton.setText(CYCLE_MODES[PlaybackService.instance.cycleMode]);
	}

	public void refreshCover() {
		if (track.artworkUrl == null)
			coverView.setImageResource(R.drawable.ic_fallback_cover);
		else
			ImageLoader.getInstance().displayImage(track.id.startsWith("local_") ? "audio://" + track.streamUrl : track.artworkUrl,
					coverView, AppApplication.displayOptions);
	}

	public void refreshQueue() {
		queueAdapter.setTracks(PlaybackService.instance.playlist);
		queueAdapter.notifyDataSetChanged();
	}

	/**
	 * Previous and next have somewhere to go only with more than one track queued.
	 */
	public void refreshControls() {
		// One or zero queued tracks disable both buttons; two or more enable them.
		boolean several = PlaybackService.instance.playlist.size() > 1;
		previousButton.setEnabled(several);
		nextButton.setEnabled(several);
	}
}
