// Stand-in for the MIO SDK's bike type enum (bike.BikeType, vendor SDK, not served).
package bike;

public enum BikeType {
    BIKE_TYPE1, BIKE_TYPE2, BIKE_TYPE3, BIKE_TYPE4
}
