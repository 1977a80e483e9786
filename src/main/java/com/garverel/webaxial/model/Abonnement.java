package com.garverel.webaxial.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Abonnement d'un client (flux temps réel, données, options), tel que le renvoie
 * AbonnementService et tel qu'il est gardé dans la table ABONNEMENT.
 */
public class Abonnement implements Serializable {

    /**
     * INVISIBLE marks the subscriptions that the program adds by itself (AMQP, VOLAT).
     */
    public enum Mode {
        VISIBLE,
        INVISIBLE
    }

    private String type;
    private String username;
    private String password;
    private Date dateFin;
    private boolean actif;
    /**
     * Stays VISIBLE unless setMode changes it.
     */
    private Mode mode = Mode.VISIBLE;

    /**
     * Leaves actif false and every other field null, so isValide returns false until actif is set.
     */
    public Abonnement() {}

    /**
     * An active subscription; a null end date never expires.
     */
    public Abonnement(String type, String username, String password, Date dateFin) {
        this.type = type;
        this.username = username;
        this.password = password;
        this.dateFin = dateFin;
        // Only this constructor starts a subscription as active.
        this.actif = true;
    }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public Date getDateFin() { return dateFin; }
    public void setDateFin(Date dateFin) { this.dateFin = dateFin; }

    public boolean isActif() { return actif; }
    public void setActif(boolean actif) { this.actif = actif; }

    public void setMode(Mode mode) { this.mode = mode; }

    /**
     * Actif et non échu : the end date, when there is one, must still be ahead.
     */
    public boolean isValide() {
        // Checked against the clock on each call. An end date equal to now is not after it, so the
        // subscription is already invalid at that instant.
        return actif && (dateFin == null || dateFin.after(new Date()));
    }

    @Override
    public String toString() {
        return "[Abonnement type=" + type + " actif=" + actif + " fin=" + dateFin + "]";
    }
}
