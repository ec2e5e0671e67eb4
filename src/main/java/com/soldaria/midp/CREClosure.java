package com.soldaria.midp;

class CREClosure extends Thread {
	
	final CRE cre;
	
	CREClosure(CRE cre)
	{
		this.cre=cre;
	}

	@Override
	public void run()
	{
		cre.protocol.sendRequestChangelog();
	}
}
