/*
 * Thread that asks the CRE's protocol to send a changelog request.
 */
package com.soldaria.midp;

class CRE$ChangelogRequestThread extends Thread {
	
	final CRE cre;
	
	CRE$ChangelogRequestThread(CRE cre)
	{
		this.cre=cre;
	}

	@Override
	public void run()
	{
		cre.protocol.sendRequestChangelog();
	}
}
