/*
 * Defines the binder contract for a setup service with three calls: query whether setup is
 * complete, request setup, and set the completion flag. On the service side, Stub receives each
 * transaction, checks the interface token, dispatches by code to the implementation and writes the
 * reply. On the client side, Proxy packs arguments into a Parcel, transacts, and reads any
 * exception before the result. asInterface returns the local object when the binder lives in the
 * same process and a Proxy otherwise.
 */
package com.bradaro.mr.sdk.setup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISetupService extends IInterface {
	String DESCRIPTOR = "com.bradaro.mr.sdk.setup.ISetupService";

	boolean isSetupComplete() throws RemoteException;

	void requestSetup() throws RemoteException;

	void setSetupCompletionStatus(boolean setupComplete) throws RemoteException;

	public abstract class Stub extends Binder implements ISetupService {
		/**
		 * Proxy and onTransact share these codes, so a call only reaches the right case while both
		 * sides keep the same numbers.
		 */
		static final int TRANSACTION_setSetupCompletionStatus = 1;
		static final int TRANSACTION_isSetupComplete = 2;
		static final int TRANSACTION_requestSetup = 3;

		/**
		 * Registering the descriptor lets queryLocalInterface return this object in-process, so
		 * asInterface hands back the Stub itself instead of a Proxy.
		 */
		public Stub() {
			this.attachInterface(this, ISetupService.DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ISetupService interface, generating a
		 * proxy if needed.
		 */
		public static ISetupService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}

			IInterface iface = binder.queryLocalInterface(ISetupService.DESCRIPTOR);
			if (iface != null && iface instanceof ISetupService) {
				return ((ISetupService) iface);
			}
			return new Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Only call codes carry an interface token; system codes such as INTERFACE_TRANSACTION
			// are answered without one.
			if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
				data.enforceInterface(ISetupService.DESCRIPTOR);
			}
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(ISetupService.DESCRIPTOR);
				return true;
			}
			case TRANSACTION_setSetupCompletionStatus: {
				// Any nonzero int reads as true; Proxy sends 1 or 0.
				boolean isComplete = (0 != data.readInt()); // Converting int to boolean
				this.setSetupCompletionStatus(isComplete);
				// The no-exception header goes first because Proxy calls readException before
				// reading any result.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isSetupComplete: {
				boolean retval = this.isSetupComplete();
				reply.writeNoException();
				reply.writeInt(retval ? 1 : 0);
				return true;
			}
			case TRANSACTION_requestSetup: {
				this.requestSetup();
				reply.writeNoException();
				return true;
			}
			default:
				// Unknown codes fall through to Binder, which reports them as not handled.
				return super.onTransact(code, data, reply, flags);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements ISetupService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return ISetupService.DESCRIPTOR;
			}

			@Override
			public void setSetupCompletionStatus(boolean setupComplete) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(ISetupService.DESCRIPTOR);
					data.writeInt(setupComplete ? 1 : 0);
					mRemote.transact(TRANSACTION_setSetupCompletionStatus, data, reply, 0);
					// Rethrows in the caller an exception the service wrote into the reply.
					reply.readException();
				} finally {
					// Runs even when transact or readException throws, so both obtained parcels
					// are always recycled.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isSetupComplete() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(ISetupService.DESCRIPTOR);
					mRemote.transact(TRANSACTION_isSetupComplete, data, reply, 0);
					reply.readException();
					return (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void requestSetup() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(ISetupService.DESCRIPTOR);
					mRemote.transact(TRANSACTION_requestSetup, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	/** No-op implementation. */
	class Default implements ISetupService {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public boolean isSetupComplete() throws RemoteException {
			// With no service behind it, setup reads as incomplete.
			return false;
		}

		@Override
		public void requestSetup() throws RemoteException {
		}

		@Override
		public void setSetupCompletionStatus(boolean setupComplete) throws RemoteException {
		}
	}
}
