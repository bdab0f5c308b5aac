// Stand-in for the Google-Directions-Android routing library (Route): the real one asks Google's
// directions server, which can't be had here.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

/** One route: its points, its length in metres and its duration in seconds. */
public class Route {
    private final List<LatLng> points;
    private final int distanceValue;
    private final int durationValue;

    public Route(List<LatLng> points, int distanceValue, int durationValue) {
        this.points = Collections.unmodifiableList(points);
        this.distanceValue = distanceValue;
        this.durationValue = durationValue;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getDistanceValue() {
        return distanceValue;
    }

    public int getDurationValue() {
        return durationValue;
    }
}
