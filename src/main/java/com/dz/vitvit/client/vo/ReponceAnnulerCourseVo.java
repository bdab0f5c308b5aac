/*
 * Holds only the status text that annuler_commande answers with.
 */
package com.dz.vitvit.client.vo;

/**
 * Answer of annuler_commande.
 */
public class ReponceAnnulerCourseVo {

    private String status;

    public String getStatus() {
        return status;
    }
}
