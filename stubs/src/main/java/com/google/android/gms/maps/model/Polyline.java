// Stand-in for Google Play services' maps (Polyline): the real library only runs beside Google Play
// services on a device, which these machines lack.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** A line drawn on a GoogleMap; remove() takes it off that map. */
public final class Polyline {
    private final String id;
    private final List<LatLng> points;
    private final Consumer<Polyline> onRemove;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(String id, PolylineOptions options, Consumer<Polyline> onRemove) {
        this.id = id;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.onRemove = onRemove;
    }

    public void remove() {
        onRemove.accept(this);
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override public String toString() {
        return "Polyline{" + id + ", " + points.size() + " points}";
    }
}
