/*
 * Looks up the device's last known location, GPS first and the network provider as fallback, and
 * reverse-geocodes it to at most one address line. FindLocation packs the results into four
 * strings: latitude, longitude, address and a label text of two lines, or three when an address
 * was found.
 */
package com.tordanor.itms.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Reads the device's last known location. FindLocation returns latitude, longitude, address and
 * the text the dialogs show; latitude and longitude stay "0.0" without a fix.
 */
public class GPSTracker {

    private Context mContext;

    public GPSTracker(Context context) {
        mContext = context;
    }

    public String[] FindLocation() {
        String latitude = "0.0", longitude = "0.0", address = "";
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Any failure, such as a missing location permission or a geocoder error, is logged and
        // leaves the defaults; a geocoder failure after a location was read still keeps the
        // coordinates already set.
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    address = addresses.get(0).getAddressLine(0);
                }
            }
        } catch (Exception e) {
            Log.e("FindLocation", String.valueOf(e.getMessage()));
        }
        String text = "ละติจูด : " + latitude + "\nลองจิจูด : " + longitude;
        // The address is appended only when geocoding gave one, so with no location the text shows
        // 0.0 for both values.
        if (!address.equals("")) {
            text += "\n" + address;
        }
        return new String[]{latitude, longitude, address, text};
    }
}
