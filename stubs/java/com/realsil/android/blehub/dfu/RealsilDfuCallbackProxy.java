// Stand-in for the Realsil DFU SDK's AIDL proxy (vendor SDK, not served): marshals each callback
// as transaction 1-4 with one int, under the interface token RealsilDfuCallbackStub enforces.
package com.realsil.android.blehub.dfu;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RealsilDfuCallbackProxy implements IRealsilDfuCallback {
    private final IBinder remote;

    RealsilDfuCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private void call(int code, int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.realsil.android.blehub.dfu.IRealsilDfuCallback");
            data.writeInt(value);
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onError(int errorCode) throws RemoteException {
        call(1, errorCode);
    }

    @Override
    public void onSuccess(int successCode) throws RemoteException {
        call(2, successCode);
    }

    @Override
    public void onProcessStateChanged(int processState) throws RemoteException {
        call(3, processState);
    }

    @Override
    public void onProgressChanged(int progress) throws RemoteException {
        call(4, progress);
    }
}
