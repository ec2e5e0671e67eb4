/*
 * Immutable value holding a numeric error code and its message; toString renders them as "message
 * (code)", so the message "Timeout" with code 5004 gives "Timeout (5004)". The two constants are
 * predefined codes.
 */
package com.soldaria.midp;

/**
 * Class that represents an error result.
 */
public class CogError
{
    /**
     * Error codes.
     */
    public static final int IO_EXCEPTION = 4000;
    public static final int SERVER_TEMP_UNAVAIL = 5004;

    private long errorCode;
    private String errorStringText;

    public CogError(long errorCode, String errorString)
    {
        this.errorCode = errorCode;
        this.errorStringText = errorString;
    }

    public long getErrorCode()
    {
        return errorCode;
    }

    public String getErrorString()
    {
        return errorStringText;
    }

    @Override
    public String toString()
    {
        return errorStringText + " (" + errorCode + ")";
    }
}
