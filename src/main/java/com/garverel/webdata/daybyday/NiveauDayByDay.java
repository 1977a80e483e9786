package com.garverel.webdata.daybyday;

import java.io.Serializable;
import java.util.Date;

/**
 * Niveau de support ou de résistance d'une analyse.
 */
public class NiveauDayByDay implements Serializable {

    /** Support ou résistance. */
    private int type;
    private int rang;
    private double value;
    /** 1 pour un niveau important. */
    private int thickness;
    /** Origine du tracé et pente par jour. */
    private Date date;
    private double delta;
    private double width;

    /**
     * Only getters: nothing in this class changes a field once the object exists.
     */
    public int getType() { return type; }
    public int getRang() { return rang; }
    public double getValue() { return value; }
    public int getThickness() { return thickness; }
    public Date getDate() { return date; }
    public double getDelta() { return delta; }
    public double getWidth() { return width; }
}
