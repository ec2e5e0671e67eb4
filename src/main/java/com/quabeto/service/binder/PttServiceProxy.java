package com.quabeto.service.binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client side of the vendor PTT service ({@link PttServiceStub#asInterface(IBinder)}): each call is written to a
 * parcel and sent over the binder with the transaction code that {@link PttServiceStub#onTransact} reads it under.
 */
class PttServiceProxy implements PttService {

	/**
	 * Must equal the descriptor the stub checks on each incoming call; with a mismatch the service
	 * rejects every transaction.
	 */
	private static final String DESCRIPTOR = "com.huawei.qchat.service.IPTTService";

	private final IBinder mRemote;

	PttServiceProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * Sends the call and reads the reply's exception; the caller reads the result from the reply and recycles both.
	 */
	private Parcel transact(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			// Flags 0 make this a two-way call that blocks until the service replies.
			// readException then rethrows any exception the service wrote into the reply.
			mRemote.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} finally {
			// The request is recycled here whether or not the call succeeded, so callers must not
			// use it after transact.
			data.recycle();
		}
	}

	private static Parcel data() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		return data;
	}

	private static int readInt(Parcel reply) {
		int result = reply.readInt();
		reply.recycle();
		return result;
	}

	/**
	 * Fields are written in the order the stub reads them. The timeout variants append their long
	 * after these, so this prefix must stay shared.
	 */
	private static Parcel call(Parcel data, String id, int calltype, String[] calleelist, String[] callerinfo, String age,
			boolean broadcast) {
		data.writeString(id);
		data.writeInt(calltype);
		data.writeStringArray(calleelist);
		data.writeStringArray(callerinfo);
		data.writeString(age);
		// Booleans cross the binder as ints: 1 for true, 0 for false.
		data.writeInt(broadcast ? 1 : 0);
		return data;
	}

	private static Parcel groupCall(Parcel data, int calltype, String[] userID, String[] calleeName, String callerId,
			boolean broadcast) {
		data.writeInt(calltype);
		data.writeStringArray(userID);
		data.writeStringArray(calleeName);
		data.writeString(callerId);
		data.writeInt(broadcast ? 1 : 0);
		return data;
	}

	@Override
	public int startCallWithId(String id, int calltype, String[] calleelist, String[] callerinfo, String age,
			boolean broadcast) throws RemoteException {
		// Each code, 1 to 14, must match the case the stub handles for this method.
		return readInt(transact(1, call(data(), id, calltype, calleelist, callerinfo, age, broadcast)));
	}

	@Override
	public int startGroupCall(int calltype, String[] userID, String[] calleeName, String callerId, boolean broadcast)
			throws RemoteException {
		return readInt(transact(2, groupCall(data(), calltype, userID, calleeName, callerId, broadcast)));
	}

	@Override
	public int joinChannel(String channelID) throws RemoteException {
		Parcel data = data();
		data.writeString(channelID);
		return readInt(transact(3, data));
	}

	@Override
	public int bindAccount(String accountID, String accountToken) throws RemoteException {
		Parcel data = data();
		data.writeString(accountID);
		data.writeString(accountToken);
		return readInt(transact(4, data));
	}

	@Override
	public void setPttMode(int newPttMode) throws RemoteException {
		Parcel data = data();
		data.writeInt(newPttMode);
		transact(5, data).recycle();
	}

	@Override
	public boolean isActive() throws RemoteException {
		// Any non-zero reply reads as true.
		return readInt(transact(6, data())) != 0;
	}

	@Override
	public boolean isRegistered() throws RemoteException {
		return readInt(transact(7, data())) != 0;
	}

	@Override
	public void endCall() throws RemoteException {
		transact(8, data()).recycle();
	}

	@Override
	public boolean isReady() throws RemoteException {
		return readInt(transact(9, data())) != 0;
	}

	@Override
	public boolean isTalking() throws RemoteException {
		return readInt(transact(10, data())) != 0;
	}

	@Override
	public String getMessageText(int messageID) throws RemoteException {
		Parcel data = data();
		data.writeInt(messageID);
		Parcel reply = transact(11, data);
		String result = reply.readString();
		reply.recycle();
		return result;
	}

	@Override
	public int startCallWithIdTimeout(String id, int calltype, String[] calleelist, String[] callerinfo, String age,
			boolean broadcast, long timeout) throws RemoteException {
		Parcel data = call(data(), id, calltype, calleelist, callerinfo, age, broadcast);
		data.writeLong(timeout);
		return readInt(transact(12, data));
	}

	@Override
	public int startGroupCallWithTimeout(int calltype, String[] userID, String[] calleeName, String callerId,
			boolean broadcast, long callTimeout) throws RemoteException {
		Parcel data = groupCall(data(), calltype, userID, calleeName, callerId, broadcast);
		data.writeLong(callTimeout);
		return readInt(transact(13, data));
	}

	@Override
	public void release() throws RemoteException {
		transact(14, data()).recycle();
	}
}
