// Stand-in for Google Play services' location API (FusedLocationProviderApi): the fused provider
// runs inside Google Play services on a device, which these machines lack.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /** The device's last known location, or null. The client must be connected. */
    Location getLastLocation(GoogleApiClient client);
}
