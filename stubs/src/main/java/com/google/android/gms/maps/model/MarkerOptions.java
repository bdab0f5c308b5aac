// Stand-in for Google Play services' maps (MarkerOptions): the real library only runs beside Google
// Play services on a device, which these machines lack.
package com.google.android.gms.maps.model;

/** What a marker should look like; GoogleMap.addMarker copies it into a Marker. */
public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Kept for the caller's sake: nothing is drawn. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
