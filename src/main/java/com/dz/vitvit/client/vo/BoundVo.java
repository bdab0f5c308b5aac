/*
 * Plain holder of one map point for get_cars_in_bound, with latitude and longitude kept as text
 * and no parsing or range check.
 */
package com.dz.vitvit.client.vo;

/**
 * Point around which get_cars_in_bound looks for taxis.
 */
public class BoundVo {

    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
