/*
 * Runnable step that advances a CCogOperationEngine by one nextStage call, started on a new thread
 * or run inline by the engine; if the step throws, it cancels the operation, forces the complete
 * group and steps again, and as a last resort reports the operation finished straight to the
 * manager.
 */
package com.soldaria.midp;

import com.soldaria.android.utils.Ln;

import java.util.TimerTask;

class CCogOperationEngine$OperationTask extends TimerTask
{
	
	final CCogOperationEngine engine;
	
	public CCogOperationEngine$OperationTask(CCogOperationEngine engine)
    {
		this.engine=engine;
    }

	@Override
	public void run()
    {   		
		try {
			engine.nextStage();
		}
		catch(Throwable ex) {
			//the task should always be able to complete normally.
			Ln.i("OperationTask.run(): Caught an exception, trying to recover",ex);
			//cancel the operation and move it to completion
			try {
		    	// nextStage catches Exception itself, so what lands here is an Error or something
		    	// thrown from its own catch block.
		    	engine.iOperation.cancel();
		        engine.iStageGroup = CCogOperationEngine$EStageGroup.eComplete;
		        engine.nextStage();
		        Ln.i("OperationTask.run(): Recovered successfully",ex);
			}
			catch(Throwable ex2){
				Ln.i("OperationTask.run(): Error finishing operation, terminating operation",ex);
				engine.iOperationEngineManager.OperationFinished();
				Ln.i("OperationTask.run(): Operation terminated",ex);
			}
		}
		
    }
}
