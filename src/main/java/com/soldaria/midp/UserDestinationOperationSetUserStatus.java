package com.soldaria.midp;

import com.soldaria.android.ui.settings.UserDestinationsData;
import com.soldaria.android.utils.Ln;
import com.soldaria.midp.classes.MozuFeedShareData;

/**
 * Posts a status text to each of the user's destinations: one status share (MozuFeedShareData, class 5007) per
 * destination, replicated to the server through the CRE.
 */
class UserDestinationOperationSetUserStatus extends UserDestinationOperation {

	private final String iStatus;

	UserDestinationOperationSetUserStatus(AppEngine aAppEngine, ReplicationEngine aReplicationEngine,
			StatusUpdateParameters aParameters) {
		super(aAppEngine, aReplicationEngine, aParameters.iDestinations);
		iStatus = aParameters.iStatus;
		setCommand(EUserDestinationCommand.eSetUserStatusCommand, 0);
	}

	@Override
	EProcessResult process(UserDestinationsData.UserDestination aDestination) {
		MozuFeedShareData status = new MozuFeedShareData(Protocol.SERVICEID);
		// Each post gets a fresh object ID from the CRE before it is queued.
		status.getCogObject().setObjectID(CRE.getInstance().getNextObjectID());
		status.setType(MozuFeedShareData.FEED_STATUS);
		status.setText(iStatus);
		// The destination's id ties this status share to that site.
		status.setFeedId(aDestination.getId());
		Ln.d("Posting status to destination %s", aDestination.getId());
		// The share is only queued for persistence here. The item counts as done without waiting
		// for the server.
		CRE.getInstance().queueEvent(new CREEvent(CREEvent.PERSIST_OBJECT, status.getCogObject()));
		return EProcessResult.eProcessResultDone;
	}
}
