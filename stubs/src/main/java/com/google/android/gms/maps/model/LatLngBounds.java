// Stand-in for Google Play services' maps (LatLngBounds): the real library only runs beside Google
// Play services on a device, which these machines lack.
package com.google.android.gms.maps.model;

/** A latitude/longitude rectangle given by its south-west and north-east corners. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) throw new IllegalArgumentException("northern latitude below southern latitude");
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Midpoint of the latitudes and of the longitudes (across the antimeridian when west > east). */
    public LatLng getCenter() {
        double span = northeast.longitude - southwest.longitude;
        if (span < 0) span += 360.0;
        return new LatLng((southwest.latitude + northeast.latitude) / 2.0, southwest.longitude + span / 2.0);
    }

    @Override public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    /** Grows a box to include every point given (plain min/max of latitudes and longitudes). */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (south > north) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
