package com.dz.vitvit.client.bdd;

/**
 * One row of the first_connexion table.
 */
public class FirstConnexion {

    private int id;
    private String connect;

    public void setId(int id) {
        this.id = id;
    }

    public void setConnect(String connect) {
        this.connect = connect;
    }
}
