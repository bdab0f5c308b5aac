// Stand-in for the Google-Directions-Android routing library (RouteException): the real one asks
// Google's directions server, which can't be had here.
package com.directions.route;

public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
