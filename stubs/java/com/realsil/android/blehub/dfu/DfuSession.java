// Stand-in for the Realsil DFU engine's session (vendor SDK, not served): holds the app's
// listener that CallbackForwarder relays DFU events to, and hands out that forwarder's binder.
package com.realsil.android.blehub.dfu;

public class DfuSession {

    public interface Callback {
        void onError(int errorCode);

        void onSuccess(int successCode);

        void onProcessStateChanged(int processState);

        void onProgressChanged(int progress);
    }

    volatile Callback callback;
    private final CallbackForwarder forwarder = new CallbackForwarder(this);

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public IRealsilDfuCallback getBinderCallback() {
        return forwarder;
    }
}
