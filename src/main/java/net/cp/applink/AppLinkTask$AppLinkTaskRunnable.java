/*
 * Wraps an AppLinkTask as a Runnable so that a retry can run after a delay. When it runs, it takes
 * itself out of AppLinkTask.retriesQueue and starts the task again. Equality and hash depend only
 * on the wrapped task, so any two wrappers of the same task match in queue lookups.
 */
package net.cp.applink;

import com.soldaria.android.utils.Ln;

/**
 * Retriable task, this class implements Runnable for delayed execution.
 */
class AppLinkTask$AppLinkTaskRunnable implements Runnable {
    private final AppLinkTask task;
    private final long delay;
    private final long timeSet;

    public AppLinkTask$AppLinkTaskRunnable(AppLinkTask task, long delayMillis) {
        this.task = task;
        this.delay = delayMillis;
        timeSet = System.currentTimeMillis();
    }

    @Override
    public void run() {
        try {
            Ln.i("Retrying for %d time the AppLinkTask: %s", task.numberRetries, task.url);
            // The removal relies on equals comparing only the task, so it drops whichever queued
            // wrapper holds this task, and it happens before the task starts again.
            AppLinkTask.retriesQueue.remove(this);
            task.executeAsync();
        } catch (Exception e) {
            Ln.e(e, "Error retrying AppLinkTask!");
        }
    }

    public AppLinkTask getTask() {
        return task;
    }

    /**
     * Retriable task can be considered the same task!
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((task == null) ? 0 : task.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AppLinkTask$AppLinkTaskRunnable other = (AppLinkTask$AppLinkTaskRunnable) obj;
        if (task == null) {
            if (other.task != null)
                return false;
        } else if (!task.equals(other.task))
            return false;
        return true;
    }

    public long getDelay() {
        return delay;
    }

    /**
     * Gives the absolute time the retry is due: a wrapper created at 10000 ms with a 2500 ms delay
     * gives 12500.
     */
    public long getTimeTrigger() {
        return timeSet + delay;
    }

}
