/*
 * Defines a Binder interface with five calls for a sync service: starting and cancelling a sync,
 * checking whether it is running, and upgrading or recovering a database. On the calling side,
 * `asInterface` returns either the local object or a `Proxy`. The `Proxy` writes each call's
 * arguments into a `Parcel` and sends it under a numeric transaction code. On the service side,
 * `Stub.onTransact` reads the arguments back in the same order, calls the implementation and
 * writes the result. Both sides must agree on the descriptor, the codes and the argument order,
 * and booleans travel as the ints 1 and 0.
 */
package com.solroren.sw.SWSync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISyncService extends IInterface {
	public static abstract class Stub extends Binder implements ISyncService {
		/**
		 * Written as the interface token at the start of every request and checked by
		 * `enforceInterface` before any arguments are read, so a parcel meant for another
		 * interface is rejected.
		 */
		private static final String DESCRIPTOR = "com.solroren.sw.SWSync.ISyncService";
		/**
		 * Each code is an offset from `FIRST_CALL_TRANSACTION`, so `startSync` is offset 0 and
		 * `recoverDb` offset 4, and reordering these constants changes what the proxy and the stub
		 * agree on.
		 */
		static final int TRANSACTION_startSync = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_cancelSync = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_isWorking = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_upgradeDb = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_recoverDb = (IBinder.FIRST_CALL_TRANSACTION + 4);

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder that holds a local `ISyncService` in this process is
		 * returned as is, so calls skip marshalling. Any other binder is wrapped in a `Proxy`.
		 */
		public static ISyncService asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if((iin != null) && (iin instanceof ISyncService)) return (ISyncService)iin;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Client-side implementation that turns each method into one `transact` call on the remote
		 * binder and unpacks the reply.
		 */
		private static class Proxy implements ISyncService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * Writes the callback binder, then `db`, then `mac`. `onTransact` reads them in
			 * exactly that order, so both places must change together.
			 */
			public boolean startSync(IBinder cb, String db, String mac) throws android.os.RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(cb);
					_data.writeString(db);
                    _data.writeString(mac);
					mRemote.transact(TRANSACTION_startSync, _data, _reply, 0);
					// Rethrows any exception the service side recorded, before the result int is
					// read.
					_reply.readException();
					// Any nonzero int in the reply becomes true.
					_result = 0 != _reply.readInt();
				} finally {
					// Both parcels come from a pool via `obtain` and are returned in the `finally`
					// block, even when `transact` or `readException` throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public void cancelSync() throws android.os.RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_cancelSync, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean isWorking() throws android.os.RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isWorking, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			public boolean upgradeDb(IBinder callback, String db) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback);
					_data.writeString(db);
					mRemote.transact(TRANSACTION_upgradeDb, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public void recoverDb(IBinder callback, String db) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback);
					_data.writeString(db);
					mRemote.transact(TRANSACTION_recoverDb, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				
			}
		}

		/**
		 * Service-side dispatcher: each known code checks the token, reads the arguments, calls
		 * the implementation and reports success with `writeNoException` before any return value.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			// Answers a descriptor query from the framework with the interface name, without
			// calling any implementation method.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_startSync: {
				data.enforceInterface(DESCRIPTOR);
				IBinder cb = data.readStrongBinder();
				String db = data.readString();
				String mac = data.readString();
				boolean _result = this.startSync(cb, db, mac);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_cancelSync: {
				data.enforceInterface(DESCRIPTOR);
				this.cancelSync();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isWorking: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isWorking();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_upgradeDb: {
				data.enforceInterface(DESCRIPTOR);
				IBinder cb = data.readStrongBinder();
				String db = data.readString();
				boolean _result = upgradeDb(cb, db);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_recoverDb: {
				data.enforceInterface(DESCRIPTOR);
				IBinder cb = data.readStrongBinder();
				String db = data.readString();
				recoverDb(cb, db);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above fall through to `Binder`, which handles the framework's own
			// codes and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}
	}
	
	/**
	 * `startSync` and `upgradeDb` return a success flag; `cancelSync` and `recoverDb` return
	 * nothing to the caller.
	 */
	public boolean startSync(IBinder cb, String db, String mac) throws android.os.RemoteException;
	public void cancelSync() throws android.os.RemoteException;
	public boolean isWorking() throws android.os.RemoteException;
	public boolean upgradeDb(IBinder callback, String db) throws android.os.RemoteException;
	public void recoverDb(IBinder callback, String db) throws android.os.RemoteException;
}
