package lanmerel.com.lanmerel_otp.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/** The device's last known location, from the GPS or the network provider. */
public class GPSTracker {

    private final Context mContext;
    private boolean canGetLocation = false;
    private Location location;
    private double latitude;
    private double longitude;
    private double altitude;

    public GPSTracker(Context context) {
        this.mContext = context;
    }

    public Location getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Reset on each call. It becomes true once an enabled provider is found, even if that
        // provider has no last fix.
        canGetLocation = false;
        // GPS is tried first. The network provider is used only when GPS is off or has no last
        // fix.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager == null || !locationManager.isProviderEnabled(provider)) {
                continue;
            }
            canGetLocation = true;
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    location = last;
                    latitude = last.getLatitude();
                    longitude = last.getLongitude();
                    altitude = last.getAltitude();
                    break;
                }
            } catch (SecurityException e) {
                // A missing location permission clears the flag, but the next provider may set it
                // again.
                canGetLocation = false;
            }
        }
        // With no fix found, this is the location from an earlier call, or null. Latitude,
        // longitude and altitude likewise keep earlier values, 0.0 at first.
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    /** Offers the location settings screen. */
    public void showSettingsAlert() {
        // mContext must be an Activity context for the dialog to show.
        new AlertDialog.Builder(mContext)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
