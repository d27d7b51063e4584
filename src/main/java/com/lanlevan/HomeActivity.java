/*
 * Hosts the app's main screen: a three-page pager that opens on its middle page, plus the startup,
 * playback and ad wiring around it. On create it runs the startup tasks and may ask about
 * lock-screen controls. It also starts a worker thread that downloads a line-based remote config
 * and applies it on the UI thread, updating settings that drive ad behaviour. Each resume creates
 * new static track and playlist stores and starts the playback service if it has no instance; the
 * pager is built only on the first resume. Song-ad gating keeps a counter in AppApplication.prefs
 * that checkSongAdGate raises and that showRewardedAd and the ad callbacks set back.
 */
package com.lanlevan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanlevan.chart.ChartRepository;
import com.lanlevan.chart.ClientIdProvider;
import com.lanlevan.chart.StartupTasks;
import com.lanlevan.model.PlayerTrackStore;
import com.lanlevan.model.PlaylistStore;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackStore;
import com.lanlevan.musicplayer.Action;
import com.lanlevan.musicplayer.LibraryFragment;
import com.lanlevan.musicplayer.PlaybackService;
import com.lanlevan.view.GenresFragment;
import com.lanlevan.view.MainFragment;
import com.lanlevan.view.PlaylistWrapperFragment;
import com.lanlevan.view.SearchFragment;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.musicstreaming.lanlevan.R;
import com.util.ActivityTracker;
import com.util.HackViewPager;
import com.util.HelpLauncher;
import com.util.Logger;
import com.util.NetworkUtil;
import com.util.ObjectPrefs;
import com.util.Settings;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import util.ad.AdConfig;
import util.lockscreen.SettingsStore;
import util.lockscreen.SpeedChargingActivity;

public class HomeActivity extends FragmentActivity {
	/**
	 * Display width in pixels, set in onCreate and read statically by other classes.
	 */
	public static int screenWidth;
	public HackViewPager viewPager;
	private List<Fragment> fragments;
	/**
	 * Only onPageSelected acts, setting the pager's current item to the page just selected; the
	 * other two callbacks do nothing.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int value) {
		}

		@Override
		public void onPageSelected(int position) {
			viewPager.setCurrentItem(position);
		}
	}
	/**
	 * Overlay moved by animateStartImage; it is looked up in onCreate, so it is null before then.
	 */
	ImageView startPlayImage = null;
	/**
	 * A new instance is assigned on every onResume and closed in onPause; being static, other
	 * classes reach whichever one is current.
	 */
	public static TrackStore stateManager;
	public static PlaylistStore musicLibrary;
	/**
	 * Non-cancelable prompt: both buttons mark the tip as shown, which stops onCreate from asking
	 * again, and "Yes" also stores true under the "lock_screen" default preference before enabling
	 * lock-screen playing.
	 */
	public static void showLockScreenDialog(final Context context) {
		new AlertDialog.Builder(context)
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(final DialogInterface dialog, final int which) {
                Settings.getInstance(context).setLockScreenTip(true);
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("lock_screen",true).commit();
                Settings.getInstance(context).setLockScreenPlayingEnabled(true);
		        dialog.dismiss();
	        }	        
	    })
	    .setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int which) {
                Settings.getInstance(context).setLockScreenTip(true);
                Settings.getInstance(context).setLockScreenPlayingEnabled(false);
                dialog.dismiss();
            }
        })
	    .setTitle(R.string.app_name)
	    .setMessage("Show music play controls on lock screen, you can open/close it in settings later, which may show ads")
	    .setCancelable(false)
	    .show();
	}
	/**
	 * Set by loadRewardedAd's callback and cleared on a failed load, on dismissal and on a failure
	 * to show, so a non-null value is a loaded ad not yet shown.
	 */
	private RewardedAd rewardedAd;
    /**
     * Lets onResume run setupViewPager only once for this activity instance.
     */
    private boolean firstResume = true;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated; instead of restoring, it
		// schedules a fresh launch of HomeActivity 100 ms later and ends the process, so the pager
		// and static fields start from scratch. FLAG_CANCEL_CURRENT replaces any pending intent
		// with the same request code.
		if(savedInstanceState != null) {
        	Intent mStartActivity = new Intent(getApplicationContext(), HomeActivity.class);
        	int mPendingIntentId = 123456;
        	PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        	AlarmManager mgr = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        	mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        	finish();
        	System.exit(0);
		}
		setContentView(R.layout.home);
		
		startPlayImage = (ImageView)findViewById(R.id.start_to_play_image);
		// Needs the layout set first, since startPlayImage is looked up in it.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		
        new StartupTasks(this).run();
        // The prompt appears only when the lock-screen feature is on app-wide, lock-screen playing
        // is off and the tip has not been shown yet.
        if(AppApplication.lockScreenEnabled && !Settings.getInstance(this).isLockScreenPlayingEnabled() && !Settings.getInstance(this).isLockScreenTip()) {
        	showLockScreenDialog(this);		
        }
        // Handles the intent that launched the activity; later intents arrive through onNewIntent.
        handleIntent(getIntent());
        // Network calls run off the UI thread; fetchRemoteConfig posts its parsed result back with
        // runOnUiThread.
        new Thread(new Runnable() {
        	public void run() {
        		fetchRemoteConfig();
				ClientIdProvider.fetchJsClientId();
        	}
		}).start();
        shuffleKeywords();
        initAds();
	}
    /**
     * Skips Mobile Ads SDK setup when shouldShowAds(0) is false; the completion callback only
     * logs.
     */
    private void initAds() {
        if (!AppApplication.shouldShowAds(0)) {
            return;
        }
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        if(initializationStatus != null)
                                Logger.log("google admob ad initialize complete:" + initializationStatus.toString());
                        else {
                                Logger.log("google admob ad initialize complete");
                        }
                    }
                });
    }
    boolean rewardLoading;
    /**
     * Starts an asynchronous load only when no ad is held. A failed load sets adSongClickNum to 2,
     * so the next checkSongAdGate call raises it to 3 and loads again.
     */
    private void loadRewardedAd() {
        if (rewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            Logger.log("onAdLoaded");
                            rewardLoading = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Logger.log("onAdFailedToLoad:" + loadAdError.getMessage());
                            rewardedAd = null;
                            rewardLoading = false;
                            AppApplication.prefs.adSongClickNum = 2;
                        }
                    });
        }
    }
    /**
     * Runs on the worker thread from onCreate. adsEnabled acts as a once-per-process guard: it is
     * set true before the request, so later calls return at once even when this attempt fails.
     */
    private void fetchRemoteConfig() {
    	if(AppApplication.adsEnabled) {
    		return;
    	}

		HttpURLConnection urlConnection = null;
		try {
    		AppApplication.adsEnabled = true;

			// The endpoint address is produced at run time by
			// SpeedChargingActivity.cipher.decrypt.
			URL url = new URL(SpeedChargingActivity.cipher.decrypt("30c467334fd274d4e985e0b07626f6e48e4d8b8089666118190d7c21284bd58f91d3544c1822ca797780b2c164d128149bf7cdcaa778ed04b74e2f4f9db3cf1e09f44063279d5bba0a3d4a154d891a58", "SpeedChargingActivity"));
	        urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.setRequestMethod("GET");
	        // Both connecting and reading give up after 30 seconds; the resulting exception is
	        // caught below and only printed.
	        urlConnection.setConnectTimeout(30000);
	        urlConnection.setReadTimeout(30000);
	        // Any status other than 200 leaves every setting as it was.
	        if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
	        	// The whole body is read on the worker thread; splitting and applying it happen on
	        	// the UI thread.
	        	final String body = NetworkUtil.readStream(urlConnection.getInputStream(), "utf-8");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// one config value per line
							String[] arr = body.split("\n");
							// The first three lines feed the client id, full and flow values. A
							// body with fewer than three lines makes arr[2] throw into the outer
							// catch, and then nothing at all is applied.
							ArrayList<String> kv = new ArrayList<String>();
							kv.add(arr[0]);
							kv.add(arr[1]);
							kv.add(arr[2]);
							// Lines at index 3 to 36 are applied in order until one is missing or,
							// for Integer/Long parsing, malformed; the inner catch then skips the
							// rest but keeps those already set, and the first three values are
							// still applied. Example: a 10-line body applies indexes 3 to 9, then
							// arr[10] throws.
							try {
								boolean clickLogo = Boolean.parseBoolean(arr[3]);
								SettingsStore.getInstance(getApplicationContext()).setAdIconClicked(clickLogo);
								SettingsStore.getInstance(AppApplication.getInstance()).setFacebookPercent(Integer.parseInt(arr[4]));
								Settings.getInstance(AppApplication.getInstance()).setAdmobIds(arr[5]);
								boolean admobCached = Boolean.parseBoolean(arr[6]);
								SettingsStore.getInstance(getApplicationContext()).setAdmobCached(admobCached);
								SettingsStore.getInstance(getApplicationContext()).setFacebook(arr[7]);
								SettingsStore.getInstance(AppApplication.getInstance()).setFacebookAdPeriod(Integer.parseInt(arr[8]));
								SettingsStore.getInstance(AppApplication.getInstance()).setAdmobAdPeriod(Integer.parseInt(arr[9]));
								SettingsStore.getInstance(AppApplication.getInstance()).setFlowAdDelay(Integer.parseInt(arr[10]));
								boolean showlockscreen = Boolean.parseBoolean(arr[11]);
								SettingsStore.getInstance(getApplicationContext()).setShowLockScreen(showlockscreen);
								// Also updates the in-memory flag so the running process follows
								// the new value without re-reading settings.
								AppApplication.lockScreenEnabled = showlockscreen;
								Settings.getInstance(AppApplication.getInstance()).setFlowAds(arr[12]);
								Settings.getInstance(AppApplication.getInstance()).setPlayingAd(arr[13]);
								Settings.getInstance(AppApplication.getInstance()).setFilterSongs(arr[14]);
								SettingsStore.getInstance(AppApplication.getInstance()).setFullAdPeriod(Integer.parseInt(arr[15]));
								SettingsStore.getInstance(AppApplication.getInstance()).setFirstPercent(Integer.parseInt(arr[16]));
								boolean onResumeAdCheck = Boolean.parseBoolean(arr[17]);
								SettingsStore.getInstance(getApplicationContext()).setOnResumeAdCheck(onResumeAdCheck);
								AppApplication.prefs.selfFullAdPercent = Integer.parseInt(arr[18]);
								AppApplication.prefs.selfFullAdPkgs = arr[19];
								AppApplication.prefs.selfFullAdTitles = arr[20];
								AppApplication.prefs.selfFullAdUrls = arr[21];
								AppApplication.prefs.ignoreAdPkgs = arr[22];
								AppApplication.prefs.selfFlowAdPercent = Integer.parseInt(arr[23]);
								AppApplication.prefs.selfFlowAdPkgs = arr[24];
								AppApplication.prefs.selfFlowAdTitles = arr[25];
								AppApplication.prefs.selfFlowAdUrls = arr[26];
								AppApplication.prefs.selfPlayingAdPercent = Integer.parseInt(arr[27]);
								AppApplication.prefs.selfPlayingAdPkgs = arr[28];
								AppApplication.prefs.selfPlayingAdTitles = arr[29];
								AppApplication.prefs.selfPlayingAdUrls = arr[30];
								AppApplication.prefs.ignoreFacebook = Boolean.parseBoolean(arr[31]);
								AdConfig.configValue = arr[32];
								AppApplication.prefs.facebookSelfAdPercent = Integer.parseInt(arr[33]);
								AppApplication.prefs.clientIdTime = Long.parseLong(arr[34]);
								AppApplication.prefs.configQueryTimesPerStart = Integer.parseInt(arr[35]);
								AppApplication.prefs.jsQueryTimesPerStart = Integer.parseInt(arr[36]);
							} catch (Exception e) {}
							// Read before the new values are written so a change can be detected.
							int oldFull = Settings.getInstance(AppApplication.getInstance()).getFull();
							int oldFlow = Settings.getInstance(AppApplication.getInstance()).getFlow();
							if(kv.size() > 0) {
								Settings.getInstance(AppApplication.getInstance()).setSoundClientId(kv.get(0));
								if(kv.size() > 1) {
									Settings.getInstance(AppApplication.getInstance()).setFull(kv.get(1));
									if(kv.size() > 2)
										Settings.getInstance(AppApplication.getInstance()).setFlow(kv.get(2));
								}
							}
							int full = Settings.getInstance(AppApplication.getInstance()).getFull();
							int flow = Settings.getInstance(AppApplication.getInstance()).getFlow();
							// full is an int, so this means the value changed to 1 or less. With a
							// first percent of 30, a roll of 12 calls initRandomAd and a roll of
							// 45 does not.
							if(full != oldFull && full < 1.5) {
								if((int)(Math.random() * 100) < SettingsStore.getInstance(AppApplication.getInstance()).getFirstPercent()) {
									AppApplication.getInstance().initRandomAd();
								}
							}
							// Likewise a change of flow to 1 or less re-runs shuffleKeywords.
							if(flow != oldFlow && flow < 1.5) {
								shuffleKeywords();
							}
						} catch(Exception e) {}
					}
				});
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnects on every path, including failures before the response was read.
			if(urlConnection != null)
				urlConnection.disconnect();
		}
    }

    /**
     * With no loaded ad, the counter goes back to 0. Otherwise it installs the full-screen
     * callbacks, sets the counter and shows the ad.
     */
    private void showRewardedAd() {
        if (rewardedAd == null) {
            AppApplication.prefs.adSongClickNum = 0;
            Logger.log("The rewarded ad wasn't ready yet.");
            return;
        }
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                rewardedAd = null;
                Logger.log("onAdDismissedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Logger.log("onAdFailedToShowFullScreenContent");
                rewardedAd = null;
                // Setting 2 here, like a failed load, makes the next gate call start a new load.
                AppApplication.prefs.adSongClickNum = 2;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Logger.log("onAdShowedFullScreenContent");
                // PlayPause toggles, so it is sent only while playing, which pauses the music for
                // the ad.
                if(PlaybackService.instance.isPlaying()) {
                    PlaybackService.instance.handleAction(Action.PlayPause);
                }
            }
        });
        // Until the reward resets it to 0, the count stands at 2, so an ad closed without the
        // reward leads to a new load on the next gate call.
        AppApplication.prefs.adSongClickNum = 2;
        rewardedAd.show(HomeActivity.this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Logger.log("The user earned the reward.");
                // Handle the reward.
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                // Back to 0: the next three gate calls (counter 1, 2, 3) pass without a prompt,
                // and the fourth prompts again.
                AppApplication.prefs.adSongClickNum = 0;
            }
        });
    }

	
	@Override
	protected void onDestroy() {
    	// Persists prefs, including the ad click counter, then drops the static callbacks on
    	// PlaybackService that were set for this screen.
    	ObjectPrefs.saveObject(AppApplication.prefs);
			PlaybackService.viewCallback = null;
			PlaybackService.uiListener = null;
		super.onDestroy();
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	    // Back from a side page returns to the middle page. On the middle page, the inner pages
	    // get the key first: the genres page may clear its search, and the playlist page returns
	    // from detail to list. Otherwise the app goes to the background. Back is always consumed,
	    // so this branch never finishes the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	if(viewPager.getCurrentItem() != 1) {
				viewPager.setCurrentItem(1);
	    	} else {
	    		// These casts depend on page order: index 1 here is MainFragment, and its inner
	    		// indexes 2 and 4 hold the genres and playlist-wrapper fragments.
	    		MainFragment mainFragment = (MainFragment) fragments.get(1);
	    		if(mainFragment.viewPager.getCurrentItem() == 2) {
	    			if(((GenresFragment)mainFragment.fragments.get(2)).clearSearch())
		    			return true;
	    		} else if(mainFragment.viewPager.getCurrentItem() == 4) {
	    			PlaylistWrapperFragment playlistWrapper = (PlaylistWrapperFragment)mainFragment.fragments.get(4);
	    			if(playlistWrapper.viewPager.getCurrentItem() == 1) {
	    				playlistWrapper.viewPager.setCurrentItem(0);
	    				return true;
	    			}
	    		}
		    	goHome();
	    	}
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
    }
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
    /**
     * Serves the fragments list directly, so the list must exist before the adapter is set, as
     * setupViewPager ensures.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }
    }
	@Override
	protected void onPause() {
		try {
			// The store is closed on every pause and replaced on the next resume; failures are
			// only printed so super.onPause still runs.
			stateManager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}
    /**
     * Only the "ACTION_HELP" action does anything; null intents or actions are ignored.
     */
    private void handleIntent(Intent i) {
    	if(i == null)
    		return;
    	String action = i.getAction();
    	if(action == null)
    		return;
    	if(action.equals("ACTION_HELP"))
    		HelpLauncher.show(this);
    }
    /**
     * Page 0 is the playlist wrapper when isSamsungRestricted is true, otherwise search; page 1 is
     * the main page and page 2 the library.
     */
    private void setupViewPager() {
        fragments = new ArrayList<Fragment>();
        if(AppApplication.isSamsungRestricted())
        	fragments.add(new PlaylistWrapperFragment());
        else
        	fragments.add(new SearchFragment());
		fragments.add(new MainFragment());
		fragments.add(new LibraryFragment());

		viewPager = (HackViewPager)findViewById(R.id.viewPager);
		viewPager.setSlipping(false);
        // A limit equal to the page count keeps every page loaded instead of destroyed when off
        // screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
		// Opens on the middle page.
		viewPager.setCurrentItem(1);
    }
    @Override
    protected void onResume() {
    	try {
			super.onResume();
			// Paired with the close in onPause, so the stores are fresh on each return to the
			// foreground.
			stateManager = new TrackStore(this);
			musicLibrary = new PlaylistStore(this);
			PlayerTrackStore playerTrackStore = new PlayerTrackStore(this);
			// Starts the service through the application context with the INIT action only when no
			// service instance exists.
			if(PlaybackService.instance == null) {
				Intent intent = new Intent("com.lanlevan.musicplayer.action.INIT");
				intent.setClass(this, PlaybackService.class);
				getApplicationContext().startService(intent);
			}
			if(firstResume) {
				firstResume = false;
				setupViewPager();
				if(viewPager != null)
                    viewPager.setCurrentItem(1);
			}
			// When the remote config's on-resume check flag is set, initRandomAd runs on every
			// resume.
			if(SettingsStore.getInstance(AppApplication.getInstance()).getOnResumeAdCheck()) {
				AppApplication.getInstance().initRandomAd();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Returns at once unless shouldShowAds passes with the configured flow-ad delay; otherwise it
     * splits the flow-ads setting on single spaces and shuffles the list.
     */
    private void shuffleKeywords() {
		if(!AppApplication.shouldShowAds(
				SettingsStore.getInstance(getApplicationContext()).getFlowAdDelay()
		)) {
			return;
		}
    	String[] arr = Settings.getInstance(AppApplication.getInstance()).getFlowAds().split(" ");
    	List<String> titles = new ArrayList<String>(Arrays.asList(arr));
    	Collections.shuffle(titles);
    	List<String> keywords = new ArrayList<String>();
    	Collections.shuffle(keywords);
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	// Registers each start with ActivityTracker.
    	ActivityTracker.activityStarted(this);
    }
	@Override
	protected void onStop() {
		super.onStop();
    	// The artwork cache is saved on every stop.
    	ChartRepository.saveArtworkCache(this);
	}
	public void searchClicked(View view) {
		viewPager.setCurrentItem(0, true);
	}
    /**
     * A startIndex of -1 picks a random start. An empty list makes nextInt(0) throw, and the catch
     * falls back to 0; for 5 tracks the index is 0 to 4. Without a service instance the call does
     * nothing.
     */
    public void playTracks(List<Track> tracks, int startIndex) {
		if(startIndex == -1) {
			Random random = new Random();
			try {
				startIndex = random.nextInt(tracks.size());
			} catch(Exception e) {
				startIndex = 0;
			}
		}
		if(PlaybackService.instance != null) {
			PlaybackService.instance.setPlaylist(tracks, startIndex);
			PlaybackService.instance.handleAction(Action.PlayList);
		}
    }
    /**
     * Launches the home screen as a new task, which sends the app to the background without
     * finishing it; if that launch throws, it falls back to onBackPressed.
     */
    public void goHome() {
    	try {
	    	Intent i = new Intent(Intent.ACTION_MAIN);
	    	 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	 i.addCategory(Intent.CATEGORY_HOME);
	    	 startActivity(i);
    	} catch(Exception e) {
			onBackPressed();
    	}
	}
	public void onPositionReady(int[] position) {
    }

	/**
	 * Flies the overlay from startImage to endImage. It starts 20% across startImage, lifted by
	 * half that view's height, and ends centred on endImage's top-left corner. Duration is
	 * distance / 3 ms: a 300 px horizontal and 400 px vertical gap gives 500 px and 166 ms. The
	 * overlay is hidden when the animation ends.
	 */
	public void animateStartImage(View startImage, View endImage) {
		// setX, setY and animate() need API 11, so older devices skip the animation.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
		if(startImage == null || endImage == null) {
			return;
		}
        int[] startLocation = new int[2];
        startImage.getLocationOnScreen(startLocation);
        int[] size = new int[]{startImage.getWidth(), startImage.getHeight()};

        int[] endLocation = new int[2];
        endImage.getLocationOnScreen(endLocation);

        this.startPlayImage.setX(startLocation[0] + size[0] * 0.2f - this.startPlayImage.getWidth() * 0.5f);
        this.startPlayImage.setY(startLocation[1] - size[1] * 0.5f + this.startPlayImage.getHeight() * 0.5f);
        this.startPlayImage.setVisibility(View.VISIBLE);
        // The integer halving of the overlay size happens before the float conversion.
        float targetX = endLocation[0] - this.startPlayImage.getWidth()/2;
        float targetY = endLocation[1] - this.startPlayImage.getHeight()/2;
        double distance = Math.sqrt(Math.pow(Math.abs(this.startPlayImage.getX()-targetX),2) + Math.pow(Math.abs(this.startPlayImage.getY()-targetY), 2));
        long duration = (long)(distance/3.0);
        this.startPlayImage.animate().x(targetX)
                .y(targetY).setDuration(duration).setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startPlayImage.setVisibility(View.GONE);
                    }
                }
                ).start();
	}

	public void goToHomePage() {
		viewPager.setCurrentItem(1);
	}
	public void goToSecondPage() {
		viewPager.setCurrentItem(2);
	}
	/**
	 * Returns true only when it shows the prompt. Each call raises the counter; the third call
	 * starts a load and calls below the fourth return false. From the fourth on, the prompt
	 * appears once an ad is loaded. If none is loaded yet, the counter keeps rising, so the first
	 * call after loading finishes prompts.
	 */
	public boolean checkSongAdGate() {
		if(!AppApplication.shouldShowAds(0))
		    return false;
		AppApplication.prefs.adSongClickNum++;
		if(AppApplication.prefs.adSongClickNum == 3) {
		    loadRewardedAd();
		}
		if(AppApplication.prefs.adSongClickNum < 4) {
		    return false;
		}
		if(rewardedAd == null)
            return false;
        new AlertDialog.Builder(this)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // showRewardedAd handles the counter and any case where the ad is no longer
                    // available.
                    showRewardedAd();
                    dialog.dismiss();
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
            {
                // Declining leaves the counter at 4 or more and keeps the ad, so the next call
                // prompts again.
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            })
            .setTitle("Watch ads")
            .setMessage("Watch (video) ads to listen three more songs?")
            .setCancelable(false)
            .show();
		return true;
	}
}
