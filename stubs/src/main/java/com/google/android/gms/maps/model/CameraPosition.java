// Stand-in for Google Play services' maps (CameraPosition): the real library only runs beside
// Google Play services on a device, which these machines lack.
package com.google.android.gms.maps.model;

/** Where the camera looks: its target and zoom level (no tilt or bearing in this stand-in). */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof CameraPosition)) return false;
        CameraPosition other = (CameraPosition) o;
        return target.equals(other.target) && Float.compare(zoom, other.zoom) == 0;
    }

    @Override public int hashCode() {
        return 31 * target.hashCode() + Float.hashCode(zoom);
    }

    @Override public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
