package com.dz.vitvit.client.vo;

/**
 * A taxi of get_cars_in_bound: its car type and position (altitude holds the latitude).
 */
public class MarkerVo {

    private String v_type;
    private String altitude;
    private String longitude;

    public String getV_type() {
        return v_type;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
