package com.soldaria.midp.contacts;

/**
 * Used for setting the type of queued actions.
 * 
 */
enum ContactConstants$ECogQueueType {
        /**
         * The Remove phone action type.
         */
    
        EPhoneActionRemove,


        /**
         * The Edit phone action type.
         */
    
        EPhoneActionEdit,

	/**
	 * The Add phone action type.
	 */

        EPhoneActionAdd

    }
