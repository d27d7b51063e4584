/*
 * Runs one view load for a key: the shared loading flag stops overlapping runs, the cached string
 * for the key is read before the key is released, and a UiUpdateRunnable carrying this task and
 * that string is posted to the UI thread only while the context is a live Activity.
 */
package util.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

final class ScheduledLoadTask implements Runnable
{
    final Context context;
    final String key, data;
    final ViewGroup container;
    final View view;
    final boolean cacheable, animate, showError;
    final int retries;

    ScheduledLoadTask
    (
        Context context, String key, String data, ViewGroup parent, View target,
        boolean cacheable, boolean animate, int retries, boolean showError
    )
    {
        this.context = context;
        this.key = key;
        this.data = data;
        this.container = parent;
        this.view = target;
        this.cacheable = cacheable;
        this.animate = animate;
        this.retries = retries;
        this.showError = showError;
    }

    @Override public void run()
    {
        // Skip if a load is already running, otherwise mark one as running
        if (!SpeedChargingActivity.ViewLoader.loading && (SpeedChargingActivity.ViewLoader.loading  = true))
        {
            Activity activity = this.context instanceof Activity ? (Activity) this.context : null;
            String cached = SpeedChargingActivity.ViewLoader.cache.get(this.key);
            SpeedChargingActivity.ViewLoader.release(this.key);
            // Cleared before the lifecycle checks, so an early return never leaves the flag stuck
            // true.
            SpeedChargingActivity.ViewLoader.loading = false;

            if (activity == null || activity.isFinishing()) return;
            // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) return;

            activity.runOnUiThread(new UiUpdateRunnable(this, cached));
        }
    }
}
