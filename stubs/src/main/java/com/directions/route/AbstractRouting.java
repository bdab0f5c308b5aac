// Stand-in for the Google-Directions-Android routing library (AbstractRouting): the real one asks
// Google's directions server, which can't be had here.
package com.directions.route;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/** Runs a routing request: onRoutingStart at once, then success or failure on the main looper. */
public abstract class AbstractRouting {
    public enum TravelMode { DRIVING }

    private final RoutingListener listener;

    protected AbstractRouting(RoutingListener listener) {
        this.listener = listener;
    }

    /** Computes the route; throws RouteException when there is none. */
    protected abstract Route computeRoute() throws RouteException;

    public void execute() {
        if (listener != null) listener.onRoutingStart();
        Route route;
        RouteException failure = null;
        try {
            route = computeRoute();
        } catch (RouteException e) {
            route = null;
            failure = e;
        }
        if (listener == null) return;
        final Route result = route;
        final RouteException error = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                listener.onRoutingFailure(error);
            } else {
                ArrayList<Route> routes = new ArrayList<>();
                routes.add(result);
                listener.onRoutingSuccess(routes, 0);
            }
        });
    }
}
