/*
 * Serializable holder for one meter session: connection and completion flags, serial number,
 * expected total, read count, records, current state, and a GlucoseException set through
 * setListener. It has no logic, and every member is a plain getter or setter.
 */
package com.sdk.glucose;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 血糖仪测量会话。
 */
public class MeasurementSession implements Serializable{
    private boolean connected = false;
    private boolean finished = false;
    private String serialNumber;
    private int total;
    /**
     * setReadCount stores the AtomicInteger it is given, so that counter stays shared with whoever
     * passed it in.
     */
    private AtomicInteger readCount;
    /**
     * Holds whatever list setResults receives, and stays null until it is set.
     */
    private List<ReadingRecord> results;
    private ConnectionState state;
    private GlucoseException listener;

    public ConnectionState getState() {
        return state;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setListener(GlucoseException listener) {
        this.listener = listener;
    }

    public void setState(ConnectionState status) {
        this.state = status;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setResults(List<ReadingRecord> results) {
        this.results = results;
    }

    public void setReadCount(AtomicInteger readCount) {
        this.readCount = readCount;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public List<ReadingRecord> getResults() {
        return results;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isFinished() {
        return finished;
    }

    public GlucoseException getListener() {
        return listener;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public AtomicInteger getReadCount() {
        return readCount;
    }

    public int getTotal() {
        return total;
    }
}
