// Stand-in for Google Play services' maps (PolylineOptions): the real library only runs beside
// Google Play services on a device, which these machines lack.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** What a polyline should look like; GoogleMap.addPolyline copies it into a Polyline. */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }

    /** Kept for the caller's sake, as are color, geodesic and clickable: nothing is drawn. */
    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
