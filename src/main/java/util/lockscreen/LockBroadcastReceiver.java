/*
 * Reacts to power and screen broadcasts by making sure LockService is running, recording plug
 * state in SettingsStore, and deciding whether to open the lock activity. The static disabled flag
 * gates everything: while it stays true, onReceive returns at once. shouldLock reads the
 * speed-charging switch and the stored plug state, so onReceive must save the plug state before
 * calling it. After a launch it stamps the time, which the USER_PRESENT check uses to hold off
 * relaunching for three minutes.
 */
package util.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LockBroadcastReceiver extends BroadcastReceiver {

	public static boolean disabled = true;

	private boolean shouldLock(Context context, Intent intent) {
		// Speed Charging

		if (!SettingsStore.getInstance(context).isSpeedCharging()) {
			// speed charging ->off
			return false;
		}

		if (!SettingsStore.getInstance(context).isPowerConnected()) {
			// speed charging ->on (power disconnected state)
			return false;
		}

		if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
			return true;
		}

		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			// 3 * 60 * 1000 = 180000 ms; e.g. a launch stamped 100000 ms ago is under that, so a
			// USER_PRESENT broadcast falls through and returns false.
			if (System.currentTimeMillis() - SettingsStore.getInstance(context).getLastSpeedChargingTime() > 3 * 60 * 1000) {
				return true;
			}
		}

		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			return true;
		}

		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (disabled) {
			return;
		}

		context.startService(new Intent(context, LockService.class));

		if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
			SettingsStore.getInstance(context).setPowerConnected(true);
		}
		if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
			SettingsStore.getInstance(context).setPowerConnected(false);
		}

		if (shouldLock(context, intent)) {

			Intent lockIntent = new Intent(context, SpeedChargingActivity.class);
			// an activity class configured elsewhere replaces the default one
			Class activityClass = LockActivityConfig.activityClass;
			if (activityClass != null) {
				lockIntent.setClass(context, activityClass);
			}
			// NEW_TASK is needed because the receiver's Context is not an Activity.
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(lockIntent);

			SettingsStore.getInstance(context).setLastSpeedChargingTime(
					System.currentTimeMillis());
		}
	}
}
