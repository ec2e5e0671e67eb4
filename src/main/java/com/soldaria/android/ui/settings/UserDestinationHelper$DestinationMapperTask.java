/*
 * Runs the diff between cached and fresh destinations on its own thread, then reports the result
 * on the default EventBus.
 */
package com.soldaria.android.ui.settings;

import de.greenrobot.event.EventBus;

import android.util.Pair;

import com.soldaria.android.utils.Event;

import java.util.List;

class UserDestinationHelper$DestinationMapperTask implements Runnable {

    private final Pair<List<UserDestinationsData.UserDestination>, List<UserDestinationsData.UserDestination>> destsPair;

    public UserDestinationHelper$DestinationMapperTask(Pair<List<UserDestinationsData.UserDestination>, List<UserDestinationsData.UserDestination>> destsPair) {
        this.destsPair = destsPair;
    }

    @Override
    public void run() {
        // The first element of the pair holds the cached list and the second the fresh one, as
        // postProcessUserDestinations expects.
        final boolean changed = UserDestinationHelper.postProcessUserDestinations(destsPair);
        // Posts true as the first flag, together with the changed result, so subscribers learn
        // whether any account work happened.
        EventBus.getDefault().post(new Event.UserDestinationsReloaded(true, changed));
    }

}
