/*
 * Serves both ways: status comes only from an answer, while course, motif and commentaire have
 * setters so that a cancellation can be built.
 */
package com.dz.vitvit.client.vo;

/**
 * Answer of confirmer_commande; also the course a cancellation names, with its reason.
 */
public class ReponceConfirmeCourseVo {

    private String status;
    /**
     * Course id as an int, unlike the text ids of the other answers.
     */
    private int course;
    private String motif;
    private String commentaire;

    public String getStatus() {
        return status;
    }

    public int getCourse() {
        return course;
    }

    public void setCourse(int course) {
        this.course = course;
    }

    public String getMotif() {
        return motif;
    }

    public void setMotif(String motif) {
        this.motif = motif;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }
}
