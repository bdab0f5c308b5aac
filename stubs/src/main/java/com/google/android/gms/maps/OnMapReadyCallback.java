// Stand-in for Google Play services' maps (OnMapReadyCallback): the real library only runs beside
// Google Play services on a device, which these machines lack.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
