/*
 * One holder for two answers: status, existe and id have getters only, so they come from a
 * response; tel, nom and prenom also have setters, so a new account's details can be filled in
 * before sending.
 */
package com.dz.vitvit.client.vo;

/**
 * Answer of site_if_client_exist and submit_new_passager; also carries a new account's fields.
 */
public class ReponceVo {

    private String status;
    private String existe;
    private String id;
    private String tel;
    private String nom;
    private String prenom;

    public String getStatus() {
        return status;
    }

    public String getExiste() {
        return existe;
    }

    public String getId() {
        return id;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }
}
