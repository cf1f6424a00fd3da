/*
 * Sets a listener on a DfuSession, then calls the session's binder callback through a
 * RealsilDfuCallbackProxy built on that same binder. Each listener method appends a line, so the
 * list records which calls arrived and in what order.
 */
package com.realsil.android.blehub.dfu;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DFU progress sent over the binder reaches the session's listener. */
@RunWith(RobolectricTestRunner.class)
public class CallbackForwarderTest {

    @Test
    public void progressOverTheBinderReachesTheListener() throws Exception {
        final List<String> got = new ArrayList<>();
        DfuSession session = new DfuSession();
        session.setCallback(new DfuSession.Callback() {
            public void onError(int code) { got.add("error " + code); }

            public void onSuccess(int code) { got.add("success " + code); }

            public void onProcessStateChanged(int state) { got.add("state " + state); }

            public void onProgressChanged(int progress) { got.add("progress " + progress); }
        });
        // The proxy takes the session's own binder, so both ends of each call run in this test's
        // process.
        IRealsilDfuCallback remote = new RealsilDfuCallbackProxy(session.getBinderCallback().asBinder());
        remote.onProgressChanged(40);
        remote.onError(3);
        // Only the two calls that were made appear, in call order; no success or state change is
        // reported.
        assertEquals("[progress 40, error 3]", got.toString());
    }
}
