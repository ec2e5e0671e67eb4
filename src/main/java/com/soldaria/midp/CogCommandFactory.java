/*
 * Holds the CogOperationEngineManager given at construction and returns that manager's
 * OperationEngine() on each call.
 */
package com.soldaria.midp;

class CogCommandFactory {

  protected CogOperationEngineManager iOperationEngineManager;

  CogCommandFactory(final CogOperationEngineManager aOperationEngineManager ) {
	  iOperationEngineManager = aOperationEngineManager;
  }

  CCogOperationEngine OperationEngine() {
	  return iOperationEngineManager.OperationEngine();
  }


}
