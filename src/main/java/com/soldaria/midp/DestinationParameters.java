/*
 * Adds to the shared operation parameters an optional available destination, an optional user
 * destination and a data-plan flag, which start as null, null and false.
 */
package com.soldaria.midp;

import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.UserDestinationsData;

class DestinationParameters extends TCogOperationParameters {
    AvailableDestinations.AvailDestination iDestination=null;
    UserDestinationsData.UserDestination iUserDestination=null;
    boolean requiresDataPlan = false;
    public DestinationParameters() {
        
    }
}
