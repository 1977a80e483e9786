/*
 * A single shared registry of open frames, grouped by FrameType in an EnumMap. Each type's list is
 * created lazily as a CopyOnWriteArrayList on the first add. Frames are looked up and removed
 * either by instance or by the id of a FrameModel. getGraphs hands out the live list, while getAll
 * and getIntraday return new lists.
 */
package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Enregistre l'intégralité des graphiques ouverts.
 */
public class GraphRegistry {

    private static final GraphRegistry instance = new GraphRegistry();

    public static GraphRegistry getInstance() {
        return instance;
    }

    private Map<FrameType, List<BaseFrame>> graphsByType = new EnumMap<>(FrameType.class);

    public void clear() {
        graphsByType.clear();
    }

    /**
     * Concatenates the per-type lists in FrameType declaration order, which is the EnumMap key
     * order, into a new list the caller may change freely.
     */
    public List<BaseFrame> getAll() {
        List<BaseFrame> list = new ArrayList<BaseFrame>();
        Set<FrameType> keys = graphsByType.keySet();
        for (FrameType key : keys) {
            list.addAll(graphsByType.get(key));
        }
        return list;
    }

    /**
     * Returns the registry's own list, so a caller's changes alter the registry; a type never
     * added gives an immutable empty list.
     */
    public List<BaseFrame> getGraphs(FrameType type) {
        if (graphsByType.get(type) != null)
            return graphsByType.get(type);
        else
            return Collections.emptyList();
    }

    public List<BaseFrame> getIntraday() {
        List<BaseFrame> list = new ArrayList<BaseFrame>();
        List<BaseFrame> listAll = getGraphs(FrameType.GRAPHE);
        if (listAll != null) {
            for (BaseFrame frame : listAll) {
                // Each GRAPHE frame's getFrameType() result is cast to ChartPanel, and only frames
                // whose periodicity is intraday are kept.
                if (((ChartPanel) frame.getFrameType()).getPeriodicite().isIntraday()) {
                    list.add(frame);
                }
            }
        }
        return list;
    }

    /**
     * Nothing checks for duplicates; adding the same window twice keeps two entries.
     */
    public void add(BaseFrame window, FrameType type) {
        List<BaseFrame> list = graphsByType.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<BaseFrame>();
            graphsByType.put(type, list);
        }
        list.add(window);
    }

    /**
     * Searches only the lists of the key's own type and returns the first frame whose id equals
     * the key's id under ==, or null.
     */
    public BaseFrame findByKey(FrameModel key) {
        List<BaseFrame> list = getInstance().getGraphs(key.getType());
        BaseFrame result = null;
        for (BaseFrame frame : list) {
            if (frame.getFrameType().getId() == key.getId()) {
                result = frame;
                break;
            }
        }
        return result;
    }

    public void remove(BaseFrame window, FrameType type) {
        List<BaseFrame> list = graphsByType.get(type);
        if (list != null)
            list.remove(window);
    }

    /**
     * Every type is scanned, and at most one matching frame is removed per type. Removing inside
     * the loop works because a CopyOnWriteArrayList iterator walks a snapshot.
     */
    public void removeByKey(FrameModel key) {
        FrameType[] types = FrameType.values();
        for (FrameType type : types) {
            List<BaseFrame> list = getGraphs(type);
            for (BaseFrame frame : list) {
                if (frame.getFrameType().getId() == key.getId()) {
                    list.remove(frame);
                    break;
                }
            }
        }
    }

    /**
     * Zero for a type that has never been added.
     */
    public int countOf(FrameType type) {
        if (graphsByType.get(type) != null)
            return graphsByType.get(type).size();
        else
            return 0;
    }
}
