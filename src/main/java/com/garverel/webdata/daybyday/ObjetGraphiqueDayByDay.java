package com.garverel.webdata.daybyday;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Objet graphique (droite, canal...) tracé sur le graphique d'une analyse.
 */
public class ObjetGraphiqueDayByDay implements Serializable {

    private int id;
    private int type;
    private String libelle;
    /** Couleur RGB. */
    private int color;
    private int dash;
    private int thickness;
    /** Style de police du libellé. */
    private int style;
    /**
     * Starts as an empty list, so a new instance never returns null here. getPoints hands out this
     * same list, so changes made by a caller change the object.
     */
    private List<PointObjetDayByDay> points = new ArrayList<>();

    public int getId() { return id; }
    public int getType() { return type; }
    public String getLibelle() { return libelle; }
    public int getColor() { return color; }
    public int getDash() { return dash; }
    public int getThickness() { return thickness; }
    public int getStyle() { return style; }
    public List<PointObjetDayByDay> getPoints() { return points; }
}
