/*
 * Read-only price and duration, each number kept as text beside its own unit field (cout with
 * unite_cout, temp with unite_duree); nothing is converted here.
 */
package com.dz.vitvit.client.vo;

/**
 * Answer of calculdistance: price and duration of the trip.
 */
public class ReponceCoutVo {

    private String status;
    private String cout;
    private String unite_cout;
    private String temp;
    private String unite_duree;

    public String getStatus() {
        return status;
    }

    public String getCout() {
        return cout;
    }

    public String getUnite_cout() {
        return unite_cout;
    }

    public String getTemp() {
        return temp;
    }

    public String getUnite_duree() {
        return unite_duree;
    }
}
