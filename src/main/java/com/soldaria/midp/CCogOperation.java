package com.soldaria.midp;

// Operation for processing sequences of requests on a list of items
// The operation can be extended infinitely or a different set of items
// can be processed for each stage and the result returned prior to progressing
abstract class CCogOperation {

    /**
     * This marks iJumpStage as unset until jumpToStage stores a stage.
     */
    public static final int KNoStageDefined = -1;

    protected String iTitle;
    protected boolean iCancelled;
    protected boolean iAborted;
    protected int iCurrentItem;
    protected boolean iNestable;
    protected boolean iChained;
    protected boolean iQueable;
    protected int iJumpStage;
    protected boolean iSilent;
    protected int iCommandId;
    protected int iCommandGroupId;

    protected TStandardResponse iPromptResponse;
    protected TSelectItemResponse iSelectItemResponse;
    protected TEditTextResponse iEditTextResponse;

    // --------------------------------------------------------------------------
    public CCogOperation() {
        iCancelled = false;
        iAborted = false;
        iCurrentItem = 0;
        iNestable = false;
        iChained = false;
        iQueable = false;
        iJumpStage = KNoStageDefined;
        iSilent = false;
        // Each response is created once per operation. setResponder points all three at the same
        // responder.
        iPromptResponse = new TStandardResponse();
        iSelectItemResponse = new TSelectItemResponse();
        iEditTextResponse = new TEditTextResponse();
        iCommandId = 0;
        iCommandGroupId = 0;
    }

    // --------------------------------------------------------------------------
    public void close() {
    }

    // --------------------------------------------------------------------------
    public abstract void Initialise();

    // --------------------------------------------------------------------------
    protected EProcessStageResult processPromptResponse(boolean aButtonIndex) {
        // By default the answer is ignored and processing continues.
        return EProcessStageResult.eContinue;
    }

    // --------------------------------------------------------------------------
    protected EProcessStageResult jumpToStage(int aStage) {
        // The target is stored before eJump is returned. The caller reads it back through
        // jumpStage() after seeing eJump.
        iJumpStage = aStage;
        return EProcessStageResult.eJump;
    }

    // --------------------------------------------------------------------------
    public void setResponder(MStandardUIResponder aResponder) {
        iPromptResponse.iResponder = aResponder;
        iSelectItemResponse.iResponder = aResponder;
        iEditTextResponse.iResponder = aResponder;
    }

    // --------------------------------------------------------------------------
    protected void preProcessItem(MCogOperationProcessor aProcessor) {
    }

    // --------------------------------------------------------------------------
    protected void postProcessItem(MCogOperationProcessor aProcessor) {
    }

    // --------------------------------------------------------------------------
    public void setCommand(int aCommandId, int aCommandGroupId) {
        iCommandId = aCommandId;
        iCommandGroupId = aCommandGroupId;
    }

    // --------------------------------------------------------------------------
    public int currentItem() {
        return iCurrentItem;
    }

    public abstract int size();

    public abstract EProcessResult processNextItem();

    public abstract void startProcessing();

    // --------------------------------------------------------------------------
    public int jumpStage() {
        return iJumpStage;
    }

    public abstract EProcessStageResult processStage(int aStage);

    public TStandardResponse promptResponse() {
        return iPromptResponse;
    }

    public boolean extendedOperation() {
        return false;
    }

    public void chainedOperationComplete() {}

    // --------------------------------------------------------------------------
    public void postProcessNextItem(boolean aResultForCurrentItem) {
    }

    // --------------------------------------------------------------------------
    public boolean nestable() {
        return iNestable;
    }

    // --------------------------------------------------------------------------
    public boolean queable() {
        return iQueable;
    }

    // --------------------------------------------------------------------------
    public void setChained() {
        // There is no way to clear this flag once set.
        iChained = true;
    }

    // --------------------------------------------------------------------------
    public boolean cancelled() {
        return iCancelled;
    }

    // --------------------------------------------------------------------------
    public int commandId() {
        return iCommandId;
    }

    // --------------------------------------------------------------------------
    public int commandGroupId() {
        return iCommandGroupId;
    }

    // --------------------------------------------------------------------------
    public void postProcessStage(int aStage, EProcessStageResult aStageResult) {
    }

    // --------------------------------------------------------------------------
    public void finishProcessing(int aStage) {
    }

    // --------------------------------------------------------------------------
    public void cancel() {
        // This only sets the flag and stops nothing itself. Processing code has to check
        // cancelled().
        iCancelled = true;
    }

    // --------------------------------------------------------------------------
    public String title() {
        return iTitle;
    }

    //-----------------------------------------------------------------------------
    static class EProcessResult {

        // --------------------------------------------------------------------------
        private EProcessResult(String name) {
        }

        // Constants
        public static EProcessResult eProcessResultDone =    new EProcessResult("eProcessResultDone");
        /**
         * The name argument is not stored, so these instances are told apart only by reference.
         */
        public static EProcessResult eProcessResultSkipped = new EProcessResult("eProcessResultSkipped");
        public static EProcessResult eProcessResultWait = new EProcessResult("eProcessResultWait");
    }

    //-----------------------------------------------------------------------------
    static class EProcessStageResult {

        /**
         * This must stay above the constants: static initialisers run in textual order, so it is 1
         * when eCancel is built. The constants then get eCancel 1, eContinue 2, eBack 3, eJump 4,
         * eFinished 5.
         */
        static private int enumCount  = 1;

        private final String name;
        private final int enumVal;

        //-----------------------------------------------------------------------------
        private EProcessStageResult(String name) {
            this.name = name;
            this.enumVal = enumCount;
            ++enumCount;
        }

        //-----------------------------------------------------------------------------
        public String toString() { return name; }
        /**
         * This value changes if the constants are reordered or one is inserted.
         */
        public int toInt() { return enumVal; };

        // constants
        public static final EProcessStageResult eCancel   = new EProcessStageResult("eCancel");
        public static final EProcessStageResult eContinue = new EProcessStageResult("eContinue");
        public static final EProcessStageResult eBack     = new EProcessStageResult("eBack");
        public static final EProcessStageResult eJump     = new EProcessStageResult("eJump");
        public static final EProcessStageResult eFinished = new EProcessStageResult("eFinished");

    }

}
