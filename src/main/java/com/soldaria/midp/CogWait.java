package com.soldaria.midp;

import com.soldaria.android.utils.Ln;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot timer that calls back the notifier once after a delay.
 */
public class CogWait
{
	/**
	 * A delay in milliseconds by which to wait 
	 * when waiting asynchronously
	 */
	public static final int kAsynchronousDelay = 100;
	
	/**
	 * The number of milliseconds in one second
	 */
	public static final int kWaitOneSecond = 1000;

	/**
	 * The number of milliseconds in one minute
	 */
	public static final int kWaitOneMinute = kWaitOneSecond * 60;

	/**
	 * The number of milliseconds in one hour
	 */
	public static final int kWaitOneHour = kWaitOneMinute * 60;

	/**
	 * The number of milliseconds in one day
	 */
	public static final int kWaitOneDay = kWaitOneSecond * 86400;
	
	private boolean iRunning;
	private MCogWaitNotifier iWaitNotifier;
	private Timer iTimer;
	
	CogWait(MCogWaitNotifier waitNotifier)
	{
		iWaitNotifier = waitNotifier;
		
		iRunning = false;
	}
	
	/**
	 * Starts the timer and notify when the specified delay has expired
	 * @param delay
	 */
	void Start(int delay)
	{
		// A cancelled java.util.Timer cannot schedule again, so every start cancels the old timer
		// and builds a new one.
		Cancel();
		
		iTimer = new Timer("CogWait");
		
		try
		{
			iTimer.schedule(new WaitTask(), delay);
		}
		catch (Exception e)
		{
			Ln.e(e, "Error scheduling task");
		}
		
		iRunning = true;
	}
	
	/**
	 * The product must fit in an int: seconds up to 2,147,483; for example, 30 gives 30000 ms.
	 */
	void StartSeconds(int seconds)
	{
		Start(seconds * 1000);
	}

	void Cancel()
	{
		if (iTimer != null)
		{
			iTimer.cancel();
		}
		
		iRunning = false;
	}
	
	/**
	 * Schedules a new callback to run asynchronously
	 */
	void AsynchronousWait()
	{
		Start(kAsynchronousDelay);
	}
	
	boolean Running()
	{
		return iRunning;
	}
	
	/**
	 * Runs on the Timer's background thread, so WaitExpired is called there and not on the
	 * caller's thread.
	 */
	void Expired()
	{
		iRunning = false;
		iWaitNotifier.WaitExpired(this);
	}

	class WaitTask extends TimerTask
	{
		@Override
		public void run()
		{
			Expired();
		}
	}
}
