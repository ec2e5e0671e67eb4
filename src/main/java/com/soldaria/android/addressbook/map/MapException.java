package com.soldaria.android.addressbook.map;

/**
 * Exception thrown by the id map implementations.
 */
@SuppressWarnings("serial")
public class MapException extends Exception {

    /**
     * Constructor.
     */
    public MapException() {
        super();
    }

    /**
     * Constructor.
     * @param detailMessage A module specific message
     * @param throwable The embedded throwable object.
     */
    public MapException(String detailMessage, Throwable throwable) {
        // This is a checked exception, so callers of every put or remove that declares it must
        // handle it. ObjectIdPimIdMap_Prefs throws it when a commit fails.
        super(detailMessage, throwable);
    }

    /**
     * Constructor.
     * @param detailMessage A module specific message
     */
    public MapException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructor.
     * @param throwable The embedded throwable object.
     */
    public MapException(Throwable throwable) {
        super(throwable);
    }
}
