/*
 * Logs the simple class name of each activity reported as started, through Logger.
 */
package com.util;

import android.app.Activity;

public class ActivityTracker {

	public static void activityStarted(Activity activity) {
		Logger.log("activity started: " + activity.getClass().getSimpleName());
	}
}
