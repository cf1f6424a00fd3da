// Stand-in for the AMap location SDK (not served): a fix from Android's LocationManager with the
// SDK's error code (0 ok, 4 network, 12 no permission, 13 no provider), error text and address.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;
import java.util.Locale;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private final Context context;

    AMapLocation(Context context, Location fix) {
        super(fix);
        this.context = context;
        this.errorCode = 0;
        this.errorInfo = "success";
    }

    AMapLocation(Context context, String provider, int errorCode, String errorInfo) {
        super(provider);
        this.context = context;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** Error code: 0 for a fix. */
    public int getErrorCode() {
        return errorCode;
    }

    /** Error text. */
    public String getErrorInfo() {
        return errorInfo;
    }

    /** Street address of the fix from Android's Geocoder, "" when none is known. */
    public String getAddress() {
        if (errorCode != 0 || !Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(getLatitude(), getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                return found.get(0).getAddressLine(0);
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
