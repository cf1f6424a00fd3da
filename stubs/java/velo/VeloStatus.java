// Stand-in for the MIO SDK's Velo status enum (velo.VeloStatus, vendor SDK, not served).
package velo;

public enum VeloStatus {
    IDLE, RUNNING
}
