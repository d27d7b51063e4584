/*
 * Service that moves itself to the foreground with notification id 1001, then immediately leaves
 * the foreground, removes that notification and stops itself. LockService starts it from
 * JELLY_BEAN_MR2 on, right after building its own foreground notification with that same id.
 */
package util.lockscreen;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.musicstreaming.lanlevan.R;

public class GrayInnerService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Notification notification = null;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				notification = new Notification.Builder(this)
						.setSmallIcon(R.drawable.ic_notif).build();
			} else {
				notification = new Notification();
			}
			startForeground(1001, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when startForeground threw, so the service always stops after a single start
		// command.
		stopForeground(true);
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
