/*
 * Response type, a SuccessResponse subclass, carrying one InboxMessage in a public field with a
 * plain getter and setter.
 */
package com.soldaria.android.ui.inbox;

import com.soldaria.android.ui.inbox.InboxData.InboxMessage;
import com.soldaria.android.utils.SuccessResponse;

public class ReadMessageData extends SuccessResponse {
    public InboxMessage message;

    public InboxMessage getMessage() {
        return message;
    }

    public void setMessage(InboxMessage message) {
        this.message = message;
    }

}
