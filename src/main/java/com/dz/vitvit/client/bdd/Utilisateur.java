/*
 * Plain holder of a stored passenger: each field has a getter and a setter with no checks, so null
 * or empty values pass through unchanged.
 */
package com.dz.vitvit.client.bdd;

/**
 * A passenger stored on the device, one row of the utilisateur table.
 */
public class Utilisateur {

    /**
     * Local row key, distinct from idUser.
     */
    private int id;
    /**
     * The server's passenger id kept as text; AppHarness.storeUser fills it with "" + id.
     */
    private String idUser;
    private String tel;
    private String nom;
    private String prenom;
    private String token;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
