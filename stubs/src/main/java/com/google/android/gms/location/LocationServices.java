// Stand-in for Google Play services' location API (LocationServices): the fused provider runs
// inside Google Play services on a device, which these machines lack. The last location comes
// from Android's own LocationManager instead.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    /** Last known location of the GPS provider, else of the network provider, else null. */
    public static final FusedLocationProviderApi FusedLocationApi = client -> {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected");
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) return location;
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w("LocationServices", "no last location from " + provider + ": " + e);
            }
        }
        return null;
    };

    private LocationServices() {}
}
