/*
 * Builds a one-checkbox dialog whose initial state is read from Settings and whose every toggle is
 * written back at once, so the choice holds even if the dialog is dismissed without OK.
 */
package com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The settings the lock-screen prompt points to: a dialog that switches the lock-screen player.
 */
public class HelpLauncher {

	public static void show(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("Settings")
				.setMultiChoiceItems(new String[]{"Show music play controls on lock screen"},
						new boolean[]{Settings.getInstance(activity).isLockScreenPlayingEnabled()},
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								Settings.getInstance(activity).setLockScreenPlayingEnabled(isChecked);
							}
						})
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
