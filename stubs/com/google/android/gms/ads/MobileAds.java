// Stand-in for Google Mobile Ads' MobileAds: initialisation completes at once; no ad service.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// The listener runs at once, on the calling thread; the SDK reports completion later.
		listener.onInitializationComplete(new InitializationStatus() {
		});
	}
}
