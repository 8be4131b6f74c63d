/*
 * Carries casting-status and background events from one process to another over Binder. Stub is
 * the receiving end: it checks the interface token, answers the descriptor query, and turns each
 * transaction code into one of the callback methods. Proxy is the sending end: each call writes
 * the token, then its arguments in a fixed order, and sends the transaction one-way with no reply
 * parcel. The _Parcel helpers give each nullable object a leading int marker and each list a size
 * prefix, which is the layout Stub reads back. Default answers every callback with an empty body.
 */
package com.bradaro.mr.sdk.casting;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface ICastingStatusCallback extends IInterface {
    /**
     * Identifies this interface in every token that is written and checked. Stub and Proxy both
     * read this field, so the two ends always match.
     */
    String DESCRIPTOR = "com.bradaro.mr.sdk.casting.ICastingStatusCallback";

    void onBackgroundFetchingError(int error) throws RemoteException;

    /**
     * On the receiving side the list is null when the sender passed null, because the size -1
     * written by _Parcel.writeTypedList decodes to null.
     */
    void onBackgroundListUpdated(List<Background> backgrounds) throws RemoteException;

    /**
     * May be null: a 0 marker in the parcel yields null instead of a Background.
     */
    void onBackgroundUpdated(Background background) throws RemoteException;

    void onCastingError(int error) throws RemoteException;

    void onCastingOff() throws RemoteException;

    void onCastingOffRequested() throws RemoteException;

    void onCastingOn() throws RemoteException;

    void onCastingOnRequested() throws RemoteException;

    void onCastingPaused() throws RemoteException;

    void onLinkGenerationError(int error) throws RemoteException;

    void onPreparingLink() throws RemoteException;

    /**
     * The string crosses the process boundary through writeString and readString, so a null is
     * delivered as null.
     */
    void onReadyToCast(String link) throws RemoteException;

    void onUnregistered() throws RemoteException;

    /**
     * The receiving end: a subclass implements the callback methods, and incoming transactions
     * reach them through onTransact.
     */
    public static abstract class Stub extends Binder implements ICastingStatusCallback {
        /**
         * Transaction codes for each method, numbered from 1. onTransact and the Proxy methods both
         * use these fields.
         */
        static final int TRANSACTION_onBackgroundFetchingError = 12;
        static final int TRANSACTION_onBackgroundListUpdated = 11;
        static final int TRANSACTION_onBackgroundUpdated = 4;
        static final int TRANSACTION_onCastingError = 10;
        static final int TRANSACTION_onCastingOff = 8;
        static final int TRANSACTION_onCastingOffRequested = 7;
        static final int TRANSACTION_onCastingOn = 5;
        static final int TRANSACTION_onCastingOnRequested = 3;
        static final int TRANSACTION_onCastingPaused = 6;
        static final int TRANSACTION_onLinkGenerationError = 9;
        static final int TRANSACTION_onPreparingLink = 1;
        static final int TRANSACTION_onReadyToCast = 2;
        static final int TRANSACTION_onUnregistered = 13;

        public IBinder asBinder() {
            return this;
        }

        /**
         * attachInterface records this object under the descriptor. That lets queryLocalInterface
         * in asInterface find it when the caller and the receiver share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local Stub itself when the binder lives
         * in this process, so calls run directly with no parceling. Otherwise it returns a Proxy
         * that marshals each call into a transaction.
         */
        public static ICastingStatusCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ICastingStatusCallback)) {
                return new Proxy(iBinder);
            }
            return (ICastingStatusCallback) iin;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user-defined transaction codes carry an interface token
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // enforceInterface reads the token written by Proxy and throws a SecurityException
                // when it does not match, before any argument is read.
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION: answer with the descriptor
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Arguments are read in the same order that Proxy writes them. No reply is written,
            // because every call is sent one-way.
            switch (code) {
                case TRANSACTION_onPreparingLink:
                    onPreparingLink();
                    break;
                case TRANSACTION_onReadyToCast:
                    onReadyToCast(data.readString());
                    break;
                case TRANSACTION_onCastingOnRequested:
                    onCastingOnRequested();
                    break;
                case TRANSACTION_onBackgroundUpdated:
                    // readTypedObject first reads the int marker from writeTypedObject, so the
                    // Background is null when the sender passed null.
                    onBackgroundUpdated(_Parcel.readTypedObject(data, Background.CREATOR));
                    break;
                case TRANSACTION_onCastingOn:
                    onCastingOn();
                    break;
                case TRANSACTION_onCastingPaused:
                    onCastingPaused();
                    break;
                case TRANSACTION_onCastingOffRequested:
                    onCastingOffRequested();
                    break;
                case TRANSACTION_onCastingOff:
                    onCastingOff();
                    break;
                case TRANSACTION_onLinkGenerationError:
                    onLinkGenerationError(data.readInt());
                    break;
                case TRANSACTION_onCastingError:
                    onCastingError(data.readInt());
                    break;
                case TRANSACTION_onBackgroundListUpdated:
                    // Reads the size prefix and then one marker plus one object per element, which
                    // is the layout that _Parcel.writeTypedList produces.
                    onBackgroundListUpdated(data.createTypedArrayList(Background.CREATOR));
                    break;
                case TRANSACTION_onBackgroundFetchingError:
                    onBackgroundFetchingError(data.readInt());
                    break;
                case TRANSACTION_onUnregistered:
                    onUnregistered();
                    break;
                default:
                    // Other codes go to Binder's own handling, which covers system transactions
                    // and returns false for any code it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
            // Returning true reports the code as handled.
            return true;
        }

        /**
         * The sending end, used when the callback object lives in another process. It keeps the
         * remote binder and turns each method call into a transaction on it.
         */
        private static class Proxy implements ICastingStatusCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Every Proxy method follows this pattern: obtain a pooled parcel, write the token,
             * write the arguments, then transact with FLAG_ONEWAY and a null reply. The call
             * therefore returns without waiting for the receiver.
             */
            public void onPreparingLink() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onPreparingLink, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException.
                    data.recycle();
                }
            }

            public void onReadyToCast(String link) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(link);
                    this.mRemote.transact(Stub.TRANSACTION_onReadyToCast, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onCastingOnRequested() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onCastingOnRequested, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onBackgroundUpdated(Background background) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 are passed on to writeToParcel. The leading marker is 1 for a
                    // Background and 0 for null.
                    _Parcel.writeTypedObject(data, background, 0);
                    this.mRemote.transact(Stub.TRANSACTION_onBackgroundUpdated, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onCastingOn() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onCastingOn, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onCastingPaused() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onCastingPaused, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onCastingOffRequested() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onCastingOffRequested, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onCastingOff() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onCastingOff, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onLinkGenerationError(int error) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(error);
                    this.mRemote.transact(Stub.TRANSACTION_onLinkGenerationError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onCastingError(int error) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(error);
                    this.mRemote.transact(Stub.TRANSACTION_onCastingError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onBackgroundListUpdated(List<Background> backgrounds) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // For a list of two Backgrounds the parcel holds 2, then 1 and the first
                    // object, then 1 and the second object. A null list is written as -1 alone.
                    _Parcel.writeTypedList(data, backgrounds, 0);
                    this.mRemote.transact(Stub.TRANSACTION_onBackgroundListUpdated, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onBackgroundFetchingError(int error) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(error);
                    this.mRemote.transact(Stub.TRANSACTION_onBackgroundFetchingError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUnregistered() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onUnregistered, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    class _Parcel {
        /**
         * The inverse of writeTypedObject: any nonzero marker means an object follows, and the
         * creator builds it from the next bytes. A marker of 0 gives null.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * Writes -1 for a null list. Otherwise it writes the size followed by each element with
         * its own marker, so a null entry inside the list arrives as null.
         */
        private static <T extends Parcelable> void writeTypedList(Parcel parcel, List<T> list, int parcelableFlags) {
            if (list == null) {
                parcel.writeInt(-1);
                return;
            }
            int size = list.size();
            parcel.writeInt(size);
            for (int index = 0; index < size; index++) {
                writeTypedObject(parcel, list.get(index), parcelableFlags);
            }
        }

        /**
         * Writes marker 1 followed by the object's own fields, or marker 0 alone for null.
         * readTypedObject and createTypedArrayList depend on this marker.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int parcelableFlags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * Every method has an empty body, so events sent to it are dropped. asBinder returns null, so
     * it has no Binder to pass to another process.
     */
    public static class Default implements ICastingStatusCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onBackgroundFetchingError(int error) throws RemoteException {
        }

        public void onBackgroundListUpdated(List<Background> backgrounds) throws RemoteException {
        }

        public void onBackgroundUpdated(Background background) throws RemoteException {
        }

        public void onCastingError(int error) throws RemoteException {
        }

        public void onCastingOff() throws RemoteException {
        }

        public void onCastingOffRequested() throws RemoteException {
        }

        public void onCastingOn() throws RemoteException {
        }

        public void onCastingOnRequested() throws RemoteException {
        }

        public void onCastingPaused() throws RemoteException {
        }

        public void onLinkGenerationError(int error) throws RemoteException {
        }

        public void onPreparingLink() throws RemoteException {
        }

        public void onReadyToCast(String link) throws RemoteException {
        }

        public void onUnregistered() throws RemoteException {
        }
    }
}
