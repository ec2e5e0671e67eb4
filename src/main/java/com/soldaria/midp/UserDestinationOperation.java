package com.soldaria.midp;

import com.soldaria.android.ui.settings.UserDestinationsData;

import java.util.List;

/**
 * An operation run on each of a list of the user's destinations (sites), without prompts.
 */
abstract class UserDestinationOperation extends CCogOperation {

	protected final AppEngine iAppEngine;
	protected final ReplicationEngine iReplicationEngine;
	protected final List<UserDestinationsData.UserDestination> iDestinations;

	UserDestinationOperation(AppEngine aAppEngine, ReplicationEngine aReplicationEngine,
			List<UserDestinationsData.UserDestination> aDestinations) {
		iAppEngine = aAppEngine;
		iReplicationEngine = aReplicationEngine;
		iDestinations = aDestinations;
	}

	/**
	 * Works on one destination.
	 */
	abstract EProcessResult process(UserDestinationsData.UserDestination aDestination);

	@Override
	public void Initialise() {
	}

	@Override
	public int size() {
		// One item per destination. An empty list gives an operation with nothing to process.
		return iDestinations.size();
	}

	@Override
	public void startProcessing() {
	}

	@Override
	public EProcessStageResult processStage(int aStage) {
		// There are no stages, so processing goes straight to the per-item calls.
		return EProcessStageResult.eFinished;
	}

	@Override
	public EProcessResult processNextItem() {
		// Reads the current index and then advances it, so each call takes the next destination.
		// An index past the end makes get throw.
		return process(iDestinations.get(iCurrentItem++));
	}
}
