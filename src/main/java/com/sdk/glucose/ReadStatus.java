/*
 * Snapshot passed to StatusListener: a ConnectionState plus current and total progress counts,
 * both of which start at 0.
 */
package com.sdk.glucose;

public class ReadStatus {
    private ConnectionState state;
    private int current = 0;
    private int total = 0;

    public ReadStatus() {
    }

    public ReadStatus(ConnectionState state) {
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setState(ConnectionState state) {
        this.state = state;
    }

    public int getCurrent() {
        return current;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        // Throws NullPointerException when state is unset, as after the no-arg constructor,
        // because state.toString() is called directly.
        return String.format("DiebetesPlusStatus:%s, current:%d, total:%d", state.toString(), current, total);
    }
}
