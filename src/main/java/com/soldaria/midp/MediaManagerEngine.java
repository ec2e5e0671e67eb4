/*
 * Holds the replication engine given at construction; initialise has an empty body.
 */
package com.soldaria.midp;

public class MediaManagerEngine {

	ReplicationEngine iReplicationEngine;

	public MediaManagerEngine(ReplicationEngine aReplicationEngine) {
		iReplicationEngine = aReplicationEngine;
	}

	public void initialise() {

	}
}
