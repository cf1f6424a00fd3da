// Stand-in for the Realsil DFU SDK's AIDL callback interface (vendor SDK, not served).
package com.realsil.android.blehub.dfu;

public interface IRealsilDfuCallback extends android.os.IInterface {
    void onError(int errorCode) throws android.os.RemoteException;

    void onSuccess(int successCode) throws android.os.RemoteException;

    void onProcessStateChanged(int processState) throws android.os.RemoteException;

    void onProgressChanged(int progress) throws android.os.RemoteException;
}
