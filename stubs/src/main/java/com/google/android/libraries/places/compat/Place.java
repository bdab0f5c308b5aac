// Stand-in for the Places SDK compatibility library (Place): the real library asks Google's places
// server, which can't be had here; places come from a small data file instead.
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

/** A named place with an address and a position. */
public class Place {
    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override public String toString() {
        return "Place{" + name + ", " + address + ", " + latLng + "}";
    }
}
