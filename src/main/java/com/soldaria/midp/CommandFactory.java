/*
 * Turns UI requests into operations and hands each one to the operation engine manager inherited
 * from CogCommandFactory. Media commands are mapped by createMediaOperation. Status updates are
 * narrowed to IDs with two or more colons, resolved to destinations and sent as a set-user-status
 * operation.
 */
package com.soldaria.midp;

import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserDestinationsData;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.List;

public class CommandFactory extends CogCommandFactory
{
	protected AppEngine mAppEngine;
	protected DisplayEngine mDisplayEngine;
	protected ReplicationEngine repEngine;

	CommandFactory(DisplayEngine displayEngine, AppEngine appEngine)
	{
		super(appEngine.OperationEngineManager());

		this.mDisplayEngine = displayEngine;
		this.mAppEngine = appEngine;
		// The replication engine is taken from the display engine once, at construction.
		repEngine = mDisplayEngine.replicationEngine();
	}

	void executeMediaCommand(int operation, TMediaOperationParameters params)
	{
		MediaOperation mediaOperation = createMediaOperation(operation, params);

		iOperationEngineManager.createEngine(mediaOperation, null);
	}

	private MediaOperation createMediaOperation(int operation, TMediaOperationParameters params)
	{
		MediaOperation mediaOperation = null;

		switch (operation)
		{
			// Only code 7 is mapped, to a send operation; any other code leaves the result null.
			case 7:
			{
				mediaOperation = new MediaOperationSend(mDisplayEngine, params);
				break;
			}
		}
		return mediaOperation;
	}

	public void executeUserStatusUpdateCommand(List<String> userIds, String status)
	{
		// keep only IDs that contain more than one colon
		List<String> ourIDs = new ArrayList<String>();
		for(String id : userIds)
		{
			// The first and last colon positions differ only when there are at least two colons:
			// "a:b" is dropped and "a:b:c" is kept. An ID with no colon gives -1 for both and is
			// dropped.
			if(id.lastIndexOf(":") != id.indexOf(":"))
			{
				ourIDs.add(id);
			}
		}
		List<UserDestinationsData.UserDestination> destinations = (new UserDestinationHelper()).getDestinationsFromIDs(ourIDs);

		Ln.d("About to send text status <%s> to %d destinations: %s", status, destinations.size(), destinations);

		StatusUpdateParameters param = new StatusUpdateParameters(destinations, status);
		UserDestinationOperationSetUserStatus statusUpdateOp = new UserDestinationOperationSetUserStatus(mAppEngine, repEngine, param);
    
		iOperationEngineManager.createEngine(statusUpdateOp, null);
	}
}
