/*
 * Runs music playback as an Android service with two engines: MediaPlayer for local files and
 * non-stream URLs, and ExoPlayer for HLS streams whose final URL must first be fetched over the
 * network. Commands arrive either as intents from notification buttons through onStartCommand or
 * as Action values through handleAction, and both lead to playCurrent, togglePlayPause and
 * skipTrack, which move currentIndex over the playlist according to cycleMode. Most state changes
 * pass through updatePlaybackState, which refreshes the notification, saves index and mode to
 * SharedPreferences and posts a UI and widget refresh to the main looper. Background stream
 * lookups carry a playRequest token so results for a superseded track are dropped.
 */
package com.lanlevan.musicplayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.lanlevan.AppApplication;
import com.lanlevan.HomeActivity;
import com.lanlevan.chart.ClientIdProvider;
import com.lanlevan.chart.SoundCloudApi;
import com.lanlevan.model.PlayerTrackStore;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackStore;
import com.lanlevan.view.MainFragment;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.musicstreaming.lanlevan.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.util.ConnectivityChecker;
import com.util.Logger;
import com.util.NetworkUtil;
import com.util.Settings;
import com.util.UiUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * One object owns both players, the queue, the notification and the receivers. It acts as its own
 * listener for MediaPlayer completion, error, buffering and prepare events and for audio focus
 * changes.
 */
public final class PlaybackService extends Service
		implements
			MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener,
			SharedPreferences.OnSharedPreferenceChangeListener,
			MediaPlayer.OnBufferingUpdateListener,
			MediaPlayer.OnPreparedListener,
			AudioManager.OnAudioFocusChangeListener
			{

	/**
	 * Monitor shared by onCreate and getInstance. The zero-length array only serves as an object
	 * to synchronize and wait on.
	 */
	private static final Object[] lock = new Object[0];
	private SimpleExoPlayer exoPlayer;
	private MediaPlayer mediaPlayer;
	/**
	 * These four flags gate every control method. For MediaPlayer, mediaPlayerPreparing is true
	 * from prepareAsync until onPrepared, and useMediaPlayer becomes true in onPrepared. The pair
	 * for ExoPlayer is set in playHls. Pause, resume, seek and getPosition do nothing for an
	 * engine whose flags show it is not ready.
	 */
	private boolean useMediaPlayer = false;
	private boolean mediaPlayerPreparing = false;
	private boolean useExoPlayer = false;
	private boolean exoPreparing = false;
	// Bumped by each playCurrent; a stream resolution started for an earlier request is dropped.
	private int playRequest;
	/**
	 * Volatile because the image loader callbacks clear it. While a load is in flight,
	 * loadCoverBitmap returns null without starting a second load.
	 */
	private volatile boolean loadingCover;
	
	/**
	 * Handles two broadcasts. One stores the lock-screen playback setting, and the other opens the
	 * lock-screen player when the screen turns on.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The boolean extra uses the same key as the action. Only the stored setting changes
			// here; no activity is started.
			if("LOCK_SERVICE_SPEEDCHARGINGSTATE".equals(intent.getAction())){
				boolean enable = intent.getBooleanExtra("LOCK_SERVICE_SPEEDCHARGINGSTATE", false);
				Settings settings = Settings.getInstance(context);
				settings.setLockScreenPlayingEnabled(enable);
			}else if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
				// The lock-screen activity is launched only when a notification is showing, the
				// stored setting is on and the app-wide flag is set. Failing any one of these
				// checks returns silently.
				if(!foreground)return;
				Settings settings = Settings.getInstance(context);
				if(!settings.isLockScreenPlayingEnabled())return;
				if(AppApplication.lockScreenEnabled){
					Intent lockScreenIntent = new Intent(context, LockScreenPlayingActivity.class);
					lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(lockScreenIntent);
				}
			}

		}
	};
	public TrackStore historyStore = null;
	public PlayerTrackStore playerTrackStore = null;
	
	SharedPreferences prefs = null;

	public Track currentTrack = null;
	public int currentIndex = 0;
	public List<Track>playlist = new ArrayList<Track>();
	
	/**
	 * Ids of tracks that failed since the last setPlaylist or restoreState. Because it is a set, a
	 * track that fails twice counts once. For example, in a 3-track list where all tracks fail,
	 * the third failure makes the size equal 3 and automatic skipping stops.
	 */
	public Set<String> failedTrackIds = new HashSet<String>();
	int cycleMode; //0-normal, 1-single cycle, 2-random

	public PhoneStateReceiver  phoneStateReceiver;
	TelephonyManager telephonyManager;

	/**
	 * Position in milliseconds captured when ExoPlayer is paused. Pausing calls stop(), which
	 * drops the stream, so playUrlAndSeek seeks back to this value after the URL is fetched again.
	 */
	private long savedPosition;

	/**
	 * Static UI references. notifyStateChanged null-checks them before calling, and onDestroy
	 * clears them.
	 */
	public static MainFragment viewCallback;
	public static LibraryFragment uiListener;
	/**
	 * Set true by every call to buildNotificationWithCover. Cleared by the close and
	 * notification-dismiss intents.
	 */
	private volatile boolean foreground; //system foreground when has notification, not audio play state
	private NotificationManager notificationManager;
	private AudioManager audioManager;
	public static PlaybackService instance = null;
	/**
	 * Created during field initialization, so it posts to the looper of the thread that constructs
	 * the service.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Created lazily on the first call to playHls and reused for every later HLS source.
	 */
	private DataSource.Factory dataSourceFactory;

	public interface PlaybackStateListener {
		void onStateChanged(int state);
	}

	/**
	 * Reads the enabled state first because updateWidget is only pushed when MusicWidget.enabled
	 * is true.
	 */
	private void refreshWidget(){
		MusicWidget.updateEnabledState(this, AppWidgetManager.getInstance(this));
		if(MusicWidget.enabled){
			updateWidget();
		}
	}
	
		/**
		 * Recreates both track stores on every start command. The actions here match the ones the
		 * notification PendingIntents send. START_NOT_STICKY means the system does not restart the
		 * service on its own after killing it.
		 */
		@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		historyStore = new TrackStore(this);
		playerTrackStore = new PlayerTrackStore(this);

			
		if (intent != null) {

			String action = intent.getAction();
			if ("com.lanlevan.musicplayer.action.PLAY_SINGLE".equals(action) || "com.lanlevan.musicplayer.action.PLAY_LIST".equals(action)) {
				playCurrent();
			} else if ("com.lanlevan.musicplayer.action.TOGGLE_PLAYBACK".equals(action)) {
				togglePlayPause();
			} else if ("com.lanlevan.musicplayer.action.NEXT_TRACK".equals(action)) {
				skipTrack( 1);
			} else if ("com.lanlevan.musicplayer.action.PREVIOUS_TRACK".equals(action)) {
				skipTrack( -1);
			}else if ("com.lanlevan.musicplayer.action.CLOSE_NOTIFICATION".equals(action)) {
				pausePlayback();
				stopForeground(true);
				// Notification id 101 is used in this class by startForeground, every notify call
				// and this cancel, so there is only ever one player notification.
				notificationManager.cancel(101);
				foreground = false;
			} else if ("NOTIFICATION_CANCEL_ACTION".equals(action)) {
				// The user dismissed the notification. Only the flag is cleared; playback
				// continues.
				foreground = false;
			}
			// Runs for every non-null intent, so media button registration is renewed each time a
			// command arrives.
			MediaButtonReceiver.registerMediaButton(this);
		}

		return START_NOT_STICKY;
	}
	
	/**
	 * The order of these steps matters. prefs and playerTrackStore must exist before restoreState
	 * reads them. The managers must be set before anything calls updatePlaybackState. Both players
	 * are created before instance is published, so callers woken in getInstance always find them
	 * ready.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("playerService", MODE_PRIVATE);
		historyStore = new TrackStore(this);
		playerTrackStore = new PlayerTrackStore(this);
		restoreState();

		// The service manages the notification
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		// Initialize the MediaPlayer
		mediaPlayer = createMediaPlayer();
		exoPlayer = createExoPlayer();

		phoneStateReceiver = new PhoneStateReceiver();
		IntentFilter phoneStateFilter = new IntentFilter();
		phoneStateFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// The noisy action (for example, headphones unplugged) and phone call state both go to
		// PhoneStateReceiver, which pauses playback.
		registerReceiver(phoneStateReceiver, phoneStateFilter);	
		
		// wake up callers waiting in getInstance
		synchronized (lock) {
			instance = this;
			lock.notifyAll();
		}
		refreshWidget();
		registerScreenReceiver();
		// The channel id must match the one passed to NotificationCompat.Builder in
		// buildNotificationWithCover. On Android O and later, a notification posted to a channel
		// that does not exist is not shown.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			try{
				NotificationChannel channel = new NotificationChannel("com.musicstreaming.lanlevan", "Music Service", NotificationManager.IMPORTANCE_LOW);
				channel.setLightColor(Color.BLUE);
				channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				if (notificationManager != null) {
					notificationManager.createNotificationChannel(channel);
				 } 
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public void registerScreenReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction("LOCK_SERVICE_SPEEDCHARGINGSTATE");
		registerReceiver(screenReceiver, intentFilter);
	}

	/**
	 * Unregisters receivers, closes the history store, clears the static references so isRunning
	 * and getInstance see no service, then releases both players and gives up audio focus.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(screenReceiver);
		historyStore.trimHistory();
		historyStore.close();
		historyStore.deleteOrphans();
		instance = null;
		uiListener = null;
		viewCallback = null;
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. That case is swallowed so the rest of the teardown still runs.
			unregisterReceiver(phoneStateReceiver);
		} catch (IllegalArgumentException e) {
			// they weren't registered before?
		}
		MediaButtonReceiver.unregisterMediaButton(this);
		mediaPlayer.release();
		exoPlayer.release();
		audioManager.abandonAudioFocus(this);
		super.onDestroy();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public String getUnusedLabel() {
		return "";
	}

	/**
	 * Requires currentTrack to be set. Unlike getCurrentTrack, it does not fall back to the
	 * playlist.
	 */
	public String getCurrentArtist() {
		
		return currentTrack.username;
	}

	/**
	 * When the service is not running, this starts it and blocks the calling thread until onCreate
	 * publishes instance. An interrupt does not end the wait; the loop simply checks again.
	 */
	public static PlaybackService getInstance(Context context) {
		if (instance == null) {
			context.startService(new Intent(context, PlaybackService.class));
			while (instance == null) {
				try {
					// instance is checked again while holding the lock. If onCreate sets it and
					// calls notifyAll between the outer check and the wait, the wait is skipped
					// instead of hanging.
					synchronized (lock) {
						if (instance == null) {
							lock.wait();
						}
					}
				} catch (InterruptedException e) {
				}
			}
		}
		return instance;
	}

	public static boolean isRunning() {
		return instance != null;
	}

	/**
	 * Reports only the MediaPlayer prepare phase; the ExoPlayer preparing flag is not consulted.
	 */
	public boolean isPreparing() {
		return mediaPlayerPreparing;
		
	}

	public boolean isPlaying() {
		boolean mediaPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
		boolean exoPlaying = exoPlayer != null && exoPlayer.isPlaying();
		return mediaPlaying || exoPlaying;
	}

	/**
	 * Returns the cached cover, or null while loadCoverBitmap fetches it. A finished load updates
	 * the notification and widget, not this caller.
	 */
	public Bitmap getCurrentCover() {
		return loadCoverBitmap(currentTrack);

	}
	
	/**
	 * PlaySingle, PlayList and ShiftToTrack all restart the track at currentIndex. Any exception
	 * is printed and swallowed.
	 */
	public void handleAction(Action action) {
		try {
			switch (action) {
				case PlaySingle :
				case PlayList :
				case ShiftToTrack :
					playCurrent();
					break;
				case PlayPause :
					togglePlayPause();
					break;
				case NextTrack :
					skipTrack(1);
					break;
				case PreviousTrack :
					skipTrack( -1);
					break;
				case SwitchCycleMode :
					cycleRepeatMode();
					break;
				default :
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The engine is chosen from the track's URL. If that engine is preparing, the toggle is
	 * ignored. If it is active, it pauses or resumes. If neither applies, for example after
	 * restoreState before anything has played, it falls through to playCurrent and starts the
	 * track from the beginning.
	 */
	public void togglePlayPause() {
		Logger.log("play pause");
		if (currentTrack == null || currentTrack.streamUrl == null) {
			return;
		}
		if(isStreamTrack(currentTrack)){
			if (exoPreparing) {
				return;
			}
			if (useExoPlayer) {
				Logger.log("exo play pause:"+isPlaying());
				if (isPlaying()){
					pausePlayback();
				}else{
					resumePlayback();
				}
				return;
			}
		} else {
			if (mediaPlayerPreparing) {
				return;
			}
			if (useMediaPlayer) {
				Logger.log("media play pause:"+isPlaying());
				if (isPlaying()){
					pausePlayback();
				}else{
					resumePlayback();
				}
				return;
			}
		}
		playCurrent();
	}

	/**
	 * For ExoPlayer this stops rather than pauses, saving the position first, so resumePlayback
	 * has to rebuild the source. MediaPlayer is paused in place and stays prepared. State 0
	 * re-posts the notification with the play icon but keeps the service in the foreground.
	 */
	private void pausePlayback(){
		Logger.log("pause");
		if (currentTrack == null || currentTrack.streamUrl == null) {
			return;
		}
		try{
			if(isStreamTrack(currentTrack)){
				if (!useExoPlayer || exoPreparing) {
					return;
				}
				savedPosition = exoPlayer.getCurrentPosition();
				exoPlayer.stop();
			} else {
				if (!useMediaPlayer || mediaPlayerPreparing || !mediaPlayer.isPlaying()) {
					return;
				}
				mediaPlayer.pause();
			}
			updatePlaybackState(0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * For ExoPlayer, setPlayWhenReady alone cannot resume because pausing stopped the player. A
	 * fresh stream URL is fetched on a new thread and played from savedPosition. The token is read
	 * but not incremented, so a playCurrent issued in the meantime makes the resume a no-op.
	 */
	private void resumePlayback(){
		Logger.log("pause to play");
		if (currentTrack == null || currentTrack.streamUrl == null) {
			return;
		}
		try{
			if(isStreamTrack(currentTrack)){
				if (!useExoPlayer || exoPreparing) {
					return;
				}
				exoPlayer.setPlayWhenReady(true);
				int request = playRequest;
				new Thread(()->{
					playWithClientId(request);
				}).start();
			} else {
				if (!useMediaPlayer || mediaPlayerPreparing) {
					return;
				}
				if(mediaPlayer.isPlaying()){
					return;
				}
				mediaPlayer.start();
				updatePlaybackState(1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The caller must ensure streamUrl is non-null. An http or https URL counts as a stream unless
	 * it contains the marker checked first; local paths never do. For example, "/storage/a.mp3"
	 * gives false and goes to MediaPlayer.
	 */
	private static boolean isStreamTrack(Track track) {
		if(track.streamUrl.contains("jamendo")){
			return false;
		}
		return track.streamUrl.startsWith("http");
	}

	/**
	 * Stops whichever engine is active and wraps an out-of-range index to 0. For example, index 4
	 * after the list shrinks to 3 tracks plays track 0. Stream tracks are then resolved on a
	 * worker thread; other tracks go straight to MediaPlayer.
	 */
	public void playCurrent() {
		if (mediaPlayer == null && exoPlayer == null) {
			return;
		}
		if (playlist == null || playlist.isEmpty()) {
			return;
		}
		// A player still preparing is stopped too, so the track it prepares cannot start later.
		stopPlayers();
		if (currentIndex >= playlist.size()) {
			currentIndex = 0;
		}
		currentTrack = playlist.get(currentIndex);
		Track track = currentTrack;
		// Incremented before any background work starts. Each posted result compares its captured
		// copy against this field on the main thread.
		int request = ++playRequest;
		if(isStreamTrack(currentTrack)){
			// Resolving the stream URL needs network access, so it runs off the main thread. Both
			// the error path and the play path are posted back to the main looper, and dropped
			// there if another track was asked for meanwhile.
			new Thread(()->{
				resolveHlsAndPlay(track, request);
			}).start();
		}else{
			playMediaPlayer(currentTrack.streamUrl);
		}
	}

	/**
	 * Runs on a worker thread. A null or empty URL is reported through onError on the main thread,
	 * which records the failure and may skip to the next track.
	 */
	private void resolveHlsAndPlay(Track track, int request){
		String url = fetchM3uUrl(track, request);
		if(TextUtils.isEmpty(url)){
			new Handler(Looper.getMainLooper()).post(()->{
				if (request == playRequest) handlePlaybackError();
			});
			return;
		}
		Logger.log("got m3u:"+url);
		new Handler(Looper.getMainLooper()).post(()->{
			if (request == playRequest) playResolvedUrl(url);
		});
	}

	/**
	 * Fetches fresh metadata for the track, then rebuilds the stream URL by keeping everything
	 * before "?client_id=" and appending the current client id. For example, "base?client_id=A"
	 * becomes "base?client_id=B". A URL without that marker makes substring throw, and the method
	 * returns "".
	 */
	private String fetchM3uUrl(Track track, int request) {
		try {
			// If the resolved track is not null, the URL below comes from the fresh copy, which
			// replaces currentTrack on the main thread while the request is still current.
			Track resolvedTrack = SoundCloudApi.getTrack(track.id, false);
			Logger.log("get track:"+track.id);
			if (resolvedTrack != null) {
				track = resolvedTrack;
				mainHandler.post(()->{
					if (request == playRequest) currentTrack = resolvedTrack;
				});
			}
			String trackUrl = track.streamUrl;
			String m3uUrl = trackUrl.substring(0, trackUrl.indexOf("?client_id=")) + "?client_id=" + ClientIdProvider.getClientId();
			Logger.log("get track m3u url:"+m3uUrl);
			return fetchStreamUrl(m3uUrl);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Routes stream failures into the MediaPlayer error handler. onError does not use its player
	 * argument, so passing null is fine.
	 */
	private void handlePlaybackError(){
		PlaybackService.this.onError(null, 0, 0);
	}

	private void playResolvedUrl(String url){
		playHls(url);
	}

	/**
	 * Runs on a worker thread and rebuilds the URL from currentTrack the same way fetchM3uUrl
	 * does, but without refreshing metadata. If an exception occurs, nothing is posted and
	 * ExoPlayer stays stopped.
	 */
	private void playWithClientId(int request){
		try{
			String trackUrl = currentTrack.streamUrl;
			String url = fetchStreamUrl(trackUrl.substring(0, trackUrl.indexOf("?client_id=")) + "?client_id=" + ClientIdProvider.getClientId());
			new Handler(Looper.getMainLooper()).post(()->{
				if (request == playRequest) playUrlAndSeek(url);
			});
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	/**
	 * The seek is issued right after prepare, so the resumed stream continues from the position
	 * saved at pause rather than from the start.
	 */
	private void playUrlAndSeek(String url){
				try{
					playHls(url);
					exoPlayer.seekTo(savedPosition);
				}catch(Exception e){
					e.printStackTrace();
				}
	}
	
	/**
	 * A paused MediaPlayer is left as it is here, because playMediaPlayer resets it before loading
	 * the next source. ExoPlayer is stopped unconditionally, and any exception from it is printed
	 * and swallowed.
	 */
	public void stopPlayers() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		} else if (mediaPlayer != null && mediaPlayerPreparing) {
			// reset cancels the pending prepare, so onPrepared does not start the old track.
			mediaPlayer.reset();
			mediaPlayerPreparing = false;
		}
		try{
			if (exoPlayer != null) {
				exoPlayer.stop();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Marks ExoPlayer as unusable for the current track, so control methods ignore it until
	 * playHls succeeds again.
	 */
	public void resetExoState() {
		useExoPlayer = false;
		exoPreparing = false;
		updatePlaybackState(0);

	}

	public void resetMediaPlayerState() {
		useMediaPlayer = false;
		mediaPlayerPreparing = false;
		updatePlaybackState(0);

	}

	/**
	 * Touches UI objects, so it is only reached through a main-looper post. The track-specific
	 * refreshes run only when a current track exists. Any exception is swallowed so a UI failure
	 * cannot break playback.
	 */
	private void notifyStateChanged(int state){
		try{
			if (uiListener != null) {
				uiListener.refreshPlayState();
				if(currentTrack != null){
					uiListener.bindTrack(currentTrack);
					uiListener.refreshTrackInfo();
					uiListener.refreshProgress();
					uiListener.refreshCycleMode();
					uiListener.refreshCover();
					uiListener.refreshQueue();
					uiListener.refreshControls();
				}
			}
			if(viewCallback!=null){
				viewCallback.onPlaybackUpdate(state);
			}
			updateWidget();
		}catch(Exception e){
			e.printStackTrace();	
		}
	}
	
	/**
	 * State 1 means playing or preparing: the service enters the foreground and requests audio
	 * focus. State 0 re-posts the notification without leaving the foreground. Any other value
	 * only saves state and refreshes the UI. commit() writes synchronously, so index and mode are
	 * on disk before this returns.
	 */
	private void updatePlaybackState(int state) {
		
		if (state == 1) {
			startForegroundNotification();
			audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		} else if (state == 0) {
			notificationManager.notify(101, buildNotification(currentTrack));
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("currentTrackIndex", currentIndex);
		editor.putInt("cycleMode", cycleMode);
		
		editor.commit();
		

		// Posted even from the main thread, so listeners refresh after the calling method has
		// finished updating its flags.
		new Handler(Looper.getMainLooper()).post(()->{
			notifyStateChanged(state);
		});
		
	}

	private void updateWidget(){
		try{
		MusicWidget.updateWidget(this, AppWidgetManager.getInstance(this), currentTrack, isPreparing(), isPlaying());
		}catch(Exception e){}
	}
	
	/**
	 * percent is in tenths of a percent, from 0 to 1000. For example, a 200000 ms track with
	 * percent 250 seeks to 50000 ms. The MediaPlayer duration is widened to long before
	 * multiplying, because 3000000 ms times 1000 would overflow an int.
	 */
	public void seekToPercent(int percent) {
		if (currentTrack == null || currentTrack.streamUrl == null) {
			return;
		}
		long seekPosition;
		try {
			if(isStreamTrack(currentTrack)){
				if (!useExoPlayer || exoPreparing) {
					return;
				}
				seekPosition = exoPlayer.getDuration() * percent / 1000L;
				exoPlayer.seekTo(seekPosition);
			} else {
				if (!useMediaPlayer || mediaPlayerPreparing) {
					return;
				}
				seekPosition = ((long) mediaPlayer.getDuration()) * percent / 1000L;
				mediaPlayer.seekTo((int) seekPosition);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Advances the mode 0 to 1 to 2 and back to 0; any other value is left unchanged but still
	 * saved. A null uiListener makes the posted refresh throw, and that exception is caught there.
	 */
	public void cycleRepeatMode() {
		switch (cycleMode) {
			case 0 :
				cycleMode = 1;
				break;
			case 1 :
				cycleMode = 2;
				break;
			case 2 :
				cycleMode = 0;
				break;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("cycleMode", cycleMode);
		editor.commit();
		new Handler(Looper.getMainLooper()).post(()->{
			try {
				uiListener.refreshCycleMode();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	public void startForegroundNotification() {
		Notification notification = buildNotification(currentTrack);
		startForeground(101, notification);		
	}
	
	private Bitmap loadCoverBitmap(Track track) {
		if(track==null)return null;
		String imageUrl = track.artworkUrl;
		if(track.id.startsWith("local_")){
			imageUrl = "audio://"+track.streamUrl;
		}
		
		Bitmap bitmap = AppApplication.getInstance().getCoverCache().getBitmap(imageUrl);
		if (bitmap != null) {
			return bitmap;
		}
		if(loadingCover){
			return null;
		}
		loadingCover = true;
		ImageSize imageSize = new ImageSize(192, 192);
		ImageLoader.getInstance().loadImage(imageUrl, imageSize, new ImageLoadingListener() {
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				loadingCover = false;
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loadingCover = false;
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				// Cached under the loader's URI, which is the same key the lookup above uses, so
				// the next call returns this bitmap.
				AppApplication.getInstance().getCoverCache().putBitmap(imageUri, loadedImage);
				if(foreground){
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							try{
							notificationManager.notify(101, buildNotificationWithCover(currentTrack, loadedImage));
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
				}
				updateWidget();
				loadingCover = false;
			}
		});
		return null;
		
	}
	
	public String getCurrentTitle() {
		return currentTrack.title;
	}
	
	/**
	 * When no cover is cached yet, the fallback drawable is shown. The finished load re-posts the
	 * notification with the real image.
	 */
	@SuppressLint("NewApi")
	public Notification buildNotification(Track track) {
		Bitmap bitmap = loadCoverBitmap(track);
		return buildNotificationWithCover(track, bitmap);
	}

	/**
	 * Each call broadcasts a state-change intent and sets foreground to true. The buttons use
	 * explicit service PendingIntents, so their actions arrive in onStartCommand. They share
	 * request code 0 but stay distinct because their actions differ.
	 */
	@SuppressLint("NewApi")
	public Notification buildNotificationWithCover(Track track, Bitmap bitmap) {
		sendBroadcast(new Intent("music.play.state.change"));
		
		RemoteViews simpleContentView = new RemoteViews(getPackageName(), R.layout.notification);
		RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_expanded);
		if (bitmap == null) {
			simpleContentView.setImageViewResource(R.id.cover, R.drawable.ic_fallback_cover);
			expandedView.setImageViewResource(R.id.cover, R.drawable.ic_fallback_cover);
		} else {
			simpleContentView.setImageViewBitmap(R.id.cover, bitmap);
			expandedView.setImageViewBitmap(R.id.cover, bitmap);
		}

		// Shows pause while playing, the waiting icon while MediaPlayer prepares, and play
		// otherwise.
		int playPauseButtonResId = isPlaying() ? R.drawable.ic_pause : isPreparing() ? R.drawable.ic_pause_waiting : R.drawable.ic_play_big;

		simpleContentView.setImageViewResource(R.id.play_pause, playPauseButtonResId);
		expandedView.setImageViewResource(R.id.play_pause, playPauseButtonResId);

		ComponentName serviceName = new ComponentName(this, PlaybackService.class);

		Intent prevIntent = new Intent("com.lanlevan.musicplayer.action.PREVIOUS_TRACK");
		prevIntent.setComponent(serviceName);
		PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, 0);
		expandedView.setOnClickPendingIntent(R.id.previous, prevPendingIntent);

		Intent startIntent = new Intent("com.lanlevan.musicplayer.action.TOGGLE_PLAYBACK");
		startIntent.setComponent(serviceName);
		PendingIntent startPendingIntent = PendingIntent.getService(this, 0, startIntent, 0);
		simpleContentView.setOnClickPendingIntent(R.id.play_pause, startPendingIntent);
		expandedView.setOnClickPendingIntent(R.id.play_pause, startPendingIntent);

		Intent nextIntent = new Intent("com.lanlevan.musicplayer.action.NEXT_TRACK");
		nextIntent.setComponent(serviceName);
		PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
		simpleContentView.setOnClickPendingIntent(R.id.next, nextPendingIntent);
		expandedView.setOnClickPendingIntent(R.id.next, nextPendingIntent);

		Intent closeNotificationIntent = new Intent("com.lanlevan.musicplayer.action.CLOSE_NOTIFICATION");
		closeNotificationIntent.setComponent(serviceName);
		PendingIntent closeNotificationPendingIntent = PendingIntent.getService(this, 0, closeNotificationIntent, 0);
		simpleContentView.setOnClickPendingIntent(R.id.close, closeNotificationPendingIntent);
		expandedView.setOnClickPendingIntent(R.id.close, closeNotificationPendingIntent);

		final String title = track.title;
		simpleContentView.setTextViewText(R.id.title, title);
		expandedView.setTextViewText(R.id.title, title);

		final String artist = track.username;
		simpleContentView.setTextViewText(R.id.artist, artist);
		expandedView.setTextViewText(R.id.artist, artist);

		// On O and later, the channel builder creates the notification. The legacy fields below
		// are then set on the result for every API level.
		Notification status = new Notification();
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "com.musicstreaming.lanlevan");
			builder.setSmallIcon(R.drawable.ic_stat_lanlevan);
			builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
			builder.setCustomContentView(simpleContentView);
			builder.setCustomBigContentView(expandedView);
			status = builder.build();
		}
		status.contentView = simpleContentView;
		status.icon = R.drawable.ic_stat_lanlevan;
		status.flags |= Notification.FLAG_ONGOING_EVENT;
		status.tickerText = track.title;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			status.bigContentView = expandedView;
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			status.visibility = Notification.VISIBILITY_PUBLIC;
		}
		
		// Priority is set on all but that one API level, and any failure to set it is ignored.
		if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			try{
				status.priority = Notification.PRIORITY_MAX;
			}catch(Exception e){
				
			}
		} 
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		status.contentIntent = contentIntent;
		
		// Fires when the user swipes the notification away. onStartCommand handles it by clearing
		// foreground only.
		Intent delIntent = new Intent("NOTIFICATION_CANCEL_ACTION");
		delIntent.setClass(this, PlaybackService.class);
		PendingIntent cancelIntent = PendingIntent.getService(this, 0, delIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		status.deleteIntent = cancelIntent;
		foreground = true;
		return status;
	}

	/**
	 * A null or empty list is ignored and the old queue stays. Otherwise the stored queue is
	 * replaced and the index is clamped; for example, start index 7 in a 5-track list gives 0.
	 * Nothing starts playing here.
	 */
	public void setPlaylist(List<Track> tracks, int startIndex) {
		if (tracks == null || tracks.isEmpty()) {
			return;
		}
		playerTrackStore.clear();
		 playlist = tracks;
		currentIndex = startIndex;
		if(currentIndex<0 || currentIndex>=playlist.size()){
			currentIndex = 0;
		}
		currentTrack = playlist.get(currentIndex);
		playerTrackStore.replaceAll(playlist);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("currentTrackIndex", currentIndex);

		editor.commit();
		// Cleared so the all-tracks-failed count in the error handlers applies to the new list.
		failedTrackIds = new HashSet<>();
	}

	/**
	 * Returns milliseconds, or 0 when the current track's engine is not active or is still
	 * preparing. ExoPlayer's long position is narrowed to int.
	 */
	public int getPosition(){
		if (currentTrack == null || currentTrack.streamUrl == null) {
			return 0;
		}
		try {
			if(isStreamTrack(currentTrack)){
				if(!useExoPlayer || exoPreparing){
					return 0;
				}
				return (int)exoPlayer.getCurrentPosition();
			}else{
				return useMediaPlayer?mediaPlayer.getCurrentPosition():0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reads the queue from the store and the index and mode from prefs. An out-of-range index is
	 * reset to 0 and written back. With an empty queue, currentTrack keeps its previous value.
	 */
	public void restoreState() {
		playlist = playerTrackStore.queryTracks(null, null);
		failedTrackIds = new HashSet<>();
		// Restore positional information
		cycleMode = prefs.getInt("cycleMode", 0);
		currentIndex = prefs.getInt("currentTrackIndex", 0);
		if (playlist != null && !playlist.isEmpty()) {
			if (currentIndex < 0 || currentIndex >= playlist.size()) {
				currentIndex = 0;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("currentTrackIndex", currentIndex);
				editor.commit();
			}
			currentTrack = playlist.get(currentIndex);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN :
				if (focusLost) {
					focusLost = false;
					resumePlayback();
				}
				break;

			// Another app's audio pauses playback; what was playing resumes when focus comes back.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT :
			case AudioManager.AUDIOFOCUS_LOSS :
				// Recorded before pausing, because pausePlayback changes what isPlaying reports.
				focusLost = isPlaying();
				pausePlayback();
				break;

		}

	}

	/**
	 * MediaPlayer calls this once prepareAsync finishes. Playback starts immediately and the track
	 * is recorded in history.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		useMediaPlayer = true;
		mediaPlayerPreparing = false;
		mediaPlayer.start();
		updatePlaybackState(1);
		historyStore.markPlayed(currentTrack);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * Returning true tells MediaPlayer the error is handled, so onCompletion is not called
	 * afterwards. In single-cycle mode, the failed track stays selected instead of being skipped.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			resetMediaPlayerState();
			failedTrackIds.add(currentTrack.id);
			if (cycleMode != 1 && failedTrackIds.size() != playlist.size()) {
				skipTrack( 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}

	/**
	 * Mode 2 picks a random index, which can repeat the same track. Mode 0 advances and wraps to 0
	 * after the last track. Mode 1 keeps the index, so the same track restarts. An empty list
	 * makes nextInt throw; the index becomes 0 and playCurrent then returns early.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		if (cycleMode == 2) {
			Random random = new Random();
			try {
				currentIndex = random.nextInt(playlist.size());
			} catch (Exception e) {
				currentIndex = 0;
			}
		} else if (cycleMode == 0) {
			currentIndex = currentIndex + 1;
			if (currentIndex == playlist.size()) {
				currentIndex = 0;
			}
		}
		playCurrent();
	}

	/**
	 * Unlike onCompletion, single-cycle mode steps like normal mode here. For example, going back
	 * from index 0 in a 4-track list lands on 3. Any increment other than 1 or -1 simply replays
	 * the current track.
	 */
	private void skipTrack(int increment) {
		if (increment == 1) {
			if (cycleMode == 2) {
				Random random = new Random();
				try {
					currentIndex = random.nextInt(playlist.size());
				} catch (Exception e) {
					currentIndex = 0;
				}
			} else {
				currentIndex = currentIndex + 1;
				if (currentIndex >= playlist.size()) {
					currentIndex = 0;
				}
			}
		} else if (increment == -1) {
			if (cycleMode == 2) {
				Random random = new Random();
				try {
					currentIndex = random.nextInt(playlist.size());
				} catch (Exception e) {
					currentIndex = 0;
				}
			} else {
				currentIndex = currentIndex - 1;
				if (currentIndex < 0) {
					currentIndex = playlist.size() - 1;
				}
			}
		}
		playCurrent();
	}
	
	/**
	 * Sends a request with 30-second timeouts and, on HTTP 200, reads the "url" field from the
	 * JSON body. It returns null for any other status, a missing or null field, or a network or
	 * parse failure. The connection is always disconnected in finally.
	 */
	private static String fetchStreamUrl(String link){
		Logger.log("get m3u url:"+link);
		HttpURLConnection con = null;
		String url = null;
		try{
			con = (HttpURLConnection) new URL(link).openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
				String resText = NetworkUtil.readStream(con.getInputStream(), "utf-8");
				try{
					JSONObject json = new JSONObject(resText);
					if(!json.isNull("url")){
						url = json.getString("url");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				Logger.log("get m3u url wrong response code:"+con.getResponseCode());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(con!=null){
				con.disconnect();
			}
		}
		return url;
	}
	
	/**
	 * playWhenReady is set once here, so each later prepare starts playback as soon as data is
	 * ready. The listener callbacks below all pass state 1 to updatePlaybackState, whatever the
	 * direction of the change.
	 */
	private SimpleExoPlayer createExoPlayer() {
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(this);
        player.setPlayWhenReady(true);
        player.addListener(new Player.EventListener() {

			@Override
			public void onLoadingChanged(boolean isLoading) {
				// Runs both when loading starts and when it stops, so the same track can be marked
				// played more than once.
				historyStore.markPlayed(currentTrack);
				updatePlaybackState(1);
			}

			@Override
			public void onIsPlayingChanged(boolean isPlaying) {
				updatePlaybackState(1);
			}

			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				// The ended state goes to the same onCompletion as MediaPlayer, so the repeat-mode
				// rules are the same for both engines.
				if (playbackState == Player.STATE_ENDED) {
					PlaybackService.this.onCompletion(null);
				}
			}

			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
				updatePlaybackState(1);
				
			}

			// Mirrors onError: records the failed id and skips forward unless in single-cycle mode
			// or every track has failed.
			@Override
			public void onPlayerError(ExoPlaybackException error) {
				PlaybackService.this.resetExoState();
				failedTrackIds.add(currentTrack.id);
				if(cycleMode != 1 && failedTrackIds.size() != playlist.size()){
					PlaybackService.this.skipTrack(1);
					updatePlaybackState(1);
				}
			}
		});
        return player;
    }
	
	/**
	 * Registers this service for all four MediaPlayer callbacks. STREAM_MUSIC ties the player to
	 * the media volume.
	 */
	private MediaPlayer createMediaPlayer() {
		MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnErrorListener(this);
		player.setOnPreparedListener(this);
		return player;
	}
	
	/**
	 * useExoPlayer is cleared first so control methods ignore ExoPlayer while the source is built.
	 * ExoPlayer's prepare returns without waiting for media, so exoPreparing is true only during
	 * the call. The effect-session broadcast carries MediaPlayer's session id. On failure, a toast
	 * is shown and a connectivity check skips to the next track if the internet is reachable.
	 */
	private void playHls(String url){
		useExoPlayer = false;
		try {
			Logger.log("play url:"+url);
			// This is the MediaSource representing the media to be played.
			if (dataSourceFactory == null) {
				dataSourceFactory =
					new DefaultHttpDataSourceFactory(
							Util.getUserAgent(this, "LanleVanPlayer"));
			}
			HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
			// Prepare the player with the source.
			exoPreparing = true;
			exoPlayer.prepare(videoSource);
			useExoPlayer = true;
			exoPreparing = false;
			updatePlaybackState(1);
			Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
			intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mediaPlayer.getAudioSessionId());
			intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
			sendBroadcast(intent);

		} catch (Exception e) {
			resetExoState();
			UiUtil.showShortToast(PlaybackService.this, "ERROR");
			new ConnectivityCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * The reset clears any earlier source, because setDataSource is only accepted in the idle
	 * state. Preparation finishes in onPrepared. Any exception, such as a missing file, leads to
	 * the same toast and connectivity check as in playHls.
	 */
	private void playMediaPlayer(String url){
		useMediaPlayer = false;
		try {
			Logger.log("play url:"+url);
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			mediaPlayerPreparing = true;
			updatePlaybackState(1);
			Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
			intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mediaPlayer.getAudioSessionId());
			intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
			sendBroadcast(intent);

		} catch (Exception e) {
			resetMediaPlayerState();
			UiUtil.showShortToast(PlaybackService.this, "ERROR");
			new ConnectivityCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Pauses when audio becomes noisy, and also when a call rings or is answered. If nothing is
	 * playing but MediaPlayer is preparing, that preparation is abandoned through stopPlayback.
	 * Nothing resumes when the call ends.
	 */
	private class PhoneStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action) ){
				pausePlayback();
				return;
			}
			if(!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)){
				return;
			}

			switch (telephonyManager.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING :
					
					if (!PlaybackService.this.isPlaying()) {
						if (PlaybackService.this.isPreparing()){
							PlaybackService.this.stopPlayback();
						}
						return;
					}
					pausePlayback();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (!PlaybackService.this.isPlaying()) {
						if (PlaybackService.this.isPreparing()){
							PlaybackService.this.stopPlayback();
						}
						return;
					}
					pausePlayback();
					break;
				default :
					break;
			}
		}
	}

	/**
	 * Clears all four engine flags before posting state 0, so the notification and UI show
	 * stopped. MediaPlayer is reset, so the next play must prepare again. ExoPlayer is stopped
	 * with reset only if it is playing.
	 */
	public void stopPlayback() {
		useMediaPlayer = false;
		useExoPlayer = false;
		mediaPlayerPreparing = false;
		exoPreparing = false;
		updatePlaybackState(0);
		try{
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			if (exoPlayer.isPlaying()) {
				exoPlayer.stop(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Set in onAudioFocusChange: true when a focus loss paused active playback, and cleared on
	 * regain.
	 */
	private boolean focusLost;

	/**
	 * Started after a play failure. If the internet is reachable, it assumes the track itself
	 * failed and skips forward; otherwise playback stays stopped. onPostExecute runs on the main
	 * thread.
	 */
	private class ConnectivityCheckTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return ConnectivityChecker.isInternetAvailable();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				PlaybackService.this.skipTrack(1);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Fills currentTrack from the playlist on demand. An out-of-range index throws inside the try,
	 * the exception is swallowed, and null is returned.
	 */
	public Track getCurrentTrack() {
		if(currentTrack==null){
			if(playlist!=null){
				try{
					currentTrack = playlist.get(currentIndex);
				}catch(Exception e){
					
				}
			}
		}
		return currentTrack;
	}
	
	/**
	 * Selects and saves an index without starting playback; an out-of-range index such as -1
	 * becomes 0. Returns null for an empty queue, leaving currentIndex unchanged.
	 */
	public Track selectTrack(int itemIndex) {
		if (playlist == null || playlist.isEmpty()) {
			return null;
		}
		currentIndex = itemIndex;
		if (currentIndex < 0 || currentIndex >= playlist.size()) {
			currentIndex = 0;
		}
		currentTrack = playlist.get(currentIndex);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("currentTrackIndex", currentIndex);
		editor.commit();

		return currentTrack;
	}

}
