package com.soldaria.android.utils;

import com.soldaria.android.R;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.cp.connect.nii.Application;

/**
 * Simple timer system to run periodic or single tasks.
 */
public class Scheduler {
    private static final String TIMER_KEY = "singleton-app-timer";

    /* keys to task registered */
    public static final String KEY_RECOMMENDED_PROFILES = "recommended-profiles-task";

    private static Scheduler instance = null;

    /**
     * One Timer means one background thread: tasks run one after another, and a slow task delays
     * the rest.
     */
    private Timer timer = null;

    private int defaultDelay = 1000;
    private int defaultRepeatPeriod = 1000 * 60 * 60 * 24;

    private Map<String, TimerTask> taskController;

    private Scheduler() {
        timer = new Timer(TIMER_KEY);
        taskController = new HashMap<String, TimerTask>();

        // These resource values replace the field defaults (1000 ms delay, 1000*60*60*24 =
        // 86,400,000 ms period). The Application instance must exist before the first getInstance
        // call.
        defaultDelay = Application.getInstance().getApplicationContext().getResources()
                .getInteger(R.integer.scheduler_default_delay);

        defaultRepeatPeriod = Application.getInstance().getApplicationContext().getResources()
                .getInteger(R.integer.scheduler_default_repeat_period);
    }

    public static Scheduler getInstance() {
        if (instance == null) {
            instance = new Scheduler();
        }
        return instance;
    }

    /**
     * This task can be called repeatedly
     *
     * @param task
     */
    public void runRepeatedly(TimerTask task) {
        // A TimerTask can be scheduled only once; one that was already scheduled or cancelled
        // makes Timer throw IllegalStateException, so pass a new instance each time. Fixed-rate
        // runs catch up after delays.
        timer.scheduleAtFixedRate(task, defaultDelay, defaultRepeatPeriod);
    }

    /**
     * This task can be called repeatedly
     *
     * @param task
     * @param delay delay of the first exec
     */
    public void runRepeatedly(TimerTask task, long delay) {
        timer.scheduleAtFixedRate(task, delay, defaultRepeatPeriod);
    }

    /**
     * This task can be called repeatedly
     *
     * @param task
     * @param repeatPeriod repeat period
     * @param delay        delay of the first exec
     */
    public void runRepeatedly(TimerTask task, long delay, long repeatPeriod) {
        timer.scheduleAtFixedRate(task, delay, repeatPeriod);
    }

    /**
     * This task can only be called once
     *
     * @param task
     */
    public void runOnce(TimerTask task) {
        runOnce(task, defaultDelay);
    }

    /**
     * This task can only be called once
     *
     * @param task
     * @param delay delay before executing
     */
    public void runOnce(TimerTask task, long delay) {
        timer.schedule(task, delay);
    }

    /**
     * This will execute only once.
     *
     * @param task
     * @param date date to execute this task
     */
    public void runOnce(TimerTask task, Date date) {
        timer.schedule(task, date);
    }

    /**
     * Cancels some task
     *
     * @param task task to cancel
     */
    public void cancelTask(TimerTask task) {
        // The task is not removed from taskController; only the keyed runRepeatedly replaces
        // entries there.
        task.cancel();
    }

    /**
     * Removes the cancelled tasks from the timer's queue
     */
    public void cancelAll() {
        timer.purge();
    }

    /*
     * Controlled task
     */
    /**
     * This task can be called repeatedly; a task already registered under the same key is cancelled
     *
     * @param key          task key
     * @param task         task to execute
     * @param delay        time to wait before executing the first time the task
     * @param repeatPeriod repeat period
     */
    public void runRepeatedly(String key, TimerTask task, int delay, int repeatPeriod) {
        // The previous task under this key is cancelled before the new one is scheduled, so at
        // most one task per key keeps running.
        if (taskController.containsKey(key)) {
            TimerTask oldTask = taskController.get(key);

            if (oldTask != null)
                oldTask.cancel();

            taskController.remove(key);
        }

        taskController.put(key, task);

        runRepeatedly(task, delay, repeatPeriod);
    }

    /**
     * This task can be called repeatedly, with the default delay and repeat period
     *
     * @param key   task key
     * @param task  task to execute
     * @param delay not used
     */
    public void runRepeatedly(String key, TimerTask task, int delay) {
        runRepeatedly(key, task, defaultDelay, defaultRepeatPeriod);
    }

    /**
     * This task can be called repeatedly
     *
     * @param key  task key
     * @param task task to execute
     */
    public void runRepeatedly(String key, TimerTask task) {
        // defaultRepeatPeriod is passed as the delay to an overload that ignores it, so the first
        // run still waits defaultDelay.
        runRepeatedly(key, task, defaultRepeatPeriod);
    }

}
