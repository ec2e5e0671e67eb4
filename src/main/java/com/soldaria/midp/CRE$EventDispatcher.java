package com.soldaria.midp;

import com.soldaria.android.utils.Ln;

class CRE$EventDispatcher implements Runnable{
	
	final CRE cre;

	CRE$EventDispatcher(CRE cre){		
		this.cre=cre;
	}
	
	@Override
	public void run()
	{
		boolean	keepGoing = true;
		
		while (keepGoing){
			try
			{
				cre.eventQueue.waitOnNewObject();
				
				// Check to see if the front item is the queue end marker
				if (cre.eventQueue.getFirst() instanceof QueueEnd)
				{
					keepGoing = false;
					cre.eventQueue.clearQueue();
				}
				else
				{
					// The event stays at the head while it is handled. If the handler throws,
					// removeFirst is skipped and the same event is handled again.
					Object object = cre.eventQueue.getFirst();
					cre.handleCREEvent(object);
					cre.eventQueue.removeFirst();
				}
			}
			catch(Throwable ex)
			{
				// error handler
				Ln.e(ex, "run()");
			}
		}
	}
}
