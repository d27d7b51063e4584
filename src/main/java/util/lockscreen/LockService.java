/*
 * Long-running service that hosts LockBroadcastReceiver for screen-on events and an inner receiver
 * that writes speed-charging settings from two custom broadcast actions. onCreate registers both
 * receivers and, on Lollipop and later, schedules an alarm that restarts the service every 100
 * seconds. onStartCommand moves it to the foreground and, from JELLY_BEAN_MR2 on, also starts
 * GrayInnerService, which uses the same notification id. onDestroy unregisters the receivers on
 * the same contexts used to register them.
 */
package util.lockscreen;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.musicstreaming.lanlevan.R;

import java.util.Timer;

public class LockService extends Service {

	private LockBroadcastReceiver lockReceiver = new LockBroadcastReceiver();
	private SpeedChargingReceiver speedChargingReceiver = new SpeedChargingReceiver();
	private Timer timer;

	public void registerReceivers() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);

		// Registered on the application context while the speed-charging receiver uses the service
		// context; onDestroy must unregister each on its matching context.
		getApplicationContext().registerReceiver(lockReceiver, filter);

		IntentFilter speedChargingFilter = new IntentFilter();
		speedChargingFilter.addAction("LOCK_SERVICE_SPEEDCHARGINGSTATE");
		speedChargingFilter.addAction("LOCK_SERVICE_SPEEDCHARGING_LASTTIME");

		registerReceiver(speedChargingReceiver, speedChargingFilter);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Notification notification = null;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				notification = new Notification();
			} else {
				notification = new Notification.Builder(this)
						.setSmallIcon(R.drawable.ic_notif).build();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					startService(new Intent(this, GrayInnerService.class));
				}
			}
			startForeground(1001, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// START_STICKY is passed in the flags slot, not returned; the restart mode is whatever the
		// base implementation returns.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onCreate() {
		registerReceivers();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Intent startSelf = new Intent(getApplicationContext(), getClass());
			startSelf.setPackage(getPackageName());

			PendingIntent pendingIntent = PendingIntent.getService(
					getApplicationContext(), 1, startSelf, 0);

			// schedule a periodic restart of this service
			AlarmManager alarmService = (AlarmManager) getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE);

			int alarmType = AlarmManager.ELAPSED_REALTIME;

			// Clears any alarm already set on this PendingIntent before setting the new one.
			alarmService.cancel(pendingIntent);

			// First fires 100 ms from now, then every 1000 * 100 = 100000 ms (100 s);
			// ELAPSED_REALTIME does not wake the device, so alarms due during sleep wait until it
			// wakes.
			alarmService.setRepeating(alarmType,
					SystemClock.elapsedRealtime() + 100, (1000 * 100),
					pendingIntent);
		}
		super.onCreate();
	}

	public LockService() {
		timer = new Timer();
	}

	@Override
	public void onDestroy() {
		// Exceptions, such as unregistering a receiver that was never registered, are swallowed so
		// the timer cancel and super.onDestroy still run.
		try {
			getApplicationContext().unregisterReceiver(lockReceiver);
			unregisterReceiver(speedChargingReceiver);
		} catch (Exception e) {
		}
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	/**
	 * The STATE action copies its boolean extra, false if absent, into SettingsStore; the LASTTIME
	 * action ignores extras and stamps the current time.
	 */
	public class SpeedChargingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("LOCK_SERVICE_SPEEDCHARGINGSTATE".equals(intent.getAction())) {
				// update speed charging state
				boolean speedCharging = intent.getBooleanExtra(
						"LOCK_SERVICE_SPEEDCHARGINGSTATE", false);
				SettingsStore.getInstance(context)
						.setSpeedCharging(speedCharging);
			} else if ("LOCK_SERVICE_SPEEDCHARGING_LASTTIME".equals(intent
					.getAction())) {
				SettingsStore.getInstance(context).setLastSpeedChargingTime(
						System.currentTimeMillis());
			}
		}

	}
}
