/*
 * Binder glue for the sync listener callback interface, written in the form the AIDL tool
 * generates. Stub decodes incoming transactions and calls the local implementation; Proxy encodes
 * each call into a Parcel and sends it to a remote binder. Each method has its own transaction
 * code, and both sides must write and read arguments in the same order with the same descriptor,
 * or calls fail or misread. Booleans travel as the ints 1 and 0.
 */
package com.solroren.sw.SWSync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISWSyncListener extends IInterface {
	
	/**
	 * Implementations in the process that receives callbacks extend this class; the remote side
	 * reaches them through Proxy.
	 */
	public static abstract class Stub extends Binder implements ISWSyncListener {
		
		/**
		 * Written first by every Proxy call and checked by enforceInterface in onTransact; the
		 * value must match on both ends.
		 */
		private static final String DESCRIPTOR = "com.solroren.sw.SWSync.ISWSyncListener";
		
		/**
		 * The codes start at 1, the first value Binder allows for user calls. A peer built with
		 * different numbers would dispatch calls to the wrong method.
		 */
		static final int TRANSACTION_SelectDatabase = 1;
		static final int TRANSACTION_OverrideExistingDatabase = 2;
		static final int TRANSACTION_UpdateFound = 3;
		static final int TRANSACTION_GetPincode = 4;
		static final int TRANSACTION_ServerTime = 5;
		static final int TRANSACTION_SetStepsCount = 6;
		static final int TRANSACTION_SetStepsTitle = 7;
		static final int TRANSACTION_SetCurrentStep = 8;
		static final int TRANSACTION_Write = 9;
		static final int TRANSACTION_Finish = 10;
		static final int TRANSACTION_Started = 11;

		public Stub() {
			// Registers this object under DESCRIPTOR, so that asInterface in the same process
			// finds it through queryLocalInterface.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder from the same process returns the object itself, so
		 * calls skip parceling; any other binder is wrapped in a new Proxy.
		 */
		public static ISWSyncListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISWSyncListener) {
				return (ISWSyncListener) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case checks the token, reads the arguments in the order Proxy wrote them, calls the
		 * method, then writes the no-exception marker followed by any result.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the standard query for the interface name with the descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_SelectDatabase: {
				data.enforceInterface(DESCRIPTOR);
				String[] _arg0;
				_arg0 = data.createStringArray();
				int _result = this.SelectDatabase(_arg0);
				// The no-exception marker must come before the result, because Proxy calls
				// readException before it reads the value.
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_OverrideExistingDatabase:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				boolean _result = this.OverrideExistingDatabase(_arg0);
				reply.writeNoException();
				// The boolean goes back as 1 or 0, and Proxy turns any nonzero value into true.
				reply.writeInt((_result) ? 1 : 0);
				return true;
			}
			case TRANSACTION_UpdateFound:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				boolean _result = this.UpdateFound(_arg0);
				reply.writeNoException();
				reply.writeInt((_result) ? 1 : 0);
				return true;
			}
			case TRANSACTION_GetPincode:
			{
				data.enforceInterface(DESCRIPTOR);
				String _result = this.GetPincode();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_ServerTime:
			{
				data.enforceInterface(DESCRIPTOR);
				long _arg0;
				_arg0 = data.readLong();
				this.ServerTime(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_SetStepsCount:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.SetStepsCount(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_SetStepsTitle:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				this.SetStepsTitle(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_SetCurrentStep:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.SetCurrentStep(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_Write:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				int _arg1;
				_arg1 = data.readInt();
				// The event level arrives as a plain int, and the code does not check its range.
				this.Write(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_Finish:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Any nonzero int counts as success, matching the 1 or 0 that Proxy writes.
				_arg0 = (0!=data.readInt());
				String _arg1;
				_arg1 = data.readString();
				String _arg2;
				_arg2 = data.readString();
				int _arg3;
				_arg3 = data.readInt();
				this.Finish(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_Started:
			{
				data.enforceInterface(DESCRIPTOR);
				this.Started();
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side used when the listener lives in another process; every call blocks until the
		 * remote method returns, because flags are 0.
		 */
		private static class Proxy implements ISWSyncListener {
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
			public int SelectDatabase(String[] assoc_dbs) throws RemoteException {
				// Both parcels come from the shared pool and are recycled in finally, even when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStringArray(assoc_dbs);
					mRemote.transact(Stub.TRANSACTION_SelectDatabase, _data, _reply, 0);
					// Rethrows any exception the remote side recorded, before the result is read.
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean OverrideExistingDatabase(String filename) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					boolean _result;
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(filename);
					mRemote.transact(Stub.TRANSACTION_OverrideExistingDatabase, _data, _reply, 0);
					_reply.readException();
					// The reply int is decoded as nonzero means true.
					_result = (0 != _reply.readInt());
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean UpdateFound(String version) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					boolean _result;
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(version);
					mRemote.transact(Stub.TRANSACTION_UpdateFound, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String GetPincode() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_GetPincode, _data, _reply, 0);
					_reply.readException();
					String _result = _reply.readString();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void ServerTime(long millis) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(millis);
					mRemote.transact(Stub.TRANSACTION_ServerTime, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void SetStepsCount(int stepsCount) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(stepsCount);
					mRemote.transact(Stub.TRANSACTION_SetStepsCount, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void SetStepsTitle(String stepName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(stepName);
					mRemote.transact(Stub.TRANSACTION_SetStepsTitle, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void SetCurrentStep(int step) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(step);
					mRemote.transact(Stub.TRANSACTION_SetCurrentStep, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void Write(String text, int eventLevel) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            _data.writeString(text);
		            _data.writeInt(eventLevel);
		            mRemote.transact(Stub.TRANSACTION_Write, _data, _reply, 0);
		            _reply.readException();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
			}
			
			@Override
			public void Finish(boolean isSucceeded, String dbName, String dbPath, int mode) throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		        	_data.writeInterfaceToken(DESCRIPTOR);
		            // Finish arguments are written in the order the Stub reads them: flag as int,
		            // name, path, mode.
		            _data.writeInt(isSucceeded ? 1 : 0);
		            _data.writeString(dbName);
		            _data.writeString(dbPath);
		            _data.writeInt(mode);
		            mRemote.transact(TRANSACTION_Finish, _data, _reply, 0);
		            _reply.readException();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
			}

			@Override
			public void Started() throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		        	_data.writeInterfaceToken(DESCRIPTOR);
		            // Even with no arguments, the call carries the token and waits for a reply, so
		            // remote exceptions still surface here.
		            mRemote.transact(TRANSACTION_Started, _data, _reply, 0);
		            _reply.readException();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }				
			}
		}
	}

	/**
	 * Each method can throw RemoteException, which a Proxy call raises when the transaction or the
	 * remote side fails.
	 */
	public int SelectDatabase(String[] assoc_dbs) throws RemoteException;
	public boolean OverrideExistingDatabase(String filename) throws RemoteException;
	public boolean UpdateFound(String version) throws RemoteException;
	public String GetPincode() throws RemoteException;
	public void ServerTime(long millis) throws RemoteException;
	public void SetStepsCount(int stepsCount) throws RemoteException;
	public void SetStepsTitle(String stepName) throws RemoteException;
	public void SetCurrentStep(int step) throws RemoteException;
	/**
	 * The event level crosses the binder as an int, not an enum.
	 */
	public void Write(String text, int eventLevel) throws RemoteException;
	public void Finish(boolean isSucceeded, String dbName, String dbPath, int mode) throws RemoteException;
	public void Started() throws RemoteException;
}
