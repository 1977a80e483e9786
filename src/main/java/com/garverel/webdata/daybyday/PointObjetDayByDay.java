package com.garverel.webdata.daybyday;

import java.io.Serializable;
import java.util.Date;

/**
 * Point d'ancrage d'un objet graphique : une date et un cours.
 */
public class PointObjetDayByDay implements Serializable {

    /**
     * A new instance has a null date and a value of 0.0.
     */
    private Date date;
    private double value;

    public Date getDate() { return date; }
    public double getValue() { return value; }
}
