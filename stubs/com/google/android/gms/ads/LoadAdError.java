// Stand-in for Google Mobile Ads' LoadAdError: the error of a load that found no ad.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
	public LoadAdError(String message) {
		super(message);
	}
}
