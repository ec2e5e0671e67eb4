/*
 * Server-side binder base for PttService. Each incoming transaction is first checked against the
 * interface descriptor string. Its arguments are then read from the Parcel in the exact order the
 * caller wrote them, and the matching abstract method that a subclass implements is invoked. The
 * result is written back after an exception-free status marker. asInterface gives clients either a
 * local object implementing PttService or a PttServiceProxy that wraps a remote binder.
 */
package com.quabeto.service.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PttServiceStub extends Binder implements PttService {

	/**
	 * A null binder yields null. If queryLocalInterface returns an object for the descriptor that
	 * already implements PttService, it is used directly with no marshalling. Otherwise every call
	 * goes through a new proxy.
	 */
	public static PttService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj
				.queryLocalInterface("com.huawei.qchat.service.IPTTService");
		if (((iin != null) && (iin instanceof PttService))) {
			return (PttService) iin;
		}
		return new PttServiceProxy(obj);
	}

	/**
	 * Codes map to methods as follows: 1 startCallWithId, 2 startGroupCall, 3 joinChannel, 4
	 * bindAccount, 5 setPttMode, 6 isActive, 7 isRegistered, 8 endCall, 9 isReady, 10 isTalking,
	 * 11 getMessageText, 12 startCallWithIdTimeout, 13 startGroupCallWithTimeout, 14 release.
	 * Callers must use the same numbers and argument order, or the Parcel reads go out of step.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// The framework's descriptor query sends no arguments, so it is answered without
		// enforceInterface.
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.huawei.qchat.service.IPTTService");
			return true;
		}
		case 3: {
			// enforceInterface consumes the descriptor token the caller wrote first and throws
			// SecurityException on a mismatch, so it must come before any argument read.
			data.enforceInterface("com.huawei.qchat.service.IPTTService");
			String _arg0;
			_arg0 = data.readString();
			int _result = joinChannel(_arg0);
			// The status marker goes before the result so the caller's readException sees it
			// first.
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case 4: {
			data.enforceInterface("com.huawei.qchat.service.IPTTService");
			String _arg0;
			_arg0 = data.readString();
			String _arg1;
			_arg1 = data.readString();
			int _result = bindAccount(_arg0, _arg1);
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case 5: {
			data.enforceInterface("com.huawei.qchat.service.IPTTService");
			int _arg0 = data.readInt();
			this.setPttMode(_arg0);
			// Void methods reply with the status marker only.
			reply.writeNoException();
			return true;
		}

		case 1:

			data.enforceInterface("com.huawei.qchat.service.IPTTService");

			String _arg0_1 = data.readString();
			int _arg1_1 = data.readInt();
			// createStringArray reads a length and then that many strings; a length of -1 gives
			// null.
			String[] _arg2_1 = data.createStringArray();
			String[] _arg3_1 = data.createStringArray();
			String _arg4_1 = data.readString();
			// Booleans travel as ints, and any nonzero value reads as true.
			boolean _arg5_1 = (0 != data.readInt());

			int _result_1 = startCallWithId(_arg0_1, _arg1_1, _arg2_1, _arg3_1,
					_arg4_1, _arg5_1);
			reply.writeNoException();
			reply.writeInt(_result_1);
			return true;

		case 2: {
			data.enforceInterface("com.huawei.qchat.service.IPTTService");

			int _arg0_2 = data.readInt();
			String[] _arg1_2 = data.createStringArray();
			String[] _arg2_2 = data.createStringArray();
			String _arg3_2 = data.readString();
			boolean _arg4_2 = (0 != data.readInt());
			int _result_2 = startGroupCall(_arg0_2, _arg1_2, _arg2_2, _arg3_2,
					_arg4_2);
			reply.writeNoException();
			reply.writeInt(_result_2);
			return true;
		}

		case 12:
			data.enforceInterface("com.huawei.qchat.service.IPTTService");
			String _arg0_11 = data.readString();
			int _arg1_11 = data.readInt();
			String[] _arg2_11 = data.createStringArray();
			String[] _arg3_11 = data.createStringArray();
			String _arg4_11 = data.readString();
			boolean _arg5_11 = (0 != data.readInt());
			// The timeout long is read last, after the broadcast flag, matching the trailing
			// parameter of startCallWithIdTimeout.
			long _arg6_11 = data.readLong();
			int _result_11 = startCallWithIdTimeout(_arg0_11, _arg1_11, _arg2_11, _arg3_11,
					_arg4_11, _arg5_11, _arg6_11);
			reply.writeNoException();
			reply.writeInt(_result_11);
			return true;
		case 13:
			data.enforceInterface("com.huawei.qchat.service.IPTTService");
			int _arg0_3 = data.readInt();
			String[] _arg1_3 = data.createStringArray();
			String[] _arg2_3 = data.createStringArray();
			String _arg3_3 = data.readString();
			boolean _arg4_3 = (0 != data.readInt());
			// As in code 12, the extra long comes after the boolean.
			long _arg5_3 = data.readLong();
			int _result_3 = startGroupCallWithTimeout(_arg0_3, _arg1_3, _arg2_3, _arg3_3, _arg4_3, _arg5_3);
			reply.writeNoException();
			reply.writeInt(_result_3);
			return true;
		case 8: {
			data.enforceInterface("com.huawei.qchat.service.IPTTService");
			this.endCall();
			reply.writeNoException();
			return true;
		}
		case 6: {
			data.enforceInterface("com.huawei.qchat.service.IPTTService");

			boolean _result = isActive();
			reply.writeNoException();
			// Boolean results go back as 1 or 0 for the caller to read with readInt.
			reply.writeInt(_result ? 1 : 0);
			return true;
		}
		case 7: {
			data.enforceInterface("com.huawei.qchat.service.IPTTService");

			boolean _result = isRegistered();
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			return true;
		}
		case 9: {
			data.enforceInterface("com.huawei.qchat.service.IPTTService");

			boolean _result = isReady();
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			return true;
		}
		case 10: {
			data.enforceInterface("com.huawei.qchat.service.IPTTService");

			boolean _result = isTalking();
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			return true;
		}
		case 14: {
			data.enforceInterface("com.huawei.qchat.service.IPTTService");
			this.release();
			reply.writeNoException();
			return true;
		}
		case 11: {
			data.enforceInterface("com.huawei.qchat.service.IPTTService");

			int _arg0 = data.readInt();
			String _result = this.getMessageText(_arg0);
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}
		}
		// Codes not listed fall to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
