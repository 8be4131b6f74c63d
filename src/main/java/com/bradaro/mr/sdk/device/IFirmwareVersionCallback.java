/*
 * Defines a Binder callback through which firmware version results for device chips, error codes
 * and an unregistration notice reach the receiver as one-way calls. On the calling side, Proxy
 * writes the interface token and arguments into a Parcel and sends them with a fixed transaction
 * code. On the receiving side, Stub.onTransact checks the token, reads the arguments back and
 * calls the matching abstract method. The _Parcel helper writes a list of Chip values in the
 * layout that onTransact reads back. Default ignores every event.
 */
package com.bradaro.mr.sdk.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Firmware Version event callback interface. Provide platform with callbacks which will be called to provide information about firmware version.
 */
public interface IFirmwareVersionCallback extends android.os.IInterface
{
  /**
   * Every Proxy call writes this token first, and onTransact enforces it, so both ends must carry
   * the identical string.
   */
  public static final java.lang.String DESCRIPTOR = "com.bradaro.mr.sdk.device.IFirmwareVersionCallback";
  /**Local-side IPC implementation stub class.*/
  public static abstract class Stub extends android.os.Binder implements com.bradaro.mr.sdk.device.IFirmwareVersionCallback
  {
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface hand it
      // back directly when caller and receiver share a process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.bradaro.mr.sdk.device.IFirmwareVersionCallback interface,
     * generating a proxy if needed.
     */
    public static com.bradaro.mr.sdk.device.IFirmwareVersionCallback asInterface(android.os.IBinder obj)
    {
      // A null binder yields null rather than a Proxy around nothing.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A local object is returned as-is, so same-process calls skip parceling entirely.
      if (((iin!=null)&&(iin instanceof com.bradaro.mr.sdk.device.IFirmwareVersionCallback))) {
        return ((com.bradaro.mr.sdk.device.IFirmwareVersionCallback)iin);
      }
      // For a remote binder, every call goes through Proxy, which marshals it into a transaction.
      return new com.bradaro.mr.sdk.device.IFirmwareVersionCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // Only user-range codes carry the interface token; system codes such as
      // INTERFACE_TRANSACTION are sent without one, so enforcing it for them would fail.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onSuccess:
        {
          java.util.List<com.bradaro.mr.sdk.device.Chip> _arg0;
          // Reads the layout written by _Parcel.writeTypedList: a count (-1 gives a null list),
          // then for each element a presence flag followed by the Chip fields when the flag is
          // nonzero.
          _arg0 = data.createTypedArrayList(com.bradaro.mr.sdk.device.Chip.CREATOR);
          this.onSuccess(_arg0);
          // No reply is written because every Proxy call is sent one-way with a null reply parcel.
          return true;
        }
        case TRANSACTION_onError:
        {
          int _arg0;
          _arg0 = data.readInt();
          this.onError(_arg0);
          return true;
        }
        case TRANSACTION_onUnregistered:
        {
          this.onUnregistered();
          return true;
        }
        default:
        {
          // Codes this interface does not define fall through to the base Binder handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.bradaro.mr.sdk.device.IFirmwareVersionCallback
    {
      /**
       * The remote binder that receives every transaction this Proxy sends.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      /**Delivers firmware version information of the device chips.*/
      @Override public void onSuccess(java.util.List<com.bradaro.mr.sdk.device.Chip> chipsVersionInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedList(_data, chipsVersionInfo, 0);
          // FLAG_ONEWAY makes transact return without waiting for the receiver, so no reply parcel
          // is needed and receiver exceptions never come back here.
          mRemote.transact(Stub.TRANSACTION_onSuccess, _data, null,  android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          // Recycling in finally returns the parcel to the pool even when transact throws.
          _data.recycle();
        }
      }
      /**
       * Notifies callback about an error.
       * @param errorCode is a code that describes the error
       */
      @Override public void onError(int errorCode) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(errorCode);
          mRemote.transact(Stub.TRANSACTION_onError, _data, null,  android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      /**Notifies callback when it is unregistered automatically it means that callback limit is reached.*/
      @Override public void onUnregistered() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_onUnregistered, _data, null,  android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
    }
    /**
     * Proxy and onTransact must agree on these offsets from FIRST_CALL_TRANSACTION, or calls would
     * dispatch to the wrong method.
     */
    static final int TRANSACTION_onSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onUnregistered = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }
  /**Delivers firmware version information of the device chips.*/
  public void onSuccess(java.util.List<com.bradaro.mr.sdk.device.Chip> chipsVersionInfo) throws android.os.RemoteException;
  /**
   * Notifies callback about an error.
   * @param errorCode is a code that describes the error
   */
  public void onError(int errorCode) throws android.os.RemoteException;
  /**Notifies callback when it is unregistered automatically it means that callback limit is reached.*/
  public void onUnregistered() throws android.os.RemoteException;

  class _Parcel {
    private static <T extends Parcelable> void
    writeTypedList(Parcel parcel, List<T> list, int flags) {
      if (list == null) {
        // -1 marks a null list so the reader can tell it apart from an empty list, which is
        // written as count 0.
        parcel.writeInt(-1);
      } else {
        final int count = list.size();
        parcel.writeInt(count);
        // Example: a list [chipA, null] is written as 2, then 1 followed by chipA's fields, then
        // 0.
        for (int i = 0; i < count; i++) {
          writeTypedObject(parcel, list.get(i), flags);
        }
      }
    }

    private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }

    /**
     * Inverse of writeTypedObject: a zero flag yields null; otherwise the creator reads the
     * object's fields.
     */
    private static <T> T readTypedObject(Parcel parcel, android.os.Parcelable.Creator<T> c) {
      if (parcel.readInt() != 0) {
        return c.createFromParcel(parcel);
      } else {
        return null;
      }
    }
  }

  /** Implementation that ignores all events. */
  public static class Default implements com.bradaro.mr.sdk.device.IFirmwareVersionCallback
  {
    @Override public android.os.IBinder asBinder()
    {
      // No binder stands behind this no-op implementation, so there is nothing to return.
      return null;
    }
    @Override public void onError(int errorCode) throws android.os.RemoteException
    {
    }
    @Override public void onSuccess(java.util.List<com.bradaro.mr.sdk.device.Chip> chipsVersionInfo) throws android.os.RemoteException
    {
    }
    @Override public void onUnregistered() throws android.os.RemoteException
    {
    }
  }
}
