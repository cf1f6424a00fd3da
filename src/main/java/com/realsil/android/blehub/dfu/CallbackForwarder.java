/*
 * Relays each DFU callback that arrives through the binder stub to the owning DfuSession's
 * callback, after logging it under the tag "RealsilDfu".
 */
package com.realsil.android.blehub.dfu;

import android.util.Log;

class CallbackForwarder extends RealsilDfuCallbackStub
{
	private final DfuSession owner;

	CallbackForwarder (DfuSession owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void onError (int errorCode)
	{
		Log.e("RealsilDfu", "onError: " + errorCode);
		// owner.callback is read on every call, so a callback set or cleared later takes effect,
		// and a null one drops the event after logging.
		if (owner.callback != null) {
			owner.callback.onError(errorCode);
		}
	}

	@Override
	public void onSuccess (int successCode)
	{
		Log.e("RealsilDfu", "onSucess: " + successCode);
		if (owner.callback != null) {
			owner.callback.onSuccess(successCode);
		}
	}

	@Override
	public void onProcessStateChanged (int processState)
	{
		Log.e("RealsilDfu", "onProcessStateChanged: " + processState);
		if (owner.callback != null) {
			owner.callback.onProcessStateChanged(processState);
		}
	}

	@Override
	public void onProgressChanged (int progress)
	{
		Log.e("RealsilDfu", "onProgressChanged: " + progress);
		if (owner.callback != null) {
			owner.callback.onProgressChanged(progress);
		}
	}

}
