package com.dz.vitvit.client.vo;

import com.google.android.gms.maps.model.Polyline;

/**
 * A route drawn on the map, with its distance (metres) and duration (seconds).
 */
public class PolyVo {

    private String id;
    private int distance;
    private int duree;
    private Polyline polyline;

    public PolyVo(String id, int distance, int duree, Polyline polyline) {
        this.id = id;
        this.distance = distance;
        this.duree = duree;
        this.polyline = polyline;
    }
}
