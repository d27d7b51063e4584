package util.lockscreen;

class UiUpdateRunnable implements Runnable
{
    final ScheduledLoadTask task;
    final String cached;

    UiUpdateRunnable(ScheduledLoadTask task, String cached) { this.task = task; this.cached = cached; }

    @Override public void run()
    {
        // The cache entry for the key was read by the task before it released it.
        SpeedChargingActivity.ViewLoader.loadView
        (
            this.cached, this.task.context, this.task.data,
            this.task.container, this.task.view, this.task.cacheable,
            this.task.animate, this.task.retries, this.task.showError 
        );
    }
}
