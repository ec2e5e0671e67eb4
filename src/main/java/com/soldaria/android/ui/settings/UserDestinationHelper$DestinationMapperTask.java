package com.soldaria.android.ui.settings;

import a.a.a.a_2;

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
        final boolean changed = UserDestinationHelper.postProcessUserDestinations(destsPair);
        a_2.a().b(new Event.UserDestinationsReloaded(true, changed));
    }

}
