/*
 * Stage numbers for MediaOperationEditDetails.processStage, which has a case for most of them and
 * returns eFinished for any stage it does not handle. Each instance only holds a back reference to
 * its owning operation.
 */
package com.soldaria.midp;

class MediaOperationEditDetails$ECommand
{
	public static final int eProcessEditDetails          = 1;
    public static final int eProcessCreateDuplicate      = 5;
    public static final int eProcessConfirmUpload        = 8;
    public static final int eProcessMaxUploadSizeExceeded= 10;
    public static final int eProcessSizeWarning          = 12;
    public static final int eProcessMultipleSizeWarning  = 14;
	public static final int eProcessSelectUserDestinations= 3;
    public static final int eProcessResendAtOriginalSize = 16;
    public static final int eProcessMultipleResendAtOriginalSize = 18;

    final MediaOperationEditDetails mOperation;

    MediaOperationEditDetails$ECommand(MediaOperationEditDetails operation)
    {
        mOperation = operation;
    }
}
