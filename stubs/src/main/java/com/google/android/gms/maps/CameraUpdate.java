// Stand-in for Google Play services' maps (CameraUpdate): the real library only runs beside Google
// Play services on a device, which these machines lack.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move made by CameraUpdateFactory; here it is just the position to move to. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
