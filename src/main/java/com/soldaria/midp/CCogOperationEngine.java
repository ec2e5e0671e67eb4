/*
 * Drives one CCogOperation through its UI stages, then item-by-item processing, then completion,
 * and reports the end to a CogOperationEngineManager. Each step is a nextStage call made from an
 * OperationTask; a step that can go on at once recurses synchronously, while StartOperation,
 * UserResponded and continueProcessing resume the engine on a new thread or inline. iStageGroup,
 * iStage, iStageResult and iFirstStage carry the position between steps, and the synchronized
 * methods keep steps from overlapping on one engine. StartOperation has to run before
 * continueProcessing resumes anything, and close drops the operation.
 */
package com.soldaria.midp;

import de.greenrobot.event.EventBus;

import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;

/**
 *
 * Operation Engine
 * ----------------
 *
 * Operations are composed of 2 sections UI and processing.
 *
 * The UI section is responsible for handling stage transitions.
 *
 * The Processing sections involves calling the operation processor. Once this section is
 * entered the engine will continue to execute until either it completes or is waiting
 *
 */
class CCogOperationEngine implements MStandardUIResponder
{
    CogOperationEngineManager iOperationEngineManager;
    CCogOperation iOperation;
    /**
     * Index of the current UI stage, moved by the previous stage's result in
     * processPreviousStageResponse.
     */
    int iStage;
    /**
     * Result of the last processStage call; UserResponded overwrites it with eContinue.
     */
    CCogOperation.EProcessStageResult iStageResult;
    CCogOperationEngine$EStageGroup iStageGroup;
    /**
     * True when the next step is the first in its group: the UI group then has no earlier result
     * to apply, and the processing group reads the item count instead of processing.
     */
    boolean iFirstStage;
    boolean iIsMultipleObjectOperation;
    /**
     * Used only as a flag: non-null between StartOperation and close, and continueProcessing
     * resumes the engine only while it is set.
     */
    Object operationLock;
    /**
     * Counts items from both eProcessResultDone results and continueProcessing(true) callbacks;
     * handed to finishProcessing.
     */
    int iItemsProcessed;
    /**
     * Lets the catch in nextStage skip OperationFinished when the complete branch already reached
     * it.
     */
    boolean iOperationFinished;
    MCogOperationProcessor iOperationProcessor;

    public static final int kInitialTimeout = 100;
    public static final int kStageTimeout = 0;

    /**
     * Starts in the UI group at stage 0 with iFirstStage set and registers this engine as the
     * operation's responder; nothing runs until StartOperation.
     */
    public CCogOperationEngine(CogOperationEngineManager aManager, CCogOperation aOperation, MCogOperationProcessor aProcessor)
    {
        iOperationEngineManager = aManager;
        iOperation = aOperation;
        iOperationProcessor = aProcessor;
        iStage = 0;
        iStageGroup = CCogOperationEngine$EStageGroup.eUIStageGroup;
        iFirstStage = true;
        iItemsProcessed = 0;
        operationLock = null;
        iOperationFinished = false;

        // Declare that we are the response for the operation
        iOperation.setResponder(this);
    }

    /**
     * Posts EndGlobalProgress on the default EventBus, then drops operation, processor and lock;
     * afterwards continueProcessing no longer resumes and Operation() returns null.
     */
    synchronized void close(){
        EventBus.getDefault().post(new Event.EndGlobalProgress());
    	iOperation.close();
    	iOperation = null;
    	iOperationProcessor = null;
    	operationLock = null;
    }

    public synchronized void StartOperation()
    {
    	// Creating the lock arms continueProcessing; the first step then only calls
    	// processStage(0), because iFirstStage skips applying a previous result, and recurses.
    	operationLock = new Object();
    	new Thread(new CCogOperationEngine$OperationTask(this),"OperationEngine1").start();
    }

    public void InitialiseOperation()
    {
    }

    // This signals that the user wants to continue with the operation

    public void ContinueOperation()
    {
        iOperation.promptResponse().iResponse = true;
        UserResponded();
    }

    // This signals that the user wants to cancel with the operation

    public void CancelOperation()
    {
        // Same path as ContinueOperation: UserResponded still records eContinue, so the next step
        // advances iStage, and only iResponse false tells the operation the user declined.
        iOperation.promptResponse().iResponse = false;
        UserResponded();
    }

    // This signals that the user has input the prompt

    @Override
    public synchronized void UserResponded()
    {
        // Replaces whatever processStage returned, so the resumed step runs postProcessStage with
        // eContinue and moves to iStage + 1.
        iStageResult = CCogOperation.EProcessStageResult.eContinue;

        new Thread(new CCogOperationEngine$OperationTask(this),"OperationEngine2").start();
    }

    // This signals to continue the processing of this operation

    public synchronized void continueProcessing(boolean item,boolean fromSameThread)
    {
        // true means one item was finished outside nextProcessingStage and is counted like a Done
        // result.
        if (item == true)
        {
        	iItemsProcessed++;
        }

        if (iOperation != null)
        {
            iOperation.postProcessNextItem(item);
        }

        // Only post if not already canceled
        if (operationLock != null)
        {
            CCogOperationEngine$OperationTask task = new CCogOperationEngine$OperationTask(this);
            // Inline run re-enters nextStage on the calling thread; the engine monitor is
            // reentrant, so a callback made while holding it does not deadlock.
            if(fromSameThread){
            	task.run();
            }
            else{
            	new Thread(task,"OperationEngine3").start();
            }
        }
    }

    /**
     * Reached when a UI stage reports eFinished: switches to the processing group and resets
     * iFirstStage so the next step reads the item count before any item runs.
     */
    private synchronized void startProcessingStage()
    {
        iOperation.startProcessing();
        iStageGroup = CCogOperationEngine$EStageGroup.eProcessingStageGroup;
        iFirstStage = true;
    }

    // This signals that the next stage of the operation should be performed
    final synchronized void nextStage()
    {
        boolean continueProcessing = true;

        try
        {
            // Process the UI stages
            if (iStageGroup == CCogOperationEngine$EStageGroup.eUIStageGroup)
            {
                // Later UI steps apply the stored result first, which may move iStage, start
                // processing, or switch to eComplete on eCancel.
                if (iFirstStage)
                {
                    iFirstStage = false;
                }
                else
                {
                    processPreviousStageResponse();
                }

                // Skips processStage once eCancel has moved the group to eComplete.
                if (iStageGroup != CCogOperationEngine$EStageGroup.eComplete)
                {

                	iStageResult = iOperation.processStage(iStage);
                }
            }
            // Now process the processing stage
            else if (iStageGroup == CCogOperationEngine$EStageGroup.eProcessingStageGroup)
            {
                if (iFirstStage)
                {
                    iFirstStage = false;
                    iIsMultipleObjectOperation = iOperation.size() > 1;
                }
                else
                {

                    continueProcessing = nextProcessingStage();
                }
            }
            // Now process the complete stage
            else if (iStageGroup == CCogOperationEngine$EStageGroup.eComplete)
            {

            	Ln.d("Completed operation %s - processed %d ",
            			iOperation,
            			iItemsProcessed);
                iOperation.finishProcessing(iItemsProcessed);

                continueProcessing = false;
                iOperationFinished = true;
            }

            if (continueProcessing)
            {
                // Synchronous recursion wrapped in the task's recovery handling: each stage and
                // each processed item adds stack frames until a step waits or the operation
                // completes.
                new CCogOperationEngine$OperationTask(this).run();
            }

            else if (iOperationFinished)
            {
            	// This indicates that the operation has finished let the operation manager know
                iOperationEngineManager.OperationFinished();
            }
        }
        catch(Exception ex) {
        	Ln.e(ex,"Operation failed at nextstage");
        	// Reports to the manager only if the complete branch has not already done so.
        	if (!iOperationFinished)
        	{
        	    iOperationFinished = true;
        	    iOperationEngineManager.OperationFinished();
        	}
        }
  	}

    private void processPreviousStageResponse()
    {
        // The operation sees its own result before the engine acts on it; a result matching no
        // branch leaves iStage and the group unchanged.
        iOperation.postProcessStage(iStage, iStageResult);

        if (iStageResult == CCogOperation.EProcessStageResult.eCancel)
        {
            iOperation.cancel();
            iStageGroup = CCogOperationEngine$EStageGroup.eComplete;
        }
        else if (iStageResult == CCogOperation.EProcessStageResult.eContinue)
        {
            iStage++;
        }
        else if (iStageResult == CCogOperation.EProcessStageResult.eBack)
        {
            iStage--;
        }
        else if (iStageResult == CCogOperation.EProcessStageResult.eJump)
        {
            iStage = iOperation.jumpStage();
        }
        else if (iStageResult == CCogOperation.EProcessStageResult.eFinished)
        {
            startProcessingStage();
        }
    }

    private boolean nextProcessingStage()
    {
        boolean continueProcessing = true;

        // One item per step while items remain; once currentItem() reaches size() the group
        // becomes eComplete and true is returned, so the next recursive step finishes. With size()
        // 0 the first call goes straight to eComplete.
        if (iOperation.currentItem() < iOperation.size())
        {
        	CCogOperation.EProcessResult result;

            // The processor gets hooks around each item only when present; close sets it to null.
            if (iOperationProcessor != null)
            {
                iOperation.preProcessItem(iOperationProcessor);
                result = iOperation.processNextItem();
                iOperation.postProcessItem(iOperationProcessor);
            }
            else
            {
                result = iOperation.processNextItem();
            }

            if (result == CCogOperation.EProcessResult.eProcessResultDone)
            {
                // Increment the progress
            	iItemsProcessed++;
                continueProcessing = true;
            }
            else if (result == CCogOperation.EProcessResult.eProcessResultSkipped)
            {
                continueProcessing = true;
            }
            else if (result == CCogOperation.EProcessResult.eProcessResultWait)
            {
                // Now wait for the processor to call us back
                continueProcessing = false;
            }
            else
            {
                // Any other result also stops the recursion without waiting or completing; the
                // engine then stays idle until continueProcessing is called.
                continueProcessing = false;
            }
        }
        else
        {
        	this.iStageGroup = CCogOperationEngine$EStageGroup.eComplete;
        }

        return continueProcessing;
    }

    /**
     * Returns the stage group, not the stage index held in iStage.
     */
    public CCogOperationEngine$EStageGroup Stage()
    {
        return iStageGroup;
    }

    public CCogOperation Operation()
    {
        return iOperation;
    }

    @Override
    public String toString(){

    	String type="";
    	// After close iOperation is null, so neither test matches and the text is just "null".
    	if (iOperation instanceof MediaOperation){
    		type="MediaOperation: ";
    	}
    	else if (iOperation instanceof UserDestinationOperation){
    		type="UserDestinationOperation: ";
    	}

    	return type + iOperation;

    }
}
