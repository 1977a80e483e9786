/*
 * Keeps an order book as one rank-keyed map per order side, indexed by the side's ordinal, and
 * derives each side's total and largest volume from it.
 */
package com.garverel.streaming;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Carnet implements Serializable {

    /**
     * Slot 0 and slot 1 hold the maps for side ordinals 0 and 1, so an order is found first by
     * side and then by rank.
     */
    private final Map<Integer, OrdreCarnet>[] ordres = new Map[]{new HashMap<Integer, OrdreCarnet>(10), new HashMap<Integer, OrdreCarnet>(10)};

    public Collection<OrdreCarnet> getOrdres(OrdreCarnet.Type type) {
        return ordres[type.ordinal()].values();
    }

    public void addOrdre(OrdreCarnet ordre) {
        // An order already stored at the same side and rank is replaced.
        ordres[ordre.getType().ordinal()].put(ordre.getRank(), ordre);
    }

    public OrdreCarnet getOrdreCarnet(OrdreCarnet.Type type, int rank) {
        return getOrdreCarnet(type, rank, false);
    }

    public OrdreCarnet getOrdreCarnet(OrdreCarnet.Type type, int rank, boolean create) {
        final OrdreCarnet ordre = ordres[type.ordinal()].get(rank);
        // With create set, a missing rank yields a new empty order for that side that is already
        // stored, so later calls return this same instance.
        if (create && ordre == null) {
            final OrdreCarnet o = new OrdreCarnet(type);
            o.setRank(rank);
            addOrdre(o);
            return o;
        }
        return ordre;
    }

    public long getVolumes(OrdreCarnet.Type type) {
        long volume = 0;

        for (OrdreCarnet ordre : getOrdres(type)) {
            if (ordre != null) {
                volume += ordre.getVolume();
            }
        }

        return volume;
    }

    public long getVolumeMax() {
        final long volumeAsk = getVolumeMax(OrdreCarnet.Type.ASK);
        final long volumeBid = getVolumeMax(OrdreCarnet.Type.BID);
        return Math.max(volumeAsk, volumeBid);
    }

    /**
     * Starts at 0, so an empty side, or one whose volumes are all negative, gives 0.
     */
    public long getVolumeMax(OrdreCarnet.Type type) {
        long volume = 0;

        for (OrdreCarnet ordre : getOrdres(type)) {
            if (ordre != null) {
                volume = Math.max(volume, ordre.getVolume());
            }
        }

        return volume;
    }

}
