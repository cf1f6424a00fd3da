/*
 * Callback for state changes that receives both the previous and the new ReadStatus.
 */
package com.sdk.glucose;

public interface StatusListener {

    void onStatusChanged(ReadStatus oldStatus, ReadStatus newStatus);

}
