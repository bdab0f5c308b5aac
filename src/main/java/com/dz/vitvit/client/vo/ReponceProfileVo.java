/*
 * Read-only status and the passenger's last and first names, as both profile endpoints return
 * them.
 */
package com.dz.vitvit.client.vo;

/**
 * Answer of affiche_profile_passager and edit_profile_passager.
 */
public class ReponceProfileVo {

    private String status;
    private String nom;
    private String prenom;

    public String getStatus() {
        return status;
    }

    public String getNom() {
        return nom;
    }

    public String getPrenom() {
        return prenom;
    }
}
