package com.soldaria.midp;

public class AppEngine {

    CRE cre;
    CogOperationEngineManager operationEngineManager;


    public void Initialise() {
        cre = CRE.getInstance();

        // An existing manager is closed before it is replaced, so calling Initialise again does
        // not leave the old one open.
        if (operationEngineManager != null) {
            operationEngineManager.close();
        }
        operationEngineManager = new CogOperationEngineManager();
    }

    public CogOperationEngineManager OperationEngineManager() {
        return operationEngineManager;
    }

    public long userId() {
        // cre is set only by Initialise, so calling this earlier throws NullPointerException.
        return cre.getUserID();
    }

    public void sendPriorityChangeLog() {
        cre.priorityPing();
    }

    public int getShareitUploadLimit() {
        return 0;
    }

}
