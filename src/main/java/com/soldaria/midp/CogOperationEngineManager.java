package com.soldaria.midp;

import com.soldaria.android.utils.Ln;

import java.util.Vector;

/**
 * CogOperationEngineManager - The operation engine manager keeps track of protocol activity
 *	and provides queue management as required.  An operation is started by passing
 *	an instance of the class CCogOperation to createEngine().
 *	
 */

class CogOperationEngineManager
{
    /**
     * At most one active engine and one nested engine exist at a time. Later requests go to the
     * queue or, in chain mode, to the chain.
     */
    private CCogOperationEngine iActiveOperationEngine = null;
    private CCogOperationEngine iNestedOperationEngine = null;
    boolean iChainMode = false;
    private Vector<CCogOperationEngine> iOperationEngineQueue = new Vector<CCogOperationEngine>();
    private Vector<CCogOperationEngine> iOperationEngineChain = new Vector<CCogOperationEngine>();
    /**
     * Index of the chained engine now running. OperationFinished, ContinueOperation and
     * CancelOperation use it to pick that engine.
     */
    int iChainIndex;

    public CogOperationEngineManager()
    {
    }

/**
 * createEngine - if an operation is not already active then the new
 *	operation will become the current operation.  If there is a
 *	currently active operation then if the new operation is nestable
 *	and no nested operation is running, the new operation will be
 *	started as the nested one.  If not one of these two then if
 *	queueable then the operation will be queued otherwise it is dropped.
 *	If chaining mode is set then the required operation is queued in the
 *	chain queue.
 *	
 *	@param op - the new operation
 *	@param mop - an interface pointer for external processing of the
 *		the operation result
 */
    public synchronized void createEngine( CCogOperation op, MCogOperationProcessor mop )
    {
        CCogOperationEngine operationEngine = new CCogOperationEngine(this, op, mop);

        if ( iChainMode )
        {
            // While any operation is active, chain-mode requests are dropped without notice.
            // Collected engines are not started here; StartChainedOperations starts them.
            if ( iActiveOperationEngine == null )  //ensure that the chain of operations is not already running
            {
                operationEngine.InitialiseOperation();
                operationEngine.Operation().setChained();   //indicate that the operation is chained
                iOperationEngineChain.addElement(operationEngine);
            }
        }
        else
        {
            if ( iActiveOperationEngine != null )
            {
                Ln.d("Requested start of operation but another operation is active: %s", iActiveOperationEngine);

                // Only one nested slot exists. A second nestable request falls through to the
                // queue if it is queueable, otherwise it is dropped.
                if (( op.nestable() ) && ( iNestedOperationEngine == null ))
                {
                    Ln.d("New operation was nestable");

                    iNestedOperationEngine = operationEngine;
                    iNestedOperationEngine.InitialiseOperation();
                    iNestedOperationEngine.StartOperation();
                }
                else if ( op.queable() )
                {
                    Ln.d("New operation was queable");

                    operationEngine.InitialiseOperation();
                    // Queued engines are initialised now but started only when OperationFinished
                    // takes them off the queue.
                    iOperationEngineQueue.addElement( operationEngine );
                }
                else
                {
                    Ln.d("New operation terminated");
                }
            }
            else
            {
                iActiveOperationEngine = operationEngine;
                iActiveOperationEngine.InitialiseOperation();
                iActiveOperationEngine.StartOperation();
            }
        }
    }

    /**
     * Create new operation engine without an operation processor.
     *
     * @param op the operation to run
     */
    public void createEngine( CCogOperation op )
    {
        this.createEngine(op, null);
    }


/**
 * close - closes and destroys all current engines.  A closed engine
 *	manager should be destroyed.
 */
    public void close()
    {
        // Nested engine is closed before the active one. The queue and chain are set to null
        // afterwards, so the manager must not be used again.
        Ln.d("CogOperationEngine: Close " + this);

        if (iNestedOperationEngine != null)
        {
            iNestedOperationEngine.close();
            iNestedOperationEngine = null;
        }

        if (iActiveOperationEngine != null)
        {
            iActiveOperationEngine.close();
            iActiveOperationEngine = null;
        }

        if (iOperationEngineQueue != null)
        {
            iOperationEngineQueue.clear();
            iOperationEngineQueue = null;
        }

        if (iOperationEngineChain != null)
        {
            iOperationEngineChain.clear();
            iOperationEngineChain = null;
        }
    }

/**
 * StartChainedOperations - called on entry to chain mode.  This
 *	function will start the execution of the first engine in the chain.
 *	If the chain is empty, chain mode is left.
 */
    void StartChainedOperations()
    {
        iChainIndex = 0;
        if ( iOperationEngineChain.size() > 0 )
        {
            // Only the first chained engine starts here. Each later one is started from
            // OperationFinished after the one before it finishes.
            iOperationEngineChain.firstElement().StartOperation();
        } else {
        	iChainMode = false;
        }
    }

/**
 * CompleteChainedOperations - this function is called in response
 *	to the completion of a chained set of operations.
 *	
 *	@param result - indicates if the operations completed successfully
 *		or failed.  If all of the chained operations completed
 *		successfully then the operation's chainedOperationComplete()
 *		function is called to indicate that the overall operation
 *		was succesful.
 */
    void CompleteChainedOperations( boolean result )
    {
        if ( iChainMode )
        {
            if ( result )
            {
                // chainedOperationComplete is called on every chained operation, in chain order,
                // and only on success. On failure the chain is simply discarded.
                for ( int i=0; i < iOperationEngineChain.size(); i++ )
                {
                    iOperationEngineChain.elementAt( i ).Operation().chainedOperationComplete();
                }
            }

            iOperationEngineChain.clear();
            iChainMode = false;
        }
    }

/**
 * OperationFinished - indicates that the current operation finished.
 *	If there is a new operation queued and waiting then it is started.
 *	The current operation is closed and destroyed.  If there is no
 *	further operation then the queue will idle until a new operation
 *	is queued.
 */
    synchronized void OperationFinished()
    {
        Ln.d("CogOperationEngine: OperationFinished");

        if ( iChainMode )
        {
            // A cancelled chained operation drops the rest of the chain and leaves chain mode.
            // Chained engines are not closed here.
            if (iOperationEngineChain.get(iChainIndex).Operation().cancelled())
            {
                iOperationEngineChain.clear();
                iChainMode = false;
            } else {
	            iChainIndex++;
	
	            // After the last chained engine finishes, chain mode stays set until
	            // CompleteChainedOperations is called.
	            if( iChainIndex < iOperationEngineChain.size())
	            {
	                iOperationEngineChain.elementAt(iChainIndex).StartOperation();
	            }
            }
        }
        else
        {
            // When a nested engine exists it is taken as the one that finished. The active engine
            // keeps running, and the queue is not touched.
            if ( iNestedOperationEngine != null )
            {
                iNestedOperationEngine.close();
                iNestedOperationEngine = null;
            }
            else
            {
                if ( iActiveOperationEngine != null )
                {
                    iActiveOperationEngine.close();
                    iActiveOperationEngine = null;
                }

                if ( iOperationEngineQueue.size() > 0 )
                {
                    // The queue is first in, first out. The oldest queued engine becomes active.
                    iActiveOperationEngine = iOperationEngineQueue.firstElement();
                    iOperationEngineQueue.removeElementAt(0);
                    iActiveOperationEngine.StartOperation();
                }
            }
        }
    }

/**
 * ActiveOperation - checks for an active operation.
 *	
 *	@return true if there is a current active operation.
 */
    boolean ActiveOperation()
    {
        return iActiveOperationEngine != null;
    }

/**
 * ContinueOperation - continues the current operation.
 */
    void ContinueOperation()
    {
        Ln.d("CogOperationEngine: ContinueOperation() " + this);

        // Routing order is chain first, then nested, then active. CancelOperation uses the same
        // order.
        if ( iChainMode )
        {
            iOperationEngineChain.get(iChainIndex).ContinueOperation();
        }
        else
        {
            if ( iNestedOperationEngine != null )
            {
                iNestedOperationEngine.ContinueOperation();
            }
            else
            {
                if ( iActiveOperationEngine != null )
                {
                    iActiveOperationEngine.ContinueOperation();
                }
            }
        }
    }

/**
 * CancelOperation - cancels the current operation.
 */
    void CancelOperation()
    {
        Ln.d("CogOperationEngine: CancelOperation " + this );

        if ( iChainMode )
        {
            iOperationEngineChain.get( iChainIndex ).CancelOperation();
        }
        else
        {
            if ( iNestedOperationEngine != null )
            {
                iNestedOperationEngine.CancelOperation();
            }
            else
            {
                if ( iActiveOperationEngine != null )
                {
                    iActiveOperationEngine.CancelOperation();
                }
            }
        }
    }

/**
 * ContinueProcessing - passes the continue processing request to the
 *	nested engine if there is one, otherwise to the active engine.
 */
    void ContinueProcessing(boolean fastContinue, boolean deferContinue)
    {
        Ln.d("CogOperationEngine: ContinueProcessing() " + this);

        // Unlike ContinueOperation, this ignores chain mode and only goes to the nested or active
        // engine.
        if ( iNestedOperationEngine != null )
        {
            iNestedOperationEngine.continueProcessing(fastContinue, deferContinue);
        }
        else
        {
            if ( iActiveOperationEngine != null )
            {
                iActiveOperationEngine.continueProcessing(fastContinue, deferContinue);
            }
        }
    }

/**
 * OperationEngine - retrieves the current operation engine.
 *	
 *	@return CCogOperationEngine the currently active operation engine.
 */
    CCogOperationEngine OperationEngine()
    {
        // Returns the active engine even while a nested engine is the one running.
        return iActiveOperationEngine;
    }

/**
 * SetChainMode - indicates that new operations are to be chained together
 */
    void SetChainMode()
    {
        // Chain mode ends only in StartChainedOperations with an empty chain, in
        // CompleteChainedOperations, or on a chained cancel.
        iChainMode = true;
    }
}
