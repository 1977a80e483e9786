package com.garverel.axialfinance.actionsmarches;

import com.garverel.stocksmanager.model.Stock;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Liste personnelle de valeurs (LISTE_PERSO et LISTE_PERSO_STOCK). A new list is editable and
 * dated now; ListePersoHandler overwrites both from the row.
 */
public class ListePerso implements Serializable {

    private long id;
    private String nom;
    /**
     * A new list keeps its construction time until setDateUpdate replaces it, as the row reader
     * does.
     */
    private Date dateUpdate = new Date();
    private boolean editable = true;
    /** Identifiant de la liste sur le serveur de synchronisation, 0 si elle n'y est pas. */
    private long remoteId;
    /** Supprimée localement, en attente de suppression sur le serveur. */
    private boolean removed;
    /**
     * Stays null until setStocks is called. Nothing in this class creates the set.
     */
    private Set<Stock> stocks;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getNom() { return nom; }
    public void setNom(String nom) { this.nom = nom; }

    public Date getDateUpdate() { return dateUpdate; }
    public void setDateUpdate(Date dateUpdate) { this.dateUpdate = dateUpdate; }

    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }

    public long getRemoteId() { return remoteId; }
    public void setRemoteId(long remoteId) { this.remoteId = remoteId; }

    public boolean isRemoved() { return removed; }
    public void setRemoved(boolean removed) { this.removed = removed; }

    public Set<Stock> getStocks() { return stocks; }
    public void setStocks(Set<Stock> stocks) { this.stocks = stocks; }

    /**
     * Lists are equal by id, so a list read again from the database matches the one selected in a
     * combo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof ListePerso)) { return false; }
        // Only id is compared, so a list keeps matching its stored row after a rename or a change
        // of stocks. Two lists that both still hold the default id 0 are equal.
        return id == ((ListePerso) o).id;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, so the hash agrees with equals.
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "[ListePerso id=" + id + " nom='" + nom + "']";
    }
}
