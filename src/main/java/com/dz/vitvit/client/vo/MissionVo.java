/*
 * Read-only course summary: driver, date, amount, the two addresses and the state, all kept as
 * text with getters only.
 */
package com.dz.vitvit.client.vo;

/**
 * One course of the passenger, as mes_courses_passager lists it.
 */
public class MissionVo {

    private String chauffeur;
    private String date;
    /**
     * Amount as text; no currency or number format is applied here.
     */
    private String montant;
    private String depart_longue;
    private String arrivee_longue;
    private String etat;

    public String getChauffeur() {
        return chauffeur;
    }

    public String getDate() {
        return date;
    }

    public String getMontant() {
        return montant;
    }

    public String getDepart_longue() {
        return depart_longue;
    }

    public String getArrivee_longue() {
        return arrivee_longue;
    }

    public String getEtat() {
        return etat;
    }
}
