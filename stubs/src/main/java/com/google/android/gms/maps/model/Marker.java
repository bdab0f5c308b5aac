// Stand-in for Google Play services' maps (Marker): the real library only runs beside Google Play
// services on a device, which these machines lack.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/** A marker placed on a GoogleMap; remove() takes it off that map. */
public final class Marker {
    private final String id;
    private final LatLng position;
    private final String title;
    private final Consumer<Marker> onRemove;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options, Consumer<Marker> onRemove) {
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.onRemove = onRemove;
    }

    public void remove() {
        onRemove.accept(this);
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    @Override public String toString() {
        return "Marker{" + id + ", " + position + ", title=" + title + "}";
    }
}
