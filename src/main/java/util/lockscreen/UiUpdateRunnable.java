package util.lockscreen;

class UiUpdateRunnable implements Runnable
{
    final ScheduledLoadTask task;

    UiUpdateRunnable(ScheduledLoadTask task) { this.task = task; }

    @Override public void run()
    {
        // The cache entry for the key is read only when this runs, after the task released it.
        SpeedChargingActivity.ViewLoader.loadView
        (
            (String) SpeedChargingActivity.ViewLoader.cache.get(this.task.key), this.task.context, this.task.data,
            this.task.container, this.task.view, this.task.cacheable,
            this.task.animate, this.task.retries, this.task.showError 
        );
    }
}
