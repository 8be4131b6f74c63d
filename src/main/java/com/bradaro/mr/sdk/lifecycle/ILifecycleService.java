/*
 * Defines a Binder IPC contract with four calls: registering or unregistering an
 * IActiveAppCallback for a package name, and relaunching or force-closing an app by activity name.
 * A client passes an IBinder to Stub.asInterface and gets back either the local service object or
 * a Proxy. The Proxy packs each call into a Parcel and transacts it, and the service-side
 * Stub.onTransact unpacks it and dispatches to the abstract methods. Proxy and Stub must agree on
 * the transaction codes, the interface token and the order of fields in each Parcel. Default gives
 * a no-op implementation.
 */
package com.bradaro.mr.sdk.lifecycle;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Provides an ability to gain more control over the lifecycle of an app or a service.
 */
public interface ILifecycleService extends android.os.IInterface {
	/**
	 * The token written first in every request and checked by the Stub; if the two sides use
	 * different strings, enforceInterface rejects the call.
	 */
	String DESCRIPTOR = "com.bradaro.mr.sdk.lifecycle.ILifecycleService";

	/**
	 * Callback that handles basic lifecycle events of apps
	 */
	void registerCallback(String packageName, IActiveAppCallback callback) throws RemoteException;

	/**
	 * Takes the same package name and callback as registerCallback, and the Proxy sends them in
	 * the same order.
	 */
	void unregisterCallback(String packageName, IActiveAppCallback callback) throws RemoteException;

	/**
	 * Relaunch Android App and taking into account that activity has been actually resumed before
	 *
	 * @param activityName Android App's activity
	 */
	void relaunchActiveApp(String activityName) throws RemoteException;

	/**
	 * Force close Android App and taking into account that activity has been actually resumed before
	 *
	 * @param activityName Android App's activity
	 */
	void forceCloseActiveApp(String activityName) throws RemoteException;


	/**
	 * Service-side base class: a concrete subclass implements the four methods, and incoming
	 * transactions reach them through onTransact.
	 */
	abstract class Stub extends Binder implements ILifecycleService {
		/**
		 * Codes are consecutive offsets from FIRST_CALL_TRANSACTION. The Proxy sends these same
		 * constants and onTransact matches them, so renumbering only one side would route calls to
		 * the wrong method.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_relaunchActiveApp = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_forceCloseActiveApp = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface in the same process
			// finds it, which lets asInterface skip the Proxy.
			attachInterface(this, DESCRIPTOR);
		}

		public static ILifecycleService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}

			// Non-null only when the binder is an object in this process that attached DESCRIPTOR,
			// in which case calls go straight to it without marshalling.
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ILifecycleService) {
				return (ILifecycleService) iin;
			}

			// A remote binder is wrapped so that each method call becomes a transact.
			return new Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Only user call codes carry the interface token, so system codes such as
			// INTERFACE_TRANSACTION are handled without checking it.
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code) {
				case INTERFACE_TRANSACTION:
					// Answers the query a client uses to learn which interface this binder
					// implements.
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_registerCallback:
					// Reads fields in the order the Proxy writes them: the package name first,
					// then the callback binder, which asInterface turns back into an
					// IActiveAppCallback.
					registerCallback(data.readString(), IActiveAppCallback.Stub.asInterface(data.readStrongBinder()));
					// Marks a normal return, so the Proxy's readException finds no exception to
					// throw.
					reply.writeNoException();
					return true;
				case TRANSACTION_unregisterCallback:
					unregisterCallback(data.readString(), IActiveAppCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				case TRANSACTION_relaunchActiveApp:
					relaunchActiveApp(data.readString());
					reply.writeNoException();
					return true;
				case TRANSACTION_forceCloseActiveApp:
					forceCloseActiveApp(data.readString());
					reply.writeNoException();
					return true;
				default:
					// Codes not listed here go to Binder's default handling.
					return super.onTransact(code, data, reply, flags);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Client-side object that holds the remote binder. Each method writes the token and
		 * arguments, makes a synchronous transact and checks the reply for an exception.
		 */
		private static class Proxy implements ILifecycleService {
			private IBinder mRemote;

			Proxy(IBinder binder) {
				mRemote = binder;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void registerCallback(String packageName, IActiveAppCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					// Writes the callback's binder so the service can call back into this process.
					data.writeStrongInterface(callback);
					// Flags 0 make this a two-way call that blocks until the service has finished
					// and replied.
					mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
					// Rethrows an exception that the service side wrote into the reply; if none
					// was written, the call returned normally.
					reply.readException();
				} finally {
					// Both Parcels come from a pool through obtain, so they go back in finally
					// even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unregisterCallback(String packageName, IActiveAppCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					data.writeStrongInterface(callback);
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void relaunchActiveApp(String activityName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(activityName);
					mRemote.transact(Stub.TRANSACTION_relaunchActiveApp, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void forceCloseActiveApp(String activityName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(activityName);
					mRemote.transact(Stub.TRANSACTION_forceCloseActiveApp, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	/**
	 * Every method does nothing and asBinder returns null, so this object is not backed by any
	 * binder.
	 */
	class Default implements ILifecycleService {
		@Override
		public void registerCallback(String packageName, IActiveAppCallback callback) throws RemoteException {
		}

		@Override
		public void unregisterCallback(String packageName, IActiveAppCallback callback) throws RemoteException {
		}

		@Override
		public void relaunchActiveApp(String activityName) throws RemoteException {
		}

		@Override
		public void forceCloseActiveApp(String activityName) throws RemoteException {
		}

		@Override
		public android.os.IBinder asBinder() {
			return null;
		}
	}
}
