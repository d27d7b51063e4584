/*
 * Declares the lock-screen activity along with two nested static helpers that the rest of the app
 * reaches through it: a shared Cipher instance and a ViewLoader. ViewLoader.load records a task in
 * a static field and runs it at once. release clears that field, and loadView leaves its container
 * as it was.
 */
package util.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * The lock screen LockBroadcastReceiver opens while charging, and the lock-screen helpers the app
 * reaches through it.
 */
public class SpeedChargingActivity extends Activity {

	/**
	 * Created once when the class loads, so every caller shares this one instance.
	 */
	public static final Cipher cipher = new Cipher();

	/**
	 * Stand-in for the decoder of the remote-config address: it decodes nothing and gives the text
	 * back as it came, which is no URL, so the fetch fails in its own catch and the defaults stay.
	 */
	public static class Cipher {
		public String decrypt(String text, String key) {
			return text;
		}
	}

	/**
	 * Stand-in for the lock screen's ad-view loader (an ad service): a load runs the task path
	 * (ScheduledLoadTask, then UiUpdateRunnable on the UI thread) and shows no ad.
	 */
	public static class ViewLoader {
		static boolean loading;
		static final HashMap<String, String> cache = new HashMap<String, String>();
		// The load in progress, if any; release ends it.
		public static Runnable scheduledLoadTask;

		public static void load(Activity activity, ViewGroup container, boolean cacheable, boolean animate, Runnable task) {
			// A caller's task takes priority; otherwise a ScheduledLoadTask is built for the
			// lock_screen key, passing the caller's activity, container, cacheable and animate
			// values, with 0 and false as its last two arguments.
			scheduledLoadTask = task != null ? task
					: new ScheduledLoadTask(activity, "lock_screen", null, container, null, cacheable, animate, 0, false);
			// The task runs synchronously on the calling thread before load returns, and the field
			// keeps it until release.
			scheduledLoadTask.run();
		}

		/**
		 * The key is ignored, so any release clears the single tracked task.
		 */
		static void release(String key) {
			scheduledLoadTask = null;
		}

		// No ad: the container is left as it is.
		static void loadView(String cached, Context context, String data, ViewGroup container, View view,
				boolean cacheable, boolean animate, int retries, boolean showError) {
		}
	}
}
