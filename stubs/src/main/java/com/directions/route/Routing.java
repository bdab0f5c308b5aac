// Stand-in for the Google-Directions-Android routing library (Routing): the real one asks Google's
// directions server, which can't be had here. This one joins the waypoints with straight
// (great-circle) legs and times them at a set average driving speed.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Routing extends AbstractRouting {
    /** Mean earth radius used for great-circle distances, in metres. */
    public static final double EARTH_RADIUS_M = 6371000.0;
    /** Average driving speed in km/h used for the duration. */
    public static final double DRIVING_KMH = 40.0;

    private final List<LatLng> waypoints;

    private Routing(Builder b) {
        super(b.listener);
        waypoints = b.waypoints;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distanceMetres(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** One route through the waypoints: the waypoints as points, the summed length, the time at the driving speed. */
    @Override
    protected Route computeRoute() throws RouteException {
        if (waypoints.size() < 2) throw new RouteException("At least two waypoints are needed for a route");
        if (waypoints.contains(null)) throw new RouteException("A waypoint is missing");
        double metres = 0;
        for (int i = 1; i < waypoints.size(); i++) metres += distanceMetres(waypoints.get(i - 1), waypoints.get(i));
        double seconds = metres / (DRIVING_KMH / 3.6);
        return new Route(new ArrayList<>(waypoints), (int) Math.round(metres), (int) Math.round(seconds));
    }

    public static class Builder {
        private RoutingListener listener;
        private List<LatLng> waypoints = new ArrayList<>();

        /** Kept for the caller's sake: every route is timed at the driving speed. */
        public Builder travelMode(TravelMode travelMode) {
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        /** Kept for the caller's sake: no server is asked, so the key is unused. */
        public Builder key(String key) {
            return this;
        }

        /** Kept for the caller's sake: one route is always computed. */
        public Builder alternativeRoutes(boolean alternativeRoutes) {
            return this;
        }

        public Builder waypoints(LatLng... points) {
            waypoints = points == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(points));
            return this;
        }

        public Routing build() {
            return new Routing(this);
        }
    }
}
