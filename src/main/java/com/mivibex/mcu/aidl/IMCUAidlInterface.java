/*
 * Binder interface for a service with four calls: get the service name, start or stop a
 * sub-process, and save a crash log. The service side subclasses Stub, whose onTransact checks the
 * interface token and sends each transaction code to the matching method. asInterface hands back
 * the local object when caller and service share a process; otherwise it wraps the binder in a
 * Proxy that writes the arguments, makes the transaction and reads the reply. Both sides must
 * agree on the codes and on the order in which values are written and read.
 */
package com.mivibex.mcu.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMCUAidlInterface extends IInterface {
	String getServiceName() throws RemoteException;
	boolean startSubProcess() throws RemoteException;
	void stopSubProcess() throws RemoteException;
	void saveCrashLog(String crashInfo, String errorInfo) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IMCUAidlInterface {
		/**
		 * Proxy writes this string as the interface token and enforceInterface checks it, so both
		 * sides must use the same value.
		 */
		private static final String DESCRIPTOR = "com.mivibex.mcu.aidl.IMCUAidlInterface";
		/**
		 * The codes run consecutively from FIRST_CALL_TRANSACTION. If caller and service assign
		 * them differently, calls reach the wrong method.
		 */
		static final int TRANSACTION_getServiceName = android.os.IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_startSubProcess = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_stopSubProcess = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_saveCrashLog = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
		
		public Stub() {
            // Registers this object so that queryLocalInterface on this binder finds it within the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMCUAidlInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the Stub itself is returned, so calls run directly without any
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMCUAidlInterface))) {
                return ((IMCUAidlInterface) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query without calling the implementation.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getServiceName: {
                    // Rejects the call when the token written by the caller does not match
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getServiceName();
                    // The success marker is written before the result, because the Proxy reads it
                    // with readException before reading the value.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_startSubProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.startSubProcess();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and the Proxy treats any nonzero
                    // value as true.
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_stopSubProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopSubProcess();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_saveCrashLog: {
                	data.enforceInterface(DESCRIPTOR);
                	// These are read in the same order the Proxy writes them: crashInfo first,
                	// then errorInfo.
                	String crashInfo = data.readString();
                	String errorInfo = data.readString();
                	this.saveCrashLog(crashInfo, errorInfo);
                	reply.writeNoException();
                	return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements IMCUAidlInterface {
        	private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getServiceName() throws RemoteException {
            	// The parcels come from a pool and are recycled in finally, even when transact
            	// throws.
            	Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_getServiceName, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply before the result is
                    // read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean startSubProcess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_startSubProcess, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void stopSubProcess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopSubProcess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void saveCrashLog(String crashInfo, String errorInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order here must match the reads in onTransact.
                    _data.writeString(crashInfo);
                    _data.writeString(errorInfo);
                    mRemote.transact(Stub.TRANSACTION_saveCrashLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
	}
}
