// Stand-in for Google Play services' maps (BitmapDescriptor): the real library only runs beside
// Google Play services on a device, which these machines lack.
package com.google.android.gms.maps.model;

/** An image for a marker; nothing is drawn, so this stand-in keeps nothing. */
public final class BitmapDescriptor {
    BitmapDescriptor() {}
}
