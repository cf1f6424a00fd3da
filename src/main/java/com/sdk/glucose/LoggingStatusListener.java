/*
 * StatusListener that logs each transition to logcat. A null oldStatus is skipped, but newStatus
 * must be non-null and have its state set.
 */
package com.sdk.glucose;

import android.util.Log;

public class LoggingStatusListener implements StatusListener {


    @Override
    public void onStatusChanged(ReadStatus oldStatus, ReadStatus newStatus) {
        if (oldStatus != null) {
            Log.i("listener", "old status:" + oldStatus.toString());
        }

        Log.i("listener", "now status:" + newStatus.toString());
    }
}
