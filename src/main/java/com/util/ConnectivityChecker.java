/*
 * Reports network reachability from the application instance's ConnectivityManager, so it needs no
 * caller context.
 */
package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanlevan.AppApplication;

public class ConnectivityChecker {

	// True while the device's active network is connected.
	public static boolean isInternetAvailable() {
		ConnectivityManager manager = (ConnectivityManager) AppApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, counted as offline.
		return info != null && info.isConnected();
	}
}
