// Stand-in for the MIO SDK's Velo work mode enum (bike.WorkMode, vendor SDK, not served).
package bike;

public enum WorkMode {
    MODE_NORMAL, MODE_BIKE
}
