// Stand-in for Google Mobile Ads' RewardedAd. There is no ad service: a load answers "no ad"
// through onAdFailedToLoad, on the main looper. Only a test may make the next load succeed, by
// calling RewardedAd.setNextLoadSucceeds(true); showing such an ad reports it shown, the reward
// earned and the ad dismissed, at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd {
	private static boolean nextLoadSucceeds;
	private FullScreenContentCallback callback;

	/** For tests only: whether the next load gives an ad (it resets to false after that load). */
	public static void setNextLoadSucceeds(boolean succeeds) {
		nextLoadSucceeds = succeeds;
	}

	/**
	 * The context, ad unit id and request are all ignored here, while the SDK uses them to fetch
	 * an ad.
	 */
	public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
		final boolean succeeds = nextLoadSucceeds;
		nextLoadSucceeds = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (succeeds) {
					loadCallback.onAdLoaded(new RewardedAd());
				} else {
					loadCallback.onAdFailedToLoad(new LoadAdError("No ad to show."));
				}
			}
		});
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
		// Without a FullScreenContentCallback this throws, whereas the SDK treats the callback as
		// optional.
		callback.onAdShowedFullScreenContent();
		rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
		callback.onAdDismissedFullScreenContent();
	}
}
