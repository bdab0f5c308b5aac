// Stand-in for Google Play services' maps (BitmapDescriptor): the real library only runs beside
// Google Play services on a device, which these machines lack.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An image for a marker; this stand-in just keeps the bitmap. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in accessor (not in the real API) so tests can see the icon. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
