/*
 * Timer task that, when fired, removes itself from the CRE singleton's priorityTimers set and then
 * calls priorityPing with its stored retry interval and priority.
 */
package com.soldaria.midp;

import com.soldaria.android.utils.Ln;

import java.util.Set;
import java.util.TimerTask;

class CRE$DelayedPriorityPing extends TimerTask
{
	long retry;
	long priority;
	
	public CRE$DelayedPriorityPing(long aRetry_ms, long aPriority){
		retry=aRetry_ms;
		priority=aPriority;
	}
	
	/**
	* Send a delayed priority ping to the service.
	*/
	@Override
	public void run()
	{	
		Ln.v("XXXXXXXXXXXXXXXXX Running DelayedPriorityPing ...");
		
		Set set = CRE.getInstance().priorityTimers;
		
		CRE.getInstance().printPriorityTimers();
		
		// Removal happens while holding the set's monitor; removed is false when this task was no
		// longer in the set.
		synchronized(set){
			boolean removed = set.remove(this);
			Ln.v("XXXXXXXXXXXXXXXXX priorityTimers removed=%b",removed);
		}
		
		Ln.v("XXXXXXXXXXXXXXXXX Removed scheduled timer");
		
		CRE.getInstance().printPriorityTimers();
		
		CRE.getInstance().priorityPing(retry, priority);
	
		Ln.v("XXXXXXXXXXXXXXXXX End DelayedPriorityPing");
	}	
}
