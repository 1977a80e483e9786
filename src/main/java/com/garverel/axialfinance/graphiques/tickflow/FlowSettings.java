/*
 * Holds the window settings for the tick flow view: the TICKFLOW frame type, a start location, the
 * last saved size, and the index or personal list that feeds it. The index and the list are kept
 * mutually exclusive, stored by id in the inherited settings map, and loaded lazily on first read.
 */
package com.garverel.axialfinance.graphiques.tickflow;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Collection;
import java.util.TreeSet;

public class FlowSettings extends FrameModel {

    private Index index;
    private ListePerso liste;
    /**
     * Sorted and deduplicated by Stock.ID_COMPARATOR; setStocks replaces the reference wholesale.
     */
    private Collection<Stock> stocks = new TreeSet<>(Stock.ID_COMPARATOR);

    public FlowSettings() {
        super();
        setType(FrameType.TICKFLOW);
        this.location = new Point(100, 100);
        // Width and height come from keys built with the type code, falling back to 800 by 600.
        int w = config.getInt("last.dim.w." + type.getCode(), 800);
        int h = config.getInt("last.dim.h." + type.getCode(), 600);
        this.size = new Dimension(w, h);
    }

    public Index getIndice() {
        // Loads the index from its stored id once and caches it; the id is read back as a String
        // and parsed, so a non-numeric value throws.
        if (index == null && settings.containsKey("indiceId")) {
            index = IndexRepository.getInstance().getIndex(Integer.parseInt((String) settings.get("indiceId")));
        }
        return index;
    }

    public void setIndex(Index index) {
        this.index = index;
        if (index != null) {
            settings.put("indiceId", index.getId());
            // Setting an index clears the list; setListe(null) only removes listeId, so the two
            // setters do not call each other in a loop.
            setListe(null);
        } else {
            settings.remove("indiceId");
        }
    }

    public ListePerso getListe() {
        if (liste == null && settings.containsKey("listeId")) {
            ListePersoDao dao = new ListePersoDao();
            liste = dao.findById(Long.parseLong((String) settings.get("listeId")));
        }
        return liste;
    }

    public void setListe(ListePerso liste) {
        this.liste = liste;
        if (liste != null) {
            settings.put("listeId", liste.getId());
            setIndex((Index) null);
        } else {
            settings.remove("listeId");
        }
    }

    public Collection<Stock> getStocks() {
        return stocks;
    }

    public void setStocks(Collection<Stock> stocks) {
        this.stocks = stocks;
    }
}
