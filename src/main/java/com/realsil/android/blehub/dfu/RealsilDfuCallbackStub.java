/*
 * Implements the receiving side of a Binder interface for four DFU callbacks, each taking an int.
 * onTransact unpacks each incoming transaction and calls the matching method, which subclasses
 * supply. asInterface hands callers the local object when the binder lives in the same process, or
 * else a RealsilDfuCallbackProxy wrapping the remote binder.
 */
package com.realsil.android.blehub.dfu;

public abstract class RealsilDfuCallbackStub extends android.os.Binder implements IRealsilDfuCallback
{
	public RealsilDfuCallbackStub ()
	{
		// Registering under the descriptor lets queryLocalInterface in asInterface return this
		// object directly instead of a proxy.
		this.attachInterface(this, "com.realsil.android.blehub.dfu.IRealsilDfuCallback");
	}

	/**
	 * Cast an IBinder object into an com.realsil.android.blehub.dfu.IRealsilDfuCallback interface,
	 * generating a proxy if needed.
	 */
	public static IRealsilDfuCallback asInterface (android.os.IBinder obj)
	{
		if (obj == null) {
			return null;
		}
		android.os.IInterface iin = obj.queryLocalInterface("com.realsil.android.blehub.dfu.IRealsilDfuCallback");
		if ((iin != null) && (iin instanceof IRealsilDfuCallback)) {
			return (IRealsilDfuCallback)iin;
		}
		return new RealsilDfuCallbackProxy(obj);
	}

	@Override
	public android.os.IBinder asBinder ()
	{
		return this;
	}

	@Override
	public boolean onTransact (int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
	{
		switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.realsil.android.blehub.dfu.IRealsilDfuCallback");
				return true;

			// Codes 1 to 4 map to onError, onSuccess, onProcessStateChanged and onProgressChanged
			// in that order. Each checks the interface token, reads one int and writes an empty
			// no-exception reply, so senders must use the same numbering.
			case 1:
				data.enforceInterface("com.realsil.android.blehub.dfu.IRealsilDfuCallback");
				int value = data.readInt();
				this.onError(value);
				reply.writeNoException();
				return true;

			case 2:
				data.enforceInterface("com.realsil.android.blehub.dfu.IRealsilDfuCallback");
				value = data.readInt();
				this.onSuccess(value);
				reply.writeNoException();
				return true;

			case 3:
				data.enforceInterface("com.realsil.android.blehub.dfu.IRealsilDfuCallback");
				value = data.readInt();
				this.onProcessStateChanged(value);
				reply.writeNoException();
				return true;

			case 4:
				data.enforceInterface("com.realsil.android.blehub.dfu.IRealsilDfuCallback");
				value = data.readInt();
				this.onProgressChanged(value);
				reply.writeNoException();
				return true;

			default:
				break;
		}
		// Other codes, including system transactions, are left to Binder.onTransact.
		return super.onTransact(code, data, reply, flags);
	}

}
