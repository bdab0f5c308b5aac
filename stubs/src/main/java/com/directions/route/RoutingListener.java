// Stand-in for the Google-Directions-Android routing library (RoutingListener): the real one asks
// Google's directions server, which can't be had here.
package com.directions.route;

import java.util.ArrayList;

public interface RoutingListener {
    void onRoutingFailure(RouteException e);

    void onRoutingStart();

    void onRoutingSuccess(ArrayList<Route> route, int shortestRouteIndex);

    void onRoutingCancelled();
}
