/*
 * Base for service engines, keeping the ReplicationEngine and service passed in plus the CRE
 * instance.
 */
package com.soldaria.midp;

public class ServiceEngine {
	protected ReplicationEngine replicationEngine = null;
	protected ShoZuService service = null;
	protected CRE cre = null;
	
	
	protected ServiceEngine(ReplicationEngine pReplicationEngine, ShoZuService pService)
	{
		this.replicationEngine = pReplicationEngine;
		this.service = pService;
		this.cre = CRE.getInstance();
	}
}
