/*
 * Declares the remote operations a binder service offers: joining a channel, binding an account,
 * starting single or group calls with or without a timeout, ending a call, querying four state
 * flags, releasing, fetching message text and setting a mode. Every method throws RemoteException
 * because calls may cross a process boundary. PttServiceStub maps each method to a fixed
 * transaction code and reads its arguments in declaration order.
 */
package com.quabeto.service.binder;

import android.os.IInterface;
import android.os.RemoteException;

public interface PttService extends IInterface {

	public int joinChannel(String channelID) throws RemoteException;

	public int bindAccount(String accountID, String accountToken)
			throws RemoteException;
	
	public int startCallWithId(String id, int calltype,String[] calleelist, String[] callerinfo, String age, boolean broadcast) throws RemoteException;
	
	public int startCallWithIdTimeout(String id, int calltype,String[] calleelist, String[] callerinfo, String age, boolean broadcast, long timeout) throws RemoteException;
	public int startGroupCall(int calltype, String[] userID,
			String[] calleeName, String callerId, boolean broadcast)
			throws RemoteException;

	public int startGroupCallWithTimeout(int calltype, String[] userID,
			String[] calleeName, String callerId, boolean broadcast, long callTimeout) throws RemoteException;

	public void endCall() throws RemoteException;

	public boolean isActive() throws RemoteException;

	public boolean isRegistered() throws RemoteException;

	public boolean isReady() throws RemoteException;

	public boolean isTalking() throws RemoteException;

	public void release() throws RemoteException;

	public String getMessageText(int messageID) throws RemoteException;

	public void setPttMode(int newPttMode) throws RemoteException;
}
