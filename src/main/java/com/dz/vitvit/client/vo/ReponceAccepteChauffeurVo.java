/*
 * Read-only view of one course and its driver: status, ids, passenger and driver names and phones,
 * amount, and the car's make, model, colour and plate, all as text.
 */
package com.dz.vitvit.client.vo;

/**
 * Answer of attente_reponse_commande_confirmee, verif_etat_passager and evaluer_chauffeur_par_client: the driver of a course.
 */
public class ReponceAccepteChauffeurVo {

    private String status;
    private String id;
    private String id_course;
    /**
     * nom, prenom and tel belong to the passenger; the driver's are the _chauffeur fields, with
     * nom_chuffeur spelt as it stands.
     */
    private String nom;
    private String prenom;
    private String nom_chuffeur;
    private String prenom_chauffeur;
    private String tel;
    private String tel_chauffeur;
    private String montant;
    /**
     * The four v_ fields describe the car, each as text.
     */
    private String v_marque;
    private String v_model;
    private String v_couleur;
    private String v_matricule;

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getId_course() {
        return id_course;
    }

    public String getNom() {
        return nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public String getNom_chuffeur() {
        return nom_chuffeur;
    }

    public String getPrenom_chauffeur() {
        return prenom_chauffeur;
    }

    public String getTel() {
        return tel;
    }

    public String getTel_chauffeur() {
        return tel_chauffeur;
    }

    public String getMontant() {
        return montant;
    }

    public String getV_marque() {
        return v_marque;
    }

    public String getV_model() {
        return v_model;
    }

    public String getV_couleur() {
        return v_couleur;
    }

    public String getV_matricule() {
        return v_matricule;
    }
}
