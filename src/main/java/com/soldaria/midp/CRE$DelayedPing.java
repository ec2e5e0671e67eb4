package com.soldaria.midp;

import java.util.TimerTask;

class CRE$DelayedPing extends TimerTask {
	
	/**
	* Send a delayed ping to the service.
	*/
	@Override
	public void run(){
		// The singleton is looked up when the timer fires, not when it is scheduled.
		CRE.getInstance().ping();
	}

}
