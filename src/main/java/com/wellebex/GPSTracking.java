package com.wellebex;

import android.content.Context;

import lanmerel.com.lanmerel_otp.service.GPSTracker;

/** The form's location: the SDK's GPSTracker, read once when made. */
public class GPSTracking extends GPSTracker {

    public GPSTracking(Context context) {
        super(context);
        // The location is requested once, when the tracker is constructed.
        getLocation();
    }

    public double getLat() {
        return getLatitude();
    }

    public double getLng() {
        return getLongitude();
    }
}
