/*
 * Request body for a trip: two coordinate pairs as text, the passenger's numeric id, and time and
 * coupon strings; no field is checked or parsed here.
 */
package com.dz.vitvit.client.vo;

/**
 * Both ends of a trip, with the passenger id and an optional reservation time and coupon.
 */
public class DistanceVo {

    private int id;
    /**
     * lat1/lng1 and lat2/lng2 form the two ends; each pair must be set together to make a complete
     * point.
     */
    private String lat1;
    private String lng1;
    private String lat2;
    private String lng2;
    /**
     * Reservation moment as text, passed on as given.
     */
    private String time;
    private String coupon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLat1() {
        return lat1;
    }

    public void setLat1(String lat1) {
        this.lat1 = lat1;
    }

    public String getLng1() {
        return lng1;
    }

    public void setLng1(String lng1) {
        this.lng1 = lng1;
    }

    public String getLat2() {
        return lat2;
    }

    public void setLat2(String lat2) {
        this.lat2 = lat2;
    }

    public String getLng2() {
        return lng2;
    }

    public void setLng2(String lng2) {
        this.lng2 = lng2;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCoupon() {
        return coupon;
    }
}
